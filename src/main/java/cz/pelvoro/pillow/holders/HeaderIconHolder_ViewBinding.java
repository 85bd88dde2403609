/*
 * Fills a HeaderIconHolder's image, image container and icon from a row and nulls them on unbind.
 * The constructor runs through ButterKnife.bind; unbind can run only once, after which target is
 * null.
 */
package cz.pelvoro.pillow.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class HeaderIconHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; null once unbind has run.
   */
  private HeaderIconHolder target;

  @UiThread
  public HeaderIconHolder_ViewBinding(HeaderIconHolder target, View source) {
    this.target = target;

    // Typed lookups cast the found views; a missing id or a wrong class throws with the quoted
    // field name.
    target.image = Utils.findRequiredViewAsType(source, R.id.holder_icon_header_image, "field 'image'", ImageView.class);
    target.layoutImage = Utils.findRequiredViewAsType(source, R.id.holder_icon_header_image_layout, "field 'layoutImage'", RelativeLayout.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.holder_icon_header_icon, "field 'icon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeaderIconHolder target = this.target;
    // A repeated unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.layoutImage = null;
    target.icon = null;
  }
}

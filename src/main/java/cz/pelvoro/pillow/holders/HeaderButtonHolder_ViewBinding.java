/*
 * Fills a HeaderButtonHolder's button, icon, image and image container from a row and nulls them
 * on unbind. The constructor runs inside ButterKnife.bind; the target reference is dropped on the
 * first unbind, after which a second unbind throws.
 */
package cz.pelvoro.pillow.holders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class HeaderButtonHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; null once unbind has run.
   */
  private HeaderButtonHolder target;

  @UiThread
  public HeaderButtonHolder_ViewBinding(HeaderButtonHolder target, View source) {
    this.target = target;

    // Each lookup finds the view by id under source and casts it; the quoted name is used only in
    // the failure message.
    target.buttonNew = Utils.findRequiredViewAsType(source, R.id.list_header_new, "field 'buttonNew'", Button.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.list_header_icon, "field 'icon'", ImageView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.list_header_image, "field 'image'", ImageView.class);
    // The cast to RelativeLayout means a layout using another container class under this id fails
    // here.
    target.layoutImage = Utils.findRequiredViewAsType(source, R.id.list_header_image_layout, "field 'layoutImage'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeaderButtonHolder target = this.target;
    // Rejects a repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonNew = null;
    target.icon = null;
    target.image = null;
    target.layoutImage = null;
  }
}

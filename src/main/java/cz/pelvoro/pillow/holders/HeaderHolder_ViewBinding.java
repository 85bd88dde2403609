/*
 * Sets a HeaderHolder's image field from a row and clears it on unbind. unbind works only once;
 * after it, target is null and a second call throws.
 */
package cz.pelvoro.pillow.holders;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class HeaderHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which marks the binding as cleared.
   */
  private HeaderHolder target;

  @UiThread
  public HeaderHolder_ViewBinding(HeaderHolder target, View source) {
    this.target = target;

    // Lookup by id with an ImageView cast; the field name text is used only in the error.
    target.image = Utils.findRequiredViewAsType(source, R.id.header_image, "field 'image'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeaderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
  }
}

/*
 * Fills an IconsHolder's four icons and four texts from a row and nulls all eight on unbind. The
 * icons are looked up before the texts; each lookup stands alone, so the first missing id stops
 * binding with an exception. unbind may run only once per binding.
 */
package cz.pelvoro.pillow.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class IconsHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; null after unbind, which lets a repeated unbind be detected.
   */
  private IconsHolder target;

  @UiThread
  public IconsHolder_ViewBinding(IconsHolder target, View source) {
    this.target = target;

    // Icons are cast to ImageView and texts to TextView; a mismatch under any id throws with the
    // quoted field name in the message.
    target.icon1 = Utils.findRequiredViewAsType(source, R.id.holder_icons_icon1, "field 'icon1'", ImageView.class);
    target.icon2 = Utils.findRequiredViewAsType(source, R.id.holder_icons_icon2, "field 'icon2'", ImageView.class);
    target.icon3 = Utils.findRequiredViewAsType(source, R.id.holder_icons_icon3, "field 'icon3'", ImageView.class);
    target.icon4 = Utils.findRequiredViewAsType(source, R.id.holder_icons_icon4, "field 'icon4'", ImageView.class);
    // Texts are looked up after all four icons, but because the lookups are independent,
    // reordering them changes nothing except which failure is reported first.
    target.text1 = Utils.findRequiredViewAsType(source, R.id.holder_icons_text1, "field 'text1'", TextView.class);
    target.text2 = Utils.findRequiredViewAsType(source, R.id.holder_icons_text2, "field 'text2'", TextView.class);
    target.text3 = Utils.findRequiredViewAsType(source, R.id.holder_icons_text3, "field 'text3'", TextView.class);
    target.text4 = Utils.findRequiredViewAsType(source, R.id.holder_icons_text4, "field 'text4'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IconsHolder target = this.target;
    // A second call throws because the first call already dropped target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing all eight fields releases the row's views from the holder; any later use of these
    // fields throws NullPointerException.
    target.icon1 = null;
    target.icon2 = null;
    target.icon3 = null;
    target.icon4 = null;
    target.text1 = null;
    target.text2 = null;
    target.text3 = null;
    target.text4 = null;
  }
}

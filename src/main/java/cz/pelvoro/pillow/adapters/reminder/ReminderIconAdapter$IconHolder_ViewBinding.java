/*
 * Connects an icon holder to its layout: the constructor looks up icon_image as an ImageView and
 * stores it in the holder, and unbind clears that field and the holder reference, throwing if
 * called twice.
 */
package cz.pelvoro.pillow.adapters.reminder;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class ReminderIconAdapter$IconHolder_ViewBinding implements Unbinder {
  private ReminderIconAdapter.IconHolder target;

  public ReminderIconAdapter$IconHolder_ViewBinding(ReminderIconAdapter.IconHolder target,
      View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.icon_image, "field 'image'", ImageView.class);
  }

  @Override
  public void unbind() {
    ReminderIconAdapter.IconHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
  }
}

/*
 * Fills ReminderIconActivity's recycler field from reminder_icon_recycler, and unbind clears it,
 * throwing if it was already cleared.
 */
package cz.pelvoro.pillow.activities.reminder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class ReminderIconActivity_ViewBinding implements Unbinder {
  private ReminderIconActivity target;

  public ReminderIconActivity_ViewBinding(ReminderIconActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ReminderIconActivity_ViewBinding(ReminderIconActivity target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.reminder_icon_recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ReminderIconActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
  }
}

/*
 * Wires the eight view fields of a reminder row holder to their ids in the row layout. The
 * constructor looks up each id in the given source view, casting name, time, timeDesc, icon and
 * button to their widget types while line and the two spacers stay plain View; a missing id makes
 * the lookup throw. unbind nulls every field and forgets the holder.
 */
package cz.pelvoro.pillow.adapters.reminder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class RemindersAdapter$ReminderHolder_ViewBinding implements Unbinder {
  private RemindersAdapter.ReminderHolder target;

  public RemindersAdapter$ReminderHolder_ViewBinding(RemindersAdapter.ReminderHolder target,
      View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.holder_reminder_name, "field 'name'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.holder_reminder_time, "field 'time'", TextView.class);
    target.timeDesc = Utils.findRequiredViewAsType(source, R.id.holder_reminder_time_desc, "field 'timeDesc'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.holder_reminder_icon, "field 'icon'", ImageView.class);
    target.button = Utils.findRequiredViewAsType(source, R.id.holder_reminder_button, "field 'button'", Button.class);
    target.line = Utils.findRequiredView(source, R.id.holder_reminder_line, "field 'line'");
    target.spaceBottom = Utils.findRequiredView(source, R.id.holder_reminder_space_bottom, "field 'spaceBottom'");
    target.spaceTop = Utils.findRequiredView(source, R.id.holder_reminder_space_top, "field 'spaceTop'");
  }

  @Override
  public void unbind() {
    RemindersAdapter.ReminderHolder target = this.target;
    // The nulled target marks the binding as spent, so unbind succeeds only once and a second call
    // throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.time = null;
    target.timeDesc = null;
    target.icon = null;
    target.button = null;
    target.line = null;
    target.spaceBottom = null;
    target.spaceTop = null;
  }
}

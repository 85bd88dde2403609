/*
 * Fills ReminderActivity's view fields by looking up each id in a source view, and wires the
 * cancel TextView to cancelWheel. unbind clears the fields, detaches the listener, and throws if
 * it is called a second time. The one-argument constructor uses the window's decor view as the
 * source.
 */
package cz.pelvoro.pillow.activities.reminder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class ReminderActivity_ViewBinding implements Unbinder {
  private ReminderActivity target;

  /**
   * Kept so that unbind can remove the click listener it installs.
   */
  private View viewCancel;

  public ReminderActivity_ViewBinding(ReminderActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ReminderActivity_ViewBinding(final ReminderActivity target, View source) {
    this.target = target;

    View view;
    target.recycler = Utils.findRequiredViewAsType(source, R.id.reminder_recycler, "field 'recycler'", RecyclerView.class);
    target.wheel1 = Utils.findRequiredViewAsType(source, R.id.reminder_wheel1, "field 'wheel1'", NumberPicker.class);
    target.wheel2 = Utils.findRequiredViewAsType(source, R.id.reminder_wheel2, "field 'wheel2'", NumberPicker.class);
    target.textComplete = Utils.findRequiredViewAsType(source, R.id.reminder_wheel_complete, "field 'textComplete'", TextView.class);
    // One lookup serves both the textCancel field and the cancelWheel click method, so the error
    // description names both.
    view = Utils.findRequiredView(source, R.id.reminder_wheel_cancel, "field 'textCancel' and method 'cancelWheel'");
    target.textCancel = Utils.castView(view, R.id.reminder_wheel_cancel, "field 'textCancel'", TextView.class);
    viewCancel = view;
    // The debouncing listener filters rapid repeated taps before calling cancelWheel.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelWheel();
      }
    });
    target.layoutSheet = Utils.findRequiredViewAsType(source, R.id.reminder_bottom_sheet, "field 'layoutSheet'", LinearLayout.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ReminderActivity target = this.target;
    // Clearing target first makes a repeated unbind fail here instead of acting twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.wheel1 = null;
    target.wheel2 = null;
    target.textComplete = null;
    target.textCancel = null;
    target.layoutSheet = null;
    target.progress = null;

    // Detaching the listener stops later taps from calling cancelWheel on a closed activity.
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}

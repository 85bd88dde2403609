/*
 * Connects OnlineLocationActivity's annotated view fields and click handlers to views found by id
 * under a root view, and undoes this in unbind. The one-argument constructor uses the activity's
 * window decor view, so it needs the layout to be set first, as onCreate does before
 * ButterKnife.bind. Each required lookup uses the description string to report a missing or
 * mistyped view. The four clickable views are kept in fields only so that unbind can detach their
 * listeners.
 */
package cz.pelvoro.pillow.activities.assistance;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class OnlineLocationActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; this is the guard against a second unbind.
   */
  private OnlineLocationActivity target;

  /**
   * Holds the send button, so unbind can remove its listener.
   */
  private View view2131297292;

  /**
   * Holds the vehicle row that opens the picker.
   */
  private View view2131297294;

  /**
   * Holds the picker's cancel button.
   */
  private View view2131297692;

  /**
   * Holds the phone row.
   */
  private View view2131297287;

  public OnlineLocationActivity_ViewBinding(OnlineLocationActivity target) {
    // Binds against the whole window, so every id must exist in the content view by this point.
    this(target, target.getWindow().getDecorView());
  }

  public OnlineLocationActivity_ViewBinding(final OnlineLocationActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has a different type, so layout changes
    // must keep these ids and types.
    target.textCoordinators = Utils.findRequiredViewAsType(source, R.id.online_location_coordinators, "field 'textCoordinators'", TextView.class);
    target.textPhone = Utils.findRequiredViewAsType(source, R.id.online_location_phone, "field 'textPhone'", TextView.class);
    target.textPlace = Utils.findRequiredViewAsType(source, R.id.online_location_place, "field 'textPlace'", TextView.class);
    target.textPolicy = Utils.findRequiredViewAsType(source, R.id.online_location_policy, "field 'textPolicy'", TextView.class);
    target.textVehicle = Utils.findRequiredViewAsType(source, R.id.online_location_vehicle, "field 'textVehicle'", TextView.class);
    target.wheel = Utils.findRequiredViewAsType(source, R.id.wheel_wheel, "field 'wheel'", NumberPicker.class);
    target.wheelComplete = Utils.findRequiredViewAsType(source, R.id.wheel_complete, "field 'wheelComplete'", TextView.class);
    target.layoutProgress = Utils.findRequiredViewAsType(source, R.id.online_location_progress_layout, "field 'layoutProgress'", LinearLayout.class);
    target.textProgress = Utils.findRequiredViewAsType(source, R.id.online_location_progress_text, "field 'textProgress'", TextView.class);
    target.assistanceBottomSheet = Utils.findRequiredViewAsType(source, R.id.wheel_bottom_sheet, "field 'assistanceBottomSheet'", LinearLayout.class);
    target.layoutSend = Utils.findRequiredViewAsType(source, R.id.online_location_layout, "field 'layoutSend'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.online_location_send, "method 'onlineLocationSend'");
    view2131297292 = view;
    // The debouncing listener ignores repeated taps that arrive before it re-enables itself, so a
    // double tap does not send twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onlineLocationSend();
      }
    });
    view = Utils.findRequiredView(source, R.id.online_location_vehicle_layout, "method 'what'");
    view2131297294 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.what();
      }
    });
    view = Utils.findRequiredView(source, R.id.wheel_cancel, "method 'wheelCancel'");
    view2131297692 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wheelCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.online_location_phone_layout, "method 'phone'");
    view2131297287 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.phone();
      }
    });
  }

  @Override
  public void unbind() {
    OnlineLocationActivity target = this.target;
    // Reading and clearing target first makes a second unbind fail immediately.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the activity drop its view references.
    target.textCoordinators = null;
    target.textPhone = null;
    target.textPlace = null;
    target.textPolicy = null;
    target.textVehicle = null;
    target.wheel = null;
    target.wheelComplete = null;
    target.layoutProgress = null;
    target.textProgress = null;
    target.assistanceBottomSheet = null;
    target.layoutSend = null;

    // Removing the listeners stops the views from calling back into the activity after unbind.
    view2131297292.setOnClickListener(null);
    view2131297292 = null;
    view2131297294.setOnClickListener(null);
    view2131297294 = null;
    view2131297692.setOnClickListener(null);
    view2131297692 = null;
    view2131297287.setOnClickListener(null);
    view2131297287 = null;
  }
}

/*
 * Wires CaseFragment's annotated fields to views in the inflated layout and routes clicks on the
 * map button to mapClick(). unbind() reverses all of this and may run only once per instance.
 */
package cz.pelvoro.pillow.fragments.assistance;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class CaseFragment_ViewBinding implements Unbinder {
  private CaseFragment target;

  /**
   * Holds the map button view so unbind() can still detach its click listener after the fragment's
   * own field has been cleared.
   */
  private View view7f090134;

  @UiThread
  public CaseFragment_ViewBinding(final CaseFragment target, View source) {
    this.target = target;

    View view;
    target.buttonMap = Utils.castView(view = Utils.findRequiredView(source, R.id.case_map, "field 'buttonMap' and method 'mapClick'"), R.id.case_map, "field 'buttonMap'", Button.class);
    view7f090134 = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so rapid repeat taps
    // do not open several web screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.mapClick();
      }
    });
    target.textTime = Utils.findRequiredViewAsType(source, R.id.case_time, "field 'textTime'", TextView.class);
    target.textVehicle = Utils.findRequiredViewAsType(source, R.id.case_vehicle, "field 'textVehicle'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CaseFragment target = this.target;
    // A second unbind() throws here; CaseFragment avoids that by nulling its unbinder after the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonMap = null;
    target.textTime = null;
    target.textVehicle = null;
    target.progress = null;

    view7f090134.setOnClickListener(null);
    view7f090134 = null;
  }
}

/*
 * Finds CarTypeActivity's start button, four radio buttons and type layout under the given root,
 * which defaults to the window's decor view, and routes start-button clicks to start(). unbind
 * nulls every bound field and removes the click listener through the button reference kept in
 * view7f09012b. Each lookup throws if its view is missing or has the wrong type.
 */
package cz.pelvoro.pillow.activities.car;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class CarTypeActivity_ViewBinding implements Unbinder {
  private CarTypeActivity target;

  private View view7f09012b;

  public CarTypeActivity_ViewBinding(CarTypeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CarTypeActivity_ViewBinding(final CarTypeActivity target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the buttonStart field and the click handler; castView then checks
    // that the view is a Button.
    view = Utils.findRequiredView(source, R.id.car_type_start, "field 'buttonStart' and method 'start'");
    target.buttonStart = Utils.castView(view, R.id.car_type_start, "field 'buttonStart'", Button.class);
    view7f09012b = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // calls start() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.start();
      }
    });
    target.radioType1 = Utils.findRequiredViewAsType(source, R.id.car_type_type1, "field 'radioType1'", AppCompatRadioButton.class);
    target.radioType2 = Utils.findRequiredViewAsType(source, R.id.car_type_type2, "field 'radioType2'", AppCompatRadioButton.class);
    target.radioType3 = Utils.findRequiredViewAsType(source, R.id.car_type_type3, "field 'radioType3'", AppCompatRadioButton.class);
    target.radioType4 = Utils.findRequiredViewAsType(source, R.id.car_type_type4, "field 'radioType4'", AppCompatRadioButton.class);
    target.layoutCarType = Utils.findRequiredViewAsType(source, R.id.car_type_layout, "field 'layoutCarType'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CarTypeActivity target = this.target;
    // The target is cleared first, so a second unbind call throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonStart = null;
    target.radioType1 = null;
    target.radioType2 = null;
    target.radioType3 = null;
    target.radioType4 = null;
    target.layoutCarType = null;

    // Removing the listener drops the reference to the activity held by the anonymous listener.
    view7f09012b.setOnClickListener(null);
    view7f09012b = null;
  }
}

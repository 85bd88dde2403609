/*
 * Binds CarHistoryActivity's recycler field to the car_history_recycler view, searching from the
 * window's decor view when no root is given, and nulls it on unbind. findRequiredViewAsType throws
 * if that view is missing or is not a RecyclerView.
 */
package cz.pelvoro.pillow.activities.car;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class CarHistoryActivity_ViewBinding implements Unbinder {
  private CarHistoryActivity target;

  public CarHistoryActivity_ViewBinding(CarHistoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CarHistoryActivity_ViewBinding(CarHistoryActivity target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.car_history_recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CarHistoryActivity target = this.target;
    // The target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
  }
}

/*
 * Looks up CarsFragment's recycler and progress views in the inflated layout. unbind() clears both
 * fields and throws if called a second time.
 */
package cz.pelvoro.pillow.fragments.car;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class CarsFragment_ViewBinding implements Unbinder {
  private CarsFragment target;

  @UiThread
  public CarsFragment_ViewBinding(CarsFragment target, View source) {
    this.target = target;

    // Each view must exist in the layout under its id; a missing one fails at bind time.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.cars_recycler, "field 'recycler'", RecyclerView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CarsFragment target = this.target;
    // CarsFragment keeps no reference to this unbinder, so only code that holds it can clear the
    // bindings.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.progress = null;
  }
}

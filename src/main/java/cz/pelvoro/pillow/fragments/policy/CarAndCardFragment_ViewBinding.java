/*
 * Binds the RecyclerView and the progress overlay of the car and card layout to the fragment's
 * fields by id, throwing when either id is missing or has the wrong type.
 */
package cz.pelvoro.pillow.fragments.policy;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class CarAndCardFragment_ViewBinding implements Unbinder {
  private CarAndCardFragment target;

  public CarAndCardFragment_ViewBinding(CarAndCardFragment target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.carandcard_recycler, "field 'recycler'", RecyclerView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    CarAndCardFragment target = this.target;
    // A second unbind throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing both fields releases the fragment's references to the views.
    target.recycler = null;
    target.progress = null;
  }
}

/*
 * Looks up AddRiskActivity's recycler and progress overlay from a root view into the activity's
 * fields, and nulls them on unbind. No click handlers are bound, so unbind only clears fields.
 */
package cz.pelvoro.pillow.activities.change;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class AddRiskActivity_ViewBinding implements Unbinder {
  private AddRiskActivity target;

  public AddRiskActivity_ViewBinding(AddRiskActivity target) {
    // Uses the window's decor view as the root, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  public AddRiskActivity_ViewBinding(AddRiskActivity target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.add_risk_recycler, "field 'recycler'", RecyclerView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AddRiskActivity target = this.target;
    // Calling unbind twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.progress = null;
  }
}

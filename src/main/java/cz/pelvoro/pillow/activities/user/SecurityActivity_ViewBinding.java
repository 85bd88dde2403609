/*
 * Wires SecurityActivity's recycler and progress fields to the views with ids security_recycler
 * and progress when ButterKnife.bind runs, and clears them again on unbind.
 */
package cz.pelvoro.pillow.activities.user;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class SecurityActivity_ViewBinding implements Unbinder {
  private SecurityActivity target;

  public SecurityActivity_ViewBinding(SecurityActivity target) {
    // Uses the window's decor view as the root to search.
    this(target, target.getWindow().getDecorView());
  }

  public SecurityActivity_ViewBinding(SecurityActivity target, View source) {
    this.target = target;

    // Throws if the view is absent or of another type; the string names the field in that message.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.security_recycler, "field 'recycler'", RecyclerView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SecurityActivity target = this.target;
    // A second unbind call throws, because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.progress = null;
  }
}

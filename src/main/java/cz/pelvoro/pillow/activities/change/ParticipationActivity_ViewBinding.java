/*
 * Binds ParticipationActivity's single recycler from a root view and clears it on unbind, throwing
 * if unbind runs twice.
 */
package cz.pelvoro.pillow.activities.change;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class ParticipationActivity_ViewBinding implements Unbinder {
  private ParticipationActivity target;

  public ParticipationActivity_ViewBinding(ParticipationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ParticipationActivity_ViewBinding(ParticipationActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not a RecyclerView.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.particiaption_recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ParticipationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
  }
}

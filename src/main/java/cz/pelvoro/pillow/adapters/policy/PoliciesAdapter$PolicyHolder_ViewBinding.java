/*
 * Binds a PoliciesAdapter.PolicyHolder's four view fields to views of its row layout, looking each
 * one up by id and checking its type. unbind clears the fields again so the holder no longer
 * references those views.
 */
package cz.pelvoro.pillow.adapters.policy;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class PoliciesAdapter$PolicyHolder_ViewBinding implements Unbinder {
  private PoliciesAdapter.PolicyHolder target;

  public PoliciesAdapter$PolicyHolder_ViewBinding(PoliciesAdapter.PolicyHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing from the row or belongs to a view
    // of another type.
    target.icon1 = Utils.findRequiredViewAsType(source, R.id.holder_policies_icon1, "field 'icon1'", ImageView.class);
    target.icon2 = Utils.findRequiredViewAsType(source, R.id.holder_policies_icon2, "field 'icon2'", ImageView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.holder_policies_subtitle, "field 'subtitle'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.holder_policies_title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    PoliciesAdapter.PolicyHolder target = this.target;
    // unbind may run only once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon1 = null;
    target.icon2 = null;
    target.subtitle = null;
    target.title = null;
  }
}

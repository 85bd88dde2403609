/*
 * Looks up the four views of an offline document row under a source view and stores them in an
 * OfflineDocAdapter.ItemHolder, then clears them again on unbind. Each lookup is typed, by
 * resource id, and fails if the view is missing or of another class.
 */
package cz.pelvoro.pillow.adapters.car;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class OfflineDocAdapter$ItemHolder_ViewBinding implements Unbinder {
  private OfflineDocAdapter.ItemHolder target;

  public OfflineDocAdapter$ItemHolder_ViewBinding(OfflineDocAdapter.ItemHolder target, View source) {
    this.target = target;

    target.picture = Utils.findRequiredViewAsType(source, R.id.holder_offlinedoc_picture, "field 'picture'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.holder_offlinedoc_name, "field 'name'", TextView.class);
    target.policy = Utils.findRequiredViewAsType(source, R.id.holder_offlinedoc_policy, "field 'policy'", TextView.class);
    target.type = Utils.findRequiredViewAsType(source, R.id.holder_offlinedoc_type, "field 'type'", TextView.class);
  }

  @Override
  public void unbind() {
    OfflineDocAdapter.ItemHolder target = this.target;
    // A second unbind throws, because the target reference is cleared first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.picture = null;
    target.name = null;
    target.policy = null;
    target.type = null;
  }
}

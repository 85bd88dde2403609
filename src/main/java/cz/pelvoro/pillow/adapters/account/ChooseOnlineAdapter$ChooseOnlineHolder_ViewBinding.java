/*
 * Fills a ChooseOnlineHolder's image and name views from its item view, and nulls them on unbind.
 * A second unbind throws because the target field is already cleared.
 */
package cz.pelvoro.pillow.adapters.account;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class ChooseOnlineAdapter$ChooseOnlineHolder_ViewBinding implements Unbinder {
  private ChooseOnlineAdapter.ChooseOnlineHolder target;

  public ChooseOnlineAdapter$ChooseOnlineHolder_ViewBinding(
      ChooseOnlineAdapter.ChooseOnlineHolder target, View source) {
    this.target = target;

    // Throws if either id is missing from source or its view has the wrong type, so the row layout
    // must contain both views.
    target.image = Utils.findRequiredViewAsType(source, R.id.choose_online_image, "field 'image'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.choose_online_name, "field 'name'", TextView.class);
  }

  @Override
  public void unbind() {
    ChooseOnlineAdapter.ChooseOnlineHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.name = null;
  }
}

/*
 * Fills an AccountRadio holder's radio button and subtitle from the holder's view, and clears them
 * again on unbind. A second unbind throws because target is already null.
 */
package cz.pelvoro.pillow.adapters.account;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class ChooseAccountAdapter$AccountRadio_ViewBinding implements Unbinder {
  private ChooseAccountAdapter.AccountRadio target;

  public ChooseAccountAdapter$AccountRadio_ViewBinding(ChooseAccountAdapter.AccountRadio target,
      View source) {
    this.target = target;

    // Throws if the id is missing from source or the view is not of the named type, so the row
    // layout must contain both views.
    target.radio = Utils.findRequiredViewAsType(source, R.id.choose_account_radio, "field 'radio'", RadioButton.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.choose_account_subtitle, "field 'subtitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ChooseAccountAdapter.AccountRadio target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radio = null;
    target.subtitle = null;
  }
}

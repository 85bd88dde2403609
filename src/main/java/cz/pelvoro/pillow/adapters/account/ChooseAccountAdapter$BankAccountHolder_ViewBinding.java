/*
 * Fills a BankAccountHolder's radio button, bank account editor and ngoInfo layout from its view,
 * and unbind nulls the three fields again. unbind works once; a second call throws because target
 * is already null.
 */
package cz.pelvoro.pillow.adapters.account;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.bankAccount.BankAccountView;

public class ChooseAccountAdapter$BankAccountHolder_ViewBinding implements Unbinder {
  private ChooseAccountAdapter.BankAccountHolder target;

  public ChooseAccountAdapter$BankAccountHolder_ViewBinding(
      ChooseAccountAdapter.BankAccountHolder target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent or the view found is not of the expected class, so
    // the layout must contain all three views.
    target.radio = Utils.findRequiredViewAsType(source, R.id.bank_account_radio, "field 'radio'", RadioButton.class);
    target.bankAccountView = Utils.findRequiredViewAsType(source, R.id.bank_account_bank_view, "field 'bankAccountView'", BankAccountView.class);
    target.ngoInfo = Utils.findRequiredViewAsType(source, R.id.bank_account_ngo_info, "field 'ngoInfo'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ChooseAccountAdapter.BankAccountHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radio = null;
    target.bankAccountView = null;
    target.ngoInfo = null;
  }
}

/*
 * Binds SendMoneyFragment's annotated fields to views in its inflated layout and routes clicks on
 * the send and account-layout views to send and selectAccount. The constructor does all lookups at
 * once. unbind reverses them by nulling the fields and detaching both click listeners, and it can
 * be called only once.
 */
package cz.pelvoro.pillow.fragments.account;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class SendMoneyFragment_ViewBinding implements Unbinder {
  private SendMoneyFragment target;

  /**
   * Send button, kept so unbind can detach its listener.
   */
  private View view2131297506;

  /**
   * Account-layout view, kept so unbind can detach its listener.
   */
  private View view2131297496;

  public SendMoneyFragment_ViewBinding(final SendMoneyFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted field description when a view is missing or has
    // another type.
    target.textDisposition = Utils.findRequiredViewAsType(source, R.id.send_money_disposition, "field 'textDisposition'", TextView.class);
    target.editMessage = Utils.findRequiredViewAsType(source, R.id.send_money_message, "field 'editMessage'", EditText.class);
    target.textAccountNumber = Utils.findRequiredViewAsType(source, R.id.send_money_account_number, "field 'textAccountNumber'", TextView.class);
    target.textAccountName = Utils.findRequiredViewAsType(source, R.id.send_money_account_name, "field 'textAccountName'", TextView.class);
    target.editAmount = Utils.findRequiredViewAsType(source, R.id.send_money_amount, "field 'editAmount'", EditText.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.send_money_send, "method 'send'");
    view2131297506 = view;
    // A debouncing listener, so a rapid double tap does not start two sends.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.send();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_money_account_layout, "method 'selectAccount'");
    view2131297496 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectAccount();
      }
    });
  }

  @Override
  public void unbind() {
    SendMoneyFragment target = this.target;
    // A second unbind throws instead of clearing fields on a target that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textDisposition = null;
    target.editMessage = null;
    target.textAccountNumber = null;
    target.textAccountName = null;
    target.editAmount = null;
    target.progress = null;

    view2131297506.setOnClickListener(null);
    view2131297506 = null;
    view2131297496.setOnClickListener(null);
    view2131297496 = null;
  }
}

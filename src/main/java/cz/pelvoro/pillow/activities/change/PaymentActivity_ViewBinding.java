/*
 * Binds PaymentActivity's two radios and bank account view from a root view, and routes the
 * continue button to onContinue. The button is kept only in a private field, so unbind can detach
 * its listener after clearing the activity fields.
 */
package cz.pelvoro.pillow.activities.change;

import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.bankAccount.BankAccountView;

public class PaymentActivity_ViewBinding implements Unbinder {
  private PaymentActivity target;

  /**
   * The continue button has a method binding but no activity field, so this is the only reference
   * used to remove its listener.
   */
  private View view7f090432;

  public PaymentActivity_ViewBinding(PaymentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PaymentActivity_ViewBinding(final PaymentActivity target, View source) {
    this.target = target;

    View view;
    target.radioBank = Utils.findRequiredViewAsType(source, R.id.payment_bank, "field 'radioBank'", RadioButton.class);
    target.radioInkaso = Utils.findRequiredViewAsType(source, R.id.payment_inkaso, "field 'radioInkaso'", RadioButton.class);
    target.bankAccountView = Utils.findRequiredViewAsType(source, R.id.payment_account, "field 'bankAccountView'", BankAccountView.class);
    // Throws at bind time if the layout lacks the continue button.
    view = Utils.findRequiredView(source, R.id.payment_continue, "method 'onContinue'");
    view7f090432 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContinue();
      }
    });
  }

  @Override
  public void unbind() {
    PaymentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioBank = null;
    target.radioInkaso = null;
    target.bankAccountView = null;

    // Removing the listener drops its captured reference to the activity.
    view7f090432.setOnClickListener(null);
    view7f090432 = null;
  }
}

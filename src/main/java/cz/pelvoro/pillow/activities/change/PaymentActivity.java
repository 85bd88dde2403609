/*
 * Lets the user choose a payment method and, when needed, enter a bank account, then returns both
 * as result extras. onCreate checks the radio that matches the incoming method, fills the account
 * view and asks the server for the logged-in party. That response either labels the second option
 * with the party's own account or shows the account entry view. onContinue reads the current radio
 * state and adds the account only when the entry view is visible.
 */
package cz.pelvoro.pillow.activities.change;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.components.bankAccount.BankAccountView;
import cz.pelvoro.pillow.models.account.GwtXmlBankAccount;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentActivity extends LoginBaseActivity {
  public static final String PAYMENT_METHOD = "payment_method";
  public static final String BANK_ACCOUNT = "bank_account";

  @BindView(R.id.payment_bank)
  RadioButton radioBank;
  @BindView(R.id.payment_inkaso)
  RadioButton radioInkaso;
  @BindView(R.id.payment_account)
  BankAccountView bankAccountView;

  /**
   * Filled from the party response, and left null until the response arrives or when it fails or
   * has no body.
   */
  private GwtXmlParParty party;

  public static Intent newIntent(Context context, String method, GwtXmlBankAccount bankAccount) {
    Intent intent = new Intent(context, PaymentActivity.class);
    intent.putExtra(PAYMENT_METHOD, method);
    intent.putExtra(BANK_ACCOUNT, new Gson().toJson(bankAccount));
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_payment);
    ButterKnife.bind(this);
    // Any value other than "BANK", including a missing extra, checks the second radio.
    if ("BANK".equals(getIntent().getStringExtra(PAYMENT_METHOD))) {
      radioBank.setChecked(true);
    } else {
      radioInkaso.setChecked(true);
    }
    // A missing extra parses to null, and that null is passed straight to the view.
    GwtXmlBankAccount bankAccount = new Gson().fromJson(getIntent().getStringExtra(BANK_ACCOUNT), GwtXmlBankAccount.class);
    bankAccountView.setBankAccount(bankAccount);
    getParty(Prefs.getPartyObjId(this));
  }

  private void getParty(int partyId) {
    // Retrofit on Android runs these callbacks on the main thread, so the view changes inside are
    // made on the UI thread.
    Api.getService(this).getParty(Prefs.getRestUid(this), partyId).enqueue(new Callback<GwtXmlParParty>() {
      @Override
      public void onResponse(Call<GwtXmlParParty> call, Response<GwtXmlParParty> response) {
        if (response.isSuccessful()) {
          party = response.body();
          if (party != null) {
            // Example: with a non-empty account number, the radio text becomes the inkaso label
            // plus the account with bank, and the entry view is left alone. With no account or an
            // empty number, the entry view is shown so the user can type one.
            if (party.getBankAccount() != null && !TextUtils.isEmpty(party.getBankAccount().getAccountNumber())) {
              radioInkaso.setText(getString(R.string.inkaso_from_my_account) + " " + party.getBankAccount().getAccountWithBank(PaymentActivity.this));
            } else {
              bankAccountView.setVisibility(View.VISIBLE);
            }
          }
        }
      }

      @Override
      public void onFailure(Call<GwtXmlParParty> call, Throwable t) {

      }
    });
  }

  @OnClick(R.id.payment_continue)
  void onContinue() {
    // Any state other than the bank radio being checked maps to "SINK".
    String paymentMethod = radioBank.isChecked() ? "BANK" : "SINK";
    Intent intent = new Intent();
    intent.putExtra(PAYMENT_METHOD, paymentMethod);
    // When the entry view is not visible, the result has no BANK_ACCOUNT extra.
    if (bankAccountView.getVisibility() == View.VISIBLE) {
      GwtXmlBankAccount bankAccount = bankAccountView.getBankAccount();
      intent.putExtra(BANK_ACCOUNT, new Gson().toJson(bankAccount));
    }
    setResult(RESULT_OK, intent);
    finish();
  }
}

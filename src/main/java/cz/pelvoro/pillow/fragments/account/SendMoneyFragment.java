/*
 * Lets the user send money from an insurance account to a bank account. The insurance account
 * arrives as JSON arguments, and the target bank account is loaded from the server or set later
 * through setAccountNumber. The amount field starts at the account balance, and each edit restarts
 * a two-second timer whose runnable keeps the value between a minimum of 100 and the balance and
 * normalizes its format. Sending runs as a chain: validate, then fetch the authorization way, then
 * AuthorizeActivity, then onActivityResult builds a TransferRequest and starts PayActivity, and a
 * successful payment removes this fragment. lastAccount must be set before sending, because both
 * the authorization parameters and the transfer read it.
 */
package cz.pelvoro.pillow.fragments.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.account.PayActivity;
import cz.pelvoro.pillow.activities.authorize.AuthorizeActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.fragments.car.BaseFragment;
import cz.pelvoro.pillow.models.account.GwtXmlBankAccount;
import cz.pelvoro.pillow.models.account.GwtXmlParMyInsuranceAccount;
import cz.pelvoro.pillow.models.account.TransferRequest;
import cz.pelvoro.pillow.models.authorize.GwtXmlParamStringList;
import cz.pelvoro.pillow.models.authorize.GwtXmlPortalAuthorizationToken;
import cz.pelvoro.pillow.models.authorize.GwtXmlPortalAuthorizationWay;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendMoneyFragment extends BaseFragment {

    @BindView(R.id.send_money_disposition) TextView textDisposition;

    @BindView(R.id.send_money_message) EditText editMessage;

    @BindView(R.id.send_money_account_number) TextView textAccountNumber;
    @BindView(R.id.send_money_account_name) TextView textAccountName;

    @BindView(R.id.send_money_amount) EditText editAmount;

    @BindView(R.id.progress) RelativeLayout progress;

    /**
     * Target bank account, null until the getLastAccount response or setAccountNumber fills it; it
     * is read when building the authorization parameters and the transfer.
     */
    GwtXmlBankAccount lastAccount;
    /**
     * Source insurance account, rebuilt from the ACCOUNT_JSON argument in onCreateView; its
     * balance bounds the amount.
     */
    GwtXmlParMyInsuranceAccount account;
    public static final String TAG = "SendMoneyFragment";

    private static final String ACCOUNT_JSON = "account_json";

    /**
     * Request codes that tell the authorization round trip and the payment round trip apart in
     * onActivityResult.
     */
    private static final int REQUEST_AUTHORIZE = 100;
    private static final int REQUEST_TRANSFER = 101;

    /**
     * Action name sent both to the authorization-way request and to AuthorizeActivity.
     */
    public static final String ACTION_TRANSFER_REQUEST = "TRANSFER_REQUEST";

    /**
     * Stores the account as Gson JSON in the arguments bundle, which the framework keeps across
     * fragment recreation; onCreateView parses it back.
     */
    public static SendMoneyFragment newInstance(GwtXmlParMyInsuranceAccount account) {
        SendMoneyFragment fragment = new SendMoneyFragment();
        Bundle args = new Bundle();
        args.putString(ACCOUNT_JSON, new Gson().toJson(account, GwtXmlParMyInsuranceAccount.class));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_money, container, false);
        ButterKnife.bind(this, view);
        // getArguments must be non-null here, so the fragment has to be created through
        // newInstance.
        account = new Gson().fromJson(getArguments().getString(ACCOUNT_JSON), GwtXmlParMyInsuranceAccount.class);
        textDisposition.setText(account.getStateText(getContext()));
        // Filters run in array order: disallowed characters are stripped first, then the message
        // is capped at 140 characters.
        editMessage.setFilters(new InputFilter[] {filterMessage, new InputFilter.LengthFilter(140)});
        // Non-CZK accounts accept decimal input; CZK amounts take whole numbers only.
        editAmount.setInputType(!"CZK".equals(account.getCurrency())
                ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                : InputType.TYPE_CLASS_NUMBER);
        // The balance is filled in before the watcher is added, so this setText schedules no clamp
        // pass.
        editAmount.setText(account.getState());

        editAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change cancels the pending pass and restarts the 2000 ms delay, so the
                // clamp runs only after typing pauses for two seconds; typing 1, 5, 0 quickly
                // gives one pass on 150.
                if (amountHandler != null) {
                    amountHandler.removeCallbacks(amountRunnable);
                }
                amountHandler = new Handler();
                amountHandler.postDelayed(amountRunnable, 2000);
            }
        });

        // Starts loading the default target account; the view is returned before the response
        // arrives.
        getLastAccount();
        return view;
    }

    /**
     * Handler of the pending clamp pass, or null once that pass has run; getAuthorizationWay also
     * uses it to cancel a pending pass.
     */
    Handler amountHandler;

    // Clamps the typed amount to the account balance and a minimum of 100, then normalizes its format
    Runnable amountRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before any setText below, so a pass scheduled by that setText keeps its
            // handler and can still be cancelled.
            amountHandler = null;
            try {
                // With a balance of 500: 600 resets to the balance text, 50 becomes 100, and 12.50
                // becomes 12.5.
                double value = Double.parseDouble(editAmount.getText().toString());
                if (value > account.getStateValue()) {
                    editAmount.setText(account.getState());
                    editAmount.setSelection(editAmount.getText().length());
                } else if (account.getStateValue() > 100.0 && value < 100.0) {
                    editAmount.setText("100");
                    editAmount.setSelection(editAmount.getText().length());
                } else {
                    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
                    symbols.setDecimalSeparator('.');
                    // ##.## keeps at most two decimals and drops trailing and leading zeros, and
                    // the symbols force '.' whatever the device locale; 007 becomes 7.
                    DecimalFormat dff = new DecimalFormat("##.##", symbols);
                    String formatted = dff.format(value);
                    // Writes only when the text differs, because each setText fires the watcher
                    // again and would otherwise repeat this pass every two seconds.
                    if (!editAmount.getText().toString().equals(formatted)) {
                        editAmount.setText(formatted);
                        editAmount.setSelection(editAmount.getText().length());
                    }
                }
            } catch (NumberFormatException ex) {
                editAmount.setText(account.getState());
                editAmount.setSelection(editAmount.getText().length());
            }
        }
    };

    private void getLastAccount() {
        progress.setVisibility(View.VISIBLE);
        Api.getService(getContext()).getLastAccount(Prefs.getRestUid(getContext()))
                .enqueue(new Callback<GwtXmlBankAccount>() {
                    @Override
                    public void onResponse(Call<GwtXmlBankAccount> call, Response<GwtXmlBankAccount> response) {
                        progress.setVisibility(View.GONE);
                        // getContext() is null once the fragment is detached, so a late response
                        // is dropped; the getString call below needs an attached fragment.
                        if (response.isSuccessful() && getContext() != null) {
                            GwtXmlBankAccount account = response.body();
                            if (account != null) {
                                // An account with no name gets the generic last-account label
                                // before it is shown.
                                if (TextUtils.isEmpty(account.getName())) {
                                    account.setName(getString(R.string.last_account));
                                }
                                setAccountNumber(account);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<GwtXmlBankAccount> call, Throwable t) {
                        progress.setVisibility(View.GONE);
                    }
                });
    }

    @OnClick(R.id.send_money_send)
    public void send() {
        // Authorization starts only when validate returns true.
        if (validate()) {
            getAuthorizationWay();
        }
    }

    /**
     * Returns false and shows an error dialog when the amount cannot be parsed or the account text
     * is empty; an out-of-range amount is clamped in place and still passes.
     */
    private boolean validate() {
        String account = textAccountNumber.getText().toString();
        double value;
        try {
            value = Double.parseDouble(editAmount.getText().toString());
        } catch (Exception ex) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.error)
                    .setMessage(R.string.error_amount_format)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            return false;
        }
        // Checks the displayed account number text, which setAccountNumber fills.
        if (TextUtils.isEmpty(account)) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.error)
                    .setMessage(R.string.error_empty_account)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            return false;
        }
        // Uses the same bounds as amountRunnable; this setText schedules a clamp pass, which the
        // authorization-way response cancels.
        if (value > this.account.getStateValue()) {
            editAmount.setText(this.account.getState());
        } else if (this.account.getStateValue() > 100.0 && value < 100.0) {
            editAmount.setText("100");
        }
        return true;
    }

    private void getAuthorizationWay() {
        // Start time for measuring how long the authorization-way request takes.
        final long startTime = System.currentTimeMillis();
        progress.setVisibility(View.VISIBLE);
        Api.getService(getContext()).getAuthorizationWay(Prefs.getRestUid(getContext()), ACTION_TRANSFER_REQUEST)
                .enqueue(new Callback<GwtXmlPortalAuthorizationWay>() {
                    @Override
                    public void onResponse(Call<GwtXmlPortalAuthorizationWay> call, Response<GwtXmlPortalAuthorizationWay> response) {
                        progress.setVisibility(View.GONE);
                        if (response.isSuccessful() && getContext() != null) {
                            // Stores the round-trip time in milliseconds.
                            Prefs.setAuthorizeWSDuration(getContext(), System.currentTimeMillis() - startTime);
                            GwtXmlPortalAuthorizationWay way = response.body();
                            GwtXmlParamStringList params = new GwtXmlParamStringList();
                            String currency = account.getCurrency();
                            // A pending clamp pass is cancelled so the field keeps this amount
                            // until the transfer is sent.
                            if (amountHandler != null) {
                                amountHandler.removeCallbacks(amountRunnable);
                            }
                            // The amount is read now, after any clamp done by validate, and goes
                            // to AuthorizeActivity together with the way, the account and the
                            // currency.
                            params.addParam("AMOUNT", editAmount.getText().toString());
                            params.addParam("ACCOUNT", lastAccount.getAccountWithBankAndZeros(getContext()));
                            startActivityForResult(AuthorizeActivity.newIntent(
                                    getContext(),
                                    ACTION_TRANSFER_REQUEST,
                                    way,
                                    params,
                                    currency
                            ), REQUEST_AUTHORIZE);
                        } else {
                            // Runs for unsuccessful responses and also when the fragment is
                            // detached.
                            ApiUtils.checkForKnownErrors(getActivity(), response);
                        }
                    }

                    @Override
                    public void onFailure(Call<GwtXmlPortalAuthorizationWay> call, Throwable t) {
                        progress.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After authorization succeeds, the returned token is combined with the current amount,
        // message and target account into the transfer sent through PayActivity.
        if (requestCode == REQUEST_AUTHORIZE && resultCode == Activity.RESULT_OK) {
            String amount = editAmount.getText().toString();
            // Only number, bank and IBAN are passed to the new account object.
            GwtXmlBankAccount bankAccount = new GwtXmlBankAccount(
                    lastAccount.getAccountNumber(), lastAccount.getBank(), lastAccount.getIban()
            );
            String message = editMessage.getText().toString();
            // The token arrives as JSON in the "token" extra and is parsed with Gson.
            String tokenJson = data.getStringExtra("token");
            GwtXmlPortalAuthorizationToken token = new Gson().fromJson(tokenJson, GwtXmlPortalAuthorizationToken.class);

            TransferRequest request = new TransferRequest(
                    amount, bankAccount, "", message, token
            );
            startActivityForResult(PayActivity.newIntent(getContext(), request), REQUEST_TRANSFER);
        } else if (requestCode == REQUEST_TRANSFER && resultCode == Activity.RESULT_OK) {
            if (getActivity() != null && getActivity() != null) {
                ((MenuActivity) getActivity()).removeFragment();
            }
        }
    }

    @OnClick(R.id.send_money_account_layout)
    public void selectAccount() {
        if (getActivity() != null) {
            // Opens the chooser with the current target, which is still null if the last-account
            // request has not returned.
            ChooseAccountFragment fragment = ChooseAccountFragment.newInstance(lastAccount);
            ((MenuActivity) getActivity()).addFragment(fragment, getString(R.string.choose_account), "ChooseAccountFragment");
        }
    }

    public void setAccountNumber(GwtXmlBankAccount account) {
        // Replaces the target that getAuthorizationWay and onActivityResult read.
        lastAccount = account;
        textAccountNumber.setText(account.getAccountWithBank(getContext()));
        textAccountNumber.setVisibility(View.VISIBLE);
        // Falls back to the other-account label when the account has no name.
        textAccountName.setText(!TextUtils.isEmpty(account.getName()) ? account.getName() : getString(R.string.other_account));
    }

    // Keeps only the characters allowed in a payment message
    InputFilter filterMessage = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // A SpannableStringBuilder source is edited in place and returned; the loop walks from
            // end to start so each delete leaves the lower, unvisited indices valid.
            if (source instanceof SpannableStringBuilder) {
                SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder)source;
                String allowed = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789[]^_`{|}~\"#$%&'()*+,-/:;=?@üéäůÄÉĹĺôöĽľÖÜŤťčáíóúŽžČ§ÁĚĎďŇÍěŮÓȎňŠšŔÚŕýÝŘř ";
                for (int i = end - 1; i >= start; i--) {
                    if(allowed.indexOf(source.charAt(i)) == -1) {
                        sourceAsSpannableBuilder.delete(i, i + 1);
                    }
                }
                return source;
            } else {
                // Any other source gets a new string holding only the allowed characters; "a<b"
                // becomes "ab".
                StringBuilder filteredStringBuilder = new StringBuilder();
                String allowed = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789[]^_`{|}~\"#$%&'()*+,-/:;=?@üéäůÄÉĹĺôöĽľÖÜŤťčáíóúŽžČ§ÁĚĎďŇÍěŮÓȎňŠšŔÚŕýÝŘř ";
                for (int i = start; i < end; i++) {
                    char currentChar = source.charAt(i);
                    if(allowed.indexOf(currentChar) != -1) {
                        filteredStringBuilder.append(currentChar);
                    }
                }
                return filteredStringBuilder.toString();
            }
        }
    };

    /**
     * Same two-branch filtering as filterMessage, allowing only the digits 0 to 9.
     */
    InputFilter filterVS = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source instanceof SpannableStringBuilder) {
                SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder)source;
                String allowed = "0123456789";
                for (int i = end - 1; i >= start; i--) {
                    if(allowed.indexOf(source.charAt(i)) == -1) {
                        sourceAsSpannableBuilder.delete(i, i + 1);
                    }
                }
                return source;
            } else {
                StringBuilder filteredStringBuilder = new StringBuilder();
                String allowed = "0123456789";
                for (int i = start; i < end; i++) {
                    char currentChar = source.charAt(i);
                    if(allowed.indexOf(currentChar) != -1) {
                        filteredStringBuilder.append(currentChar);
                    }
                }
                return filteredStringBuilder.toString();
            }
        }
    };
}

/*
 * Shows a payment QR code for the user's insurance account, together with the party's own bank
 * account and a way to change it. onCreate starts two independent requests with the stored REST
 * uid. getAccount fills qr_container with a QrFragment built from the insurer's account, variable
 * symbol and currency. getParty stores the party and reveals the inkaso row. Tapping the row's
 * arrow asks which authorization the direct-debit change needs, then either routes through a PIN
 * screen first or goes straight to ChangeAccountActivity, and onActivityResult chains those steps
 * and applies the edited party that comes back.
 */
package cz.pelvoro.pillow.activities.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.authorize.AuthorizePinActivity;
import cz.pelvoro.pillow.activities.car.BaseActivity;
import cz.pelvoro.pillow.activities.user.ChangeAccountActivity;
import cz.pelvoro.pillow.fragments.account.QrFragment;
import cz.pelvoro.pillow.models.account.GwtXmlParMyInsuranceAccount;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.models.authorize.GwtXmlPortalAuthorizationWay;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QrActivity extends BaseActivity {

    /**
     * Action code sent with the authorization-way request and passed to ChangeAccountActivity, so
     * both sides handle the same direct-debit change.
     */
    public static final String ACTION_DIRECT_DEBIT_ACCOUNT = "DIRECT_DEBIT_ACCOUNT";
    /**
     * These request codes let onActivityResult tell the PIN screen's result apart from the account
     * editor's result.
     */
    private static final int REQUEST_ACCOUNT = 100;
    private static final int REQUEST_PIN = 101;

    @BindView(R.id.qr_inkaso_layout)
    LinearLayout layoutInkaso;

    @BindView(R.id.progress)
    RelativeLayout progress;

    @BindView(R.id.qr_inkaso)
    TextView textInkaso;

    /**
     * Null until getParty succeeds, later replaced by the party returned from
     * ChangeAccountActivity, and handed to that editor whenever it is opened.
     */
    private GwtXmlParParty party = null;
    GwtXmlPortalAuthorizationWay authorizationWay = null;

    public static final Intent newIntent(Context context) {
        Intent i = new Intent(context, QrActivity.class);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        ButterKnife.bind(this);

        // Both requests run concurrently and their callbacks can arrive in either order; of the
        // two, only getAccount shows and hides the progress overlay.
        getAccount();
        getParty(Prefs.getPartyObjId(this));
    }

    private void getAccount() {
        progress.setVisibility(View.VISIBLE);
        String uid = Prefs.getRestUid(this);
        Call<GwtXmlParMyInsuranceAccount> call = Api.getService(this).getAccount(
                uid);

        call.enqueue(new Callback<GwtXmlParMyInsuranceAccount>() {
            @Override
            public void onResponse(Call<GwtXmlParMyInsuranceAccount> call, Response<GwtXmlParMyInsuranceAccount> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    GwtXmlParMyInsuranceAccount account = response.body();
                    // The fragment gets the insurer's account formatted with its bank, plus the
                    // variable symbol and currency; an unsuccessful response leaves the container
                    // empty and only hides the progress.
                    QrFragment qr = QrFragment.newInstance(account.getInsuranceCompanyBankAccount().getAccountWithBank(QrActivity.this), account.getVariableSymbol(), account.getCurrency());

                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.qr_container, qr);
                    // The response can arrive after the activity has saved its state, where
                    // commit() would throw IllegalStateException; this variant commits anyway, at
                    // the cost that the fragment may be missing after a restore.
                    ft.commitAllowingStateLoss();
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParMyInsuranceAccount> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    private void getParty(int objId) {
        String uid = Prefs.getRestUid(this);
        Call<GwtXmlParParty> call = Api.getService(this).getParty(
                uid, objId);

        call.enqueue(new Callback<GwtXmlParParty>() {
            @Override
            public void onResponse(Call<GwtXmlParParty> call, Response<GwtXmlParParty> response) {
                if (response.isSuccessful()) {
                    party = response.body();
                    // The row stays hidden when the party has no bank account or an empty account
                    // number, so the arrow that starts the change can only be reached once a
                    // number exists; an unsuccessful response or a failure also leaves it hidden.
                    if (party.getBankAccount() != null && !TextUtils.isEmpty(party.getBankAccount().getAccountNumber())) {
                        textInkaso.setText(party.getBankAccount().getAccountWithBank(QrActivity.this));
                        layoutInkaso.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParParty> call, Throwable t) {
            }
        });
    }

    @OnClick(R.id.qr_inkaso_arrow)
    void inkaso() {
        getAuthorizationWay();
    }


    /**
     * Asks the server how the direct-debit change must be authorized and opens the matching next
     * screen; an error response goes to the shared known-error handling, and a null body does
     * nothing beyond hiding the progress.
     */
    private void getAuthorizationWay() {
        progress.setVisibility(View.VISIBLE);
        String uid = Prefs.getRestUid(this);
        Call<GwtXmlPortalAuthorizationWay> call = Api.getService(this).getAuthorizationWay(
                uid, ACTION_DIRECT_DEBIT_ACCOUNT);

        call.enqueue(new Callback<GwtXmlPortalAuthorizationWay>() {
            @Override
            public void onResponse(Call<GwtXmlPortalAuthorizationWay> call, Response<GwtXmlPortalAuthorizationWay> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    GwtXmlPortalAuthorizationWay way = response.body();
                    if (way != null) {
                        if (way.isAuthPassword()) {
                            // kept for opening the account change once the PIN is confirmed
                            authorizationWay = way;
                            startActivityForResult(AuthorizePinActivity.newIntent(QrActivity.this), REQUEST_PIN);
                        } else {
                            // Without password authorization the editor opens immediately with
                            // this way and the current party.
                            startActivityForResult(ChangeAccountActivity.newIntent(QrActivity.this, ACTION_DIRECT_DEBIT_ACCOUNT, way, party), REQUEST_ACCOUNT);
                        }
                    }
                } else {
                    ApiUtils.checkForKnownErrors(QrActivity.this, response);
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

        // A PIN result counts only when the screen returned RESULT_OK and its "pin_ok" extra is
        // true; the editor then opens with the way saved before the PIN screen was shown.
        if (requestCode == REQUEST_PIN && resultCode == Activity.RESULT_OK && data != null) {
            boolean pinOk = data.getBooleanExtra("pin_ok", false);
            if (pinOk) {
                startActivityForResult(ChangeAccountActivity.newIntent(this, ACTION_DIRECT_DEBIT_ACCOUNT, authorizationWay, party), REQUEST_ACCOUNT);
            }
        } else if (requestCode == REQUEST_ACCOUNT && data != null && resultCode == Activity.RESULT_OK) {
            // The editor returns the updated party as JSON under "party". It replaces the stored
            // party so that a later change starts from the new data, and the row text is refreshed
            // from its bank account.
            String partyJson = data.getStringExtra("party");
            party = new Gson().fromJson(partyJson, GwtXmlParParty.class);
            textInkaso.setText(party.getBankAccount().getAccountWithBank(this));
        }
    }


}

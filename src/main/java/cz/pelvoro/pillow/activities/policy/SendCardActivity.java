/*
 * Shows whether a card has been requested for a policy, and lets the user request it. onCreate
 * reads the policy id from the intent, checks a policy flag, and loads the logged-in party's
 * address. A successful check hides the send button, while a 404 shows the request prompt. send
 * sets the same flag and closes the activity on success. Every request shows the shared progress
 * view while it runs and hides it in both callbacks.
 */
package cz.pelvoro.pillow.activities.policy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendCardActivity extends LoginBaseActivity {

    /**
     * Extra key shared by newIntent and onCreate; both must use it for the id to arrive.
     */
    private static final String POLICY_ID = "policy_id";

    @BindView(R.id.send_card_send)
    Button buttonSend;
    @BindView(R.id.send_card_address)
    TextView textAddress;
    @BindView(R.id.send_card_label)
    TextView textLabel;
    @BindView(R.id.progress)
    RelativeLayout progress;

    /**
     * Read once in onCreate and reused by init and send. It is null if the intent was built
     * without the extra.
     */
    String policyId;

    public static Intent newIntent(Context context, String policyId) {
        Intent intent = new Intent(context, SendCardActivity.class);
        intent.putExtra(POLICY_ID, policyId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_card);
        ButterKnife.bind(this);
        // Binding has to happen before init, because init immediately touches the progress view.
        policyId = getIntent().getStringExtra(POLICY_ID);
        init(policyId);
        getParty(Prefs.getPartyObjId(this));
    }

    public void init(String policyId) {
        progress.setVisibility(View.VISIBLE);
        // Asks whether the policy already has the flag set, using the stored REST uid for
        // authorization.
        Api.getService(this).getPolicyFlag(Prefs.getRestUid(this), policyId, "ZEL_KAR_POZ").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progress.setVisibility(View.GONE);
                // A successful response means the card was already requested, so the send button
                // and address are hidden to prevent a repeat request.
                if (response.isSuccessful()) {
                    textLabel.setText(R.string.send_card_text_sent);
                    buttonSend.setVisibility(View.GONE);
                    textAddress.setVisibility(View.GONE);
                } else if (response.code() == 404){
                    textLabel.setText(R.string.send_card_text);
                    getParty(Prefs.getPartyObjId(SendCardActivity.this));
                } else {
                    ApiUtils.checkForKnownErrors(SendCardActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failure, or a response that could not be handled, hides the spinner and
                // shows a generic request error dialog.
                progress.setVisibility(View.GONE);
                UIUtils.showError(SendCardActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    /**
     * Builds the multi-line postal address text shown above the send button from the party record.
     */
    private void getParty(int partyObjId) {
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).getParty(Prefs.getRestUid(this), partyObjId).enqueue(new Callback<GwtXmlParParty>() {
            @Override
            public void onResponse(Call<GwtXmlParParty> call, Response<GwtXmlParParty> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    GwtXmlParParty party = response.body();
                    String address = null;
                    // The mailing address takes priority; the permanent address is used only when
                    // the mailing one is missing or formats to an empty string.
                    if (party != null && party.getMailingAddress() != null) {
                        address = party.getMailingAddress().getThreeLines(SendCardActivity.this);
                    }
                    if (party != null && TextUtils.isEmpty(address) && party.getAddress() != null) {
                        address = party.getAddress().getThreeLines(SendCardActivity.this);
                    }
                    if (party != null && !TextUtils.isEmpty(address)) {
                        // A company name wins over a person's name. For example, with no company,
                        // forename F and surname S, the text becomes "F S", a newline, and then
                        // the three address lines.
                        if (!TextUtils.isEmpty(party.getCompanyName())) {
                            address = party.getCompanyName() + "\n" + address;
                        } else if (!TextUtils.isEmpty(party.getSurname())) {
                            address = party.getForename() + " " + party.getSurname() + "\n" + address;
                        }
                    }
                    // The heading is added and the view updated only when some address was found;
                    // otherwise textAddress keeps whatever text the layout gave it.
                    if (!TextUtils.isEmpty(address)) {
                        address = getString(R.string.mailing_address) + "\n" + address;
                        textAddress.setText(address);
                    }
                } else {
                    ApiUtils.checkForKnownErrors(SendCardActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParParty> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(SendCardActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    /**
     * Called through the click binding; it writes the same flag that init checks.
     */
    @OnClick(R.id.send_card_send)
    public void send() {
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).setPolicyFlag(Prefs.getRestUid(this), policyId, "ZEL_KAR_POZ").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // Success closes the activity and returns to the previous screen.
                    finish();
                } else if (response.code() == 404){
                    // A 404 here is shown as a card-specific error rather than being passed to the
                    // generic error handler.
                    UIUtils.showError(SendCardActivity.this, R.string.error, R.string.error_card);
                } else {
                    ApiUtils.checkForKnownErrors(SendCardActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(SendCardActivity.this, R.string.error, R.string.error_request);
            }
        });
    }
}

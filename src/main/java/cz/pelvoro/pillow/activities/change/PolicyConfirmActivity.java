/*
 * Shows a pending policy change for confirmation. The premium before the change comes from the
 * cached policy, and the premium after it, its effect date and its acceptance documents are
 * fetched from the API when the screen opens. The change state and operatorJePojistnik together
 * decide which actions show and how confirming works. A holder first gets an authorization way,
 * may then pass a PIN screen, then an authorization screen, and the returned token is sent with
 * the accept call; other parties accept with no token. Accept or reject opens a done screen, and
 * returning from it finishes this activity with RESULT_OK.
 */
package cz.pelvoro.pillow.activities.change;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.authorize.AuthorizeActivity;
import cz.pelvoro.pillow.activities.authorize.AuthorizePinActivity;
import cz.pelvoro.pillow.activities.cancel.DoneActivity;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.components.documents.DocumentsView;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.models.authorize.GwtXmlParamStringList;
import cz.pelvoro.pillow.models.authorize.GwtXmlPortalAuthorizationToken;
import cz.pelvoro.pillow.models.authorize.GwtXmlPortalAuthorizationWay;
import cz.pelvoro.pillow.models.change.GwtXmlParPolicyChange;
import cz.pelvoro.pillow.models.change.GwtXmlParPolicyChangeRequest;
import cz.pelvoro.pillow.models.docs.GwtXmlDocument;
import cz.pelvoro.pillow.models.docs.GwtXmlDocumentList;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicy;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * State comes from two places: intent extras read once in onCreate, and fields filled by later
 * callbacks. oldPolicy is set in onCreate and read by the click handlers, operatorJePojistnik and
 * onBackPressed.
 */
public class PolicyConfirmActivity extends LoginBaseActivity {

    /**
     * Extra keys shared by newIntent and onCreate; the change travels as a JSON string produced by
     * Gson, not as a parcelable model.
     */
    private static final String POLICY_ID = "policy_id";
    private static final String POLICY_CHANGE = "policy_change";
    private static final String FROM_CHANGE = "from_change";

    /**
     * Codes that onActivityResult uses to tell the PIN, authorization and the two done screens
     * apart; REQUEST_DONE and REQUEST_REJECT_DONE lead to the same outcome but stay distinct.
     */
    private static final int REQUEST_PIN = 101;
    private static final int REQUEST_AUTHORIZE = 102;
    private static final int REQUEST_DONE = 103;
    private static final int REQUEST_REJECT_DONE = 104;

    @BindView(R.id.policy_confirm_price_after) TextView textAfter;
    @BindView(R.id.policy_confirm_price_before) TextView textBefore;
    @BindView(R.id.policy_confirm_date) TextView textDate;
    @BindView(R.id.policy_confirm_documents) DocumentsView documentsView;
    @BindView(R.id.policy_confirm_documents_layout) LinearLayout layoutDocuments;
    @BindView(R.id.policy_confirm_finish_layout) LinearLayout layoutFinish;
    @BindView(R.id.policy_confirm_documents_info) TextView textDocuments;
    @BindView(R.id.policy_confirm_done) Button buttonDone;
    @BindView(R.id.progress) RelativeLayout progress;

    /**
     * Parsed from the POLICY_CHANGE extra; its state, type, objId and btObjId drive the layout
     * choice, the authorization action and every API call here.
     */
    private GwtXmlParPolicyChange policyChange;
    /**
     * When true, backing out first puts the change state back to NOVY_ZM on the server and only
     * then closes.
     */
    private boolean fromChange;
    private PolicyCacheEntry oldPolicy;
    /**
     * Set together with actionId by getAuthorizationWay and read by authorize, so authorize must
     * not run before that response has arrived.
     */
    private GwtXmlPortalAuthorizationWay authorizationWay;
    private String actionId;

    /**
     * policyChange is written as JSON and parsed back with Gson in onCreate, so only the fields
     * Gson serializes reach the new screen; policyId is later looked up in PolicyCacheList.
     */
    public static Intent newIntent(Context context, String policyId, GwtXmlParPolicyChange policyChange, boolean fromChange) {
        Intent intent = new Intent(context, PolicyConfirmActivity.class);
        intent.putExtra(POLICY_ID, policyId);
        intent.putExtra(POLICY_CHANGE, new Gson().toJson(policyChange));
        intent.putExtra(FROM_CHANGE, fromChange);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_confirm);
        ButterKnife.bind(this);

        // Reads back the three extras written by newIntent; a missing FROM_CHANGE defaults to
        // false.
        String policyId = getIntent().getStringExtra(POLICY_ID);
        fromChange = getIntent().getBooleanExtra(FROM_CHANGE, false);
        policyChange = new Gson().fromJson(getIntent().getStringExtra(POLICY_CHANGE), GwtXmlParPolicyChange.class);

        try {
            // If the cache throws NotInitializedException, the catch closes the screen and nothing
            // below runs, so no request is sent and no view is set.
            oldPolicy = PolicyCacheList.getInstance().get(policyId);

            String currency = oldPolicy.getParPolicy().getCurrency();
            // Term premium in the policy's own currency, one space, then the lower-cased frequency
            // text; getChangeRequest builds textAfter the same way so both lines read alike.
            String before = oldPolicy.getParPolicy().getTermPremiumText(this, currency) + " " + oldPolicy.getParPolicy().getFrequencyText(this).toLowerCase();
            textBefore.setText(before);

            // Both requests start at once and may finish in any order; only getChangeRequest shows
            // the progress overlay.
            getChangeRequest(policyChange.getBtObjId());
            getDocuments();

            // In the CEKA_NA_SCHVALENI state, a party other than the holder only gets the done
            // button, which just closes the screen. Every other case shows the finish layout
            // instead.
            if (policyChange.getState().equals("CEKA_NA_SCHVALENI") && !operatorJePojistnik()) {
                buttonDone.setVisibility(View.VISIBLE);
                layoutFinish.setVisibility(View.GONE);
            } else {
                layoutFinish.setVisibility(View.VISIBLE);
                buttonDone.setVisibility(View.GONE);
            }

        } catch (NotInitializedException e) {
            finish();
        }
    }

    /**
     * Loads the business transaction's documents and keeps those whose defId is AKCEPT. The block
     * stays hidden on failure, on an error status, or when no documents are listed. If documents
     * exist but none is AKCEPT, an empty list is loaded and the block still becomes visible.
     */
    private void getDocuments() {
        Api.getService(this).getDocuments(
                Prefs.getRestUid(this),
                "businessTransactions/" + policyChange.getBtObjId()
        ).enqueue(new Callback<GwtXmlDocumentList>() {
            @Override
            public void onResponse(Call<GwtXmlDocumentList> call, Response<GwtXmlDocumentList> response) {
                if (response.isSuccessful()) {
                    GwtXmlDocumentList documentList = response.body();
                    if (documentList != null && documentList.getDocuments() != null && documentList.getDocuments().size() > 0) {
                        List<GwtXmlDocument> documents = new ArrayList<>();
                        for (GwtXmlDocument document : documentList.getDocuments()) {
                            if ("AKCEPT".equals(document.getDefId())) {
                                documents.add(document);
                            }
                        }
                        documentsView.load(documents, "businessTransactions/" + policyChange.getBtObjId());
                        // The info text follows the same state-and-holder test as the button
                        // choice in onCreate.
                        if (policyChange.getState().equals("CEKA_NA_SCHVALENI") && !operatorJePojistnik()) {
                            textDocuments.setText(R.string.offer_sent);
                        } else {
                            textDocuments.setText(R.string.read_document);
                        }
                        layoutDocuments.setVisibility(View.VISIBLE);
                    }
                }
            }

            // A network failure leaves the documents block hidden and shows no message.
            @Override
            public void onFailure(Call<GwtXmlDocumentList> call, Throwable t) {
            }
        });
    }

    /**
     * Fetches the change request by business-transaction id to fill the new premium and the effect
     * date; the overlay shown here is hidden on both response and failure.
     */
    void getChangeRequest(int objectId) {
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).getPolicyChangeRequest(Prefs.getRestUid(this), objectId).enqueue(new Callback<GwtXmlParPolicyChangeRequest>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicyChangeRequest> call, Response<GwtXmlParPolicyChangeRequest> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    GwtXmlParPolicyChangeRequest changeRequest = response.body();
                    GwtXmlParPolicy policy = changeRequest.getPolicy();
                    // With no policy in the response, textAfter keeps its layout text, but the
                    // effect date is still set.
                    if (policy != null) {
                        String currency = policy.getCurrency();
                        String premiumText = policy.getTermPremiumText(PolicyConfirmActivity.this, currency) + " " + policy.getFrequencyText(PolicyConfirmActivity.this).toLowerCase();
                        textAfter.setText(premiumText);
                    }
                    textDate.setText(changeRequest.getChangeEffectDateText());
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicyChangeRequest> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Both done screens are started for result, so their return finishes this activity with
     * RESULT_OK. The fail screen is started plainly, leaving this activity open for another try.
     */
    private void showDone() {
        startActivityForResult(DoneActivity.newIntent(this, R.string.policy_change, R.drawable.ic_check_ok_big, R.string.done, R.string.policy_changed, R.string.back_to_insurrance), REQUEST_DONE);
    }

    private void showRejectDone() {
        startActivityForResult(DoneActivity.newIntent(this, R.string.policy_change, R.drawable.ic_check_ok_big, R.string.canceled, R.string.change_canceled, R.string.back_to_insurrance), REQUEST_REJECT_DONE);
    }

    private void showFail() {
        startActivity(DoneActivity.newIntent(this, R.string.policy_change, R.drawable.ic_check_no_big, R.string.error, R.string.policy_not_changed, R.string.back_to_insurrance));
    }

    // True when the logged-in party holds role "4" on the original policy
    private boolean operatorJePojistnik() {
        // A policy with no role-4 party counts as not held by the user; otherwise the party's
        // objId must equal the party id stored in Prefs.
        GwtXmlParParty policyHolder = oldPolicy.getParPolicy().getPartyByRole("4");
        return policyHolder != null && policyHolder.getObjId() == Prefs.getPartyObjId(this);
    }

    @OnClick(R.id.policy_confirm_finish)
    void finishClick() {

        // A holder must authorize first, starting from getAuthorizationWay with the change type as
        // the action id; anyone else accepts at once with a null token.
        if (operatorJePojistnik()) {
            getAuthorizationWay(policyChange.getType());
        } else {
            acceptPolicyChange(null);
        }
    }

    @OnClick(R.id.policy_confirm_done)
    void doneClick() {
        finish();
    }

    /**
     * Accepts the change for the cached policy id and the change objId, sending the token or null.
     * Success opens the done screen; an HTTP error or a network failure opens the fail screen.
     */
    private void acceptPolicyChange(GwtXmlPortalAuthorizationToken token) {
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).acceptPolicyChange(
                Prefs.getRestUid(this),
                oldPolicy.getId(),
                policyChange.getObjId(),
                token)
                .enqueue(new Callback<GwtXmlParPolicyChange>() {
                    @Override
                    public void onResponse(Call<GwtXmlParPolicyChange> call, Response<GwtXmlParPolicyChange> response) {
                        progress.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            showDone();
                        } else {
                            showFail();
                        }
                    }

                    @Override
                    public void onFailure(Call<GwtXmlParPolicyChange> call, Throwable t) {
                        progress.setVisibility(View.GONE);
                        showFail();
                    }
                });
    }

    @OnClick(R.id.policy_confirm_cancel)
    void cancelClick() {
        // Rejecting needs no authorization step, whether or not the user is the holder.
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).rejectPolicyChange(
                Prefs.getRestUid(this),
                oldPolicy.getId(),
                policyChange.getObjId())
                .enqueue(new Callback<GwtXmlParPolicyChange>() {
                    @Override
                    public void onResponse(Call<GwtXmlParPolicyChange> call, Response<GwtXmlParPolicyChange> response) {
                        progress.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            showRejectDone();
                        } else {
                            showFail();
                        }
                    }

                    // A network failure hides the progress and shows the fail screen, as an HTTP
                    // error does.
                    @Override
                    public void onFailure(Call<GwtXmlParPolicyChange> call, Throwable t) {
                        progress.setVisibility(View.GONE);
                        showFail();
                    }
                });
    }

    /**
     * actionId is stored for authorize before the request is sent. A password way goes through the
     * PIN screen first, and any other way goes straight to authorize. An error status, a null body
     * or a failure only hides the overlay, leaving the user on this screen.
     */
    private void getAuthorizationWay(String actionId) {
        this.actionId = actionId;
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).getAuthorizationWay(
                Prefs.getRestUid(this),
                actionId).enqueue(new Callback<GwtXmlPortalAuthorizationWay>() {
            @Override
            public void onResponse(Call<GwtXmlPortalAuthorizationWay> call, Response<GwtXmlPortalAuthorizationWay> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    authorizationWay = response.body();
                    if (authorizationWay != null) {
                        if (authorizationWay.isAuthPassword()) {
                            startActivityForResult(AuthorizePinActivity.newIntent(PolicyConfirmActivity.this), REQUEST_PIN);
                        } else {
                            authorize();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlPortalAuthorizationWay> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The PIN result counts only with RESULT_OK and pin_ok true; a cancelled PIN screen or
        // pin_ok false leaves the screen as it was.
        if (requestCode == REQUEST_PIN && resultCode == RESULT_OK && data != null) {
            boolean pinOk = data.getBooleanExtra("pin_ok", false);
            if (pinOk) {
                authorize();
            }
        } else if (requestCode == REQUEST_AUTHORIZE && resultCode == RESULT_OK) {
            // The authorization screen returns its token as JSON under token; it is parsed with
            // Gson and passed to the accept call.
            GwtXmlPortalAuthorizationToken authToken = new Gson().fromJson(data.getStringExtra("token"), GwtXmlPortalAuthorizationToken.class);
            acceptPolicyChange(authToken);
        } else if (requestCode == REQUEST_DONE) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == REQUEST_REJECT_DONE) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Passes the stored actionId and authorizationWay plus a POLICYID parameter holding the cached
     * policy id; the resulting token comes back under REQUEST_AUTHORIZE.
     */
    private void authorize() {
        GwtXmlParamStringList params = new GwtXmlParamStringList();
        params.addParam("POLICYID", oldPolicy.getId());
        startActivityForResult(AuthorizeActivity.newIntent(PolicyConfirmActivity.this, actionId, authorizationWay, params), REQUEST_AUTHORIZE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Toolbar home goes through onBackPressed, so it takes the same state-dependent exit;
        // other items are left unhandled.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // A non-holder in the CEKA_NA_SCHVALENI state closes with RESULT_OK, the same result as
        // after a done screen.
        if (policyChange.getState().equals("CEKA_NA_SCHVALENI") && !operatorJePojistnik()) {
            setResult(RESULT_OK);
            finish();
        } else if (fromChange) {
            progress.setVisibility(View.VISIBLE);
            Api.getService(this).putPolicyChangeState(
                    Prefs.getRestUid(this),
                    policyChange.getBtObjId(),
                    "NOVY_ZM")
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            progress.setVisibility(View.GONE);
                            setResult(RESULT_CANCELED);
                            finish();
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            progress.setVisibility(View.GONE);
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    });
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}

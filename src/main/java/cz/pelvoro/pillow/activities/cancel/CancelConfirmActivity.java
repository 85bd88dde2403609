/*
 * Shows a pending cancellation request for one policy and lets the user either confirm it through
 * an authorization chain or reject it. Intent extras supply the policy id, the request id, a
 * yyyy-MM-dd date and whether leaving rejects the request. The policy name comes from
 * PolicyCacheList, and the matching cancellation documents are fetched and listed. Confirming asks
 * the server for the authorization way, may open a PIN screen, then opens AuthorizeActivity and
 * hands the token it returns to CancelExecuteActivity; onActivityResult links these steps by
 * request code. Rejecting calls the server and finishes with a result code that tells the caller
 * whether the close button or back was used.
 */
package cz.pelvoro.pillow.activities.cancel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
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
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.components.documents.DocumentsView;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.models.account.GwtXmlBt;
import cz.pelvoro.pillow.models.authorize.GwtXmlParamStringList;
import cz.pelvoro.pillow.models.authorize.GwtXmlPortalAuthorizationToken;
import cz.pelvoro.pillow.models.authorize.GwtXmlPortalAuthorizationWay;
import cz.pelvoro.pillow.models.car.ResponseError;
import cz.pelvoro.pillow.models.docs.GwtXmlDocument;
import cz.pelvoro.pillow.models.docs.GwtXmlDocumentList;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CancelConfirmActivity extends LoginBaseActivity {

    /**
     * The same action name is sent when asking for the authorization way and when opening
     * AuthorizeActivity, so both steps refer to one operation.
     */
    public static final String ACTION_CLIENT_POLICY_CANCEL = "CLIENT_POLICY_CANCEL";

    /**
     * Extra keys shared by newIntent and onCreate; both sides must use the same keys for the
     * values to be read back.
     */
    private static final String POLICY_ID = "policy_id";
    private static final String REQUEST_ID = "request_id";
    private static final String DATE = "date";
    private static final String IF_BACK_REJECT = "if_back_reject";
    /**
     * These request codes let onActivityResult tell the PIN, authorization and execution screens
     * apart; they only need to differ from each other.
     */
    private static final int REQUEST_PIN = 100;
    private static final int REQUEST_AUTHORIZE = 101;
    private static final int REQUEST_EXECUTE = 102;

    @BindView(R.id.cancel_confirm_policy)
    TextView textPolicy;
    @BindView(R.id.cancel_confirm_date)
    TextView textDate;
    @BindView(R.id.cancel_confirm_what_value)
    TextView textWhatValue;
    @BindView(R.id.cancel_confirm_documents)
    DocumentsView documentsView;
    @BindView(R.id.cancel_confirm_documents_layout)
    LinearLayout layoutDocuments;
    @BindView(R.id.progress)
    RelativeLayout progress;

    /**
     * Holds the cancellation request id, which is 0 when the extra is absent.
     */
    private int requestId;
    private String policyId;
    /**
     * When true, leaving by back or up rejects the request instead of only closing the screen.
     */
    private boolean ifBackReject;
    /**
     * Stored between getAuthorizationWay and authorize, because authorize may run only after the
     * PIN screen has returned.
     */
    private GwtXmlPortalAuthorizationWay authorizationWay;

    /**
     * The date must be in yyyy-MM-dd form for onCreate to show it, and ifBackReject selects what
     * back and up do.
     */
    public static Intent newIntent(Context context, String policyId, int requestId,
                                   String date, boolean ifBackReject) {
        Intent intent = new Intent(context, CancelConfirmActivity.class);
        intent.putExtra(POLICY_ID, policyId);
        intent.putExtra(REQUEST_ID, requestId);
        intent.putExtra(DATE, date);
        intent.putExtra(IF_BACK_REJECT, ifBackReject);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_confirm);
        ButterKnife.bind(this);

        requestId = getIntent().getIntExtra(REQUEST_ID, 0);
        policyId = getIntent().getStringExtra(POLICY_ID);
        ifBackReject = getIntent().getBooleanExtra(IF_BACK_REJECT, false);
        String dateStr = getIntent().getStringExtra(DATE);
        // Rewrites a yyyy-MM-dd value as dd.MM.yyyy. When the value does not parse, textDate keeps
        // its layout text.
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(dateStr);
            dateStr = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(date);
            textDate.setText(dateStr);
        } catch (ParseException e) {
            // can not format the date
        }

        // If the cache is not initialized, the policy name, number and documents all stay empty
        // and no document request is sent.
        try {
            PolicyCacheEntry entry = PolicyCacheList.getInstance().get(policyId);
            textWhatValue.setText(entry.getName());
            textPolicy.setText(policyId);
            getPolicyDocuments(entry);
        } catch (NotInitializedException e) {
            // can not load policy entity
        }
    }

    /**
     * Fetches every document of the policy by its object id and shows only those that
     * getCancelDocuments keeps. The documents section keeps its layout visibility when none match
     * or the call fails.
     */
    private void getPolicyDocuments(final PolicyCacheEntry policy) {
        progress.setVisibility(View.VISIBLE);
        Api.getService(this)
                .getPolicyDocuments(Prefs.getRestUid(this), policy.getObjId())
                .enqueue(new Callback<GwtXmlDocumentList>() {
            @Override
            public void onResponse(Call<GwtXmlDocumentList> call, Response<GwtXmlDocumentList> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    GwtXmlDocumentList attHolder = response.body();
                    List<GwtXmlDocument> cancelDocs = getCancelDocuments(attHolder);
                    if (cancelDocs.size() > 0) {
                        // The paths of the listed documents are built from the policy's object id.
                        documentsView.load(cancelDocs, "portal/myPolicies/"
                                + ((policy.getObjId())));
                        layoutDocuments.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlDocumentList> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Keeps documents whose definition id is STORNO and that link an entity with this requestId
     * and class id 828. A document is added once for each matching entity, so a document with two
     * such entities appears twice. A null holder gives an empty list.
     */
    List<GwtXmlDocument> getCancelDocuments(GwtXmlDocumentList attHolder) {
        List<GwtXmlDocument> cancelDocs = new ArrayList<>();
        if (attHolder != null) {
            for (GwtXmlDocument doc : attHolder.getDocuments()) {
                if ("STORNO".equals(doc.getDefId())) {
                    for (GwtXmlBt bt : doc.getEntities()) {
                        if (bt.getObjId() == requestId && bt.getIdTridy() == 828) {
                            cancelDocs.add(doc);
                        }
                    }
                }
            }
        }
        return cancelDocs;
    }

    /**
     * Starts the confirmation chain; the cancellation itself is sent later by
     * CancelExecuteActivity.
     */
    @OnClick(R.id.cancel_confirm_continue)
    void cont() {
        getAuthorizationWay();
    }

    /**
     * Rejects with closeAll true, so the caller gets RESULT_OK. Back and up pass false and give
     * RESULT_CANCELED.
     */
    @OnClick(R.id.cancel_confirm_close)
    void close() {
        reject(true);
    }

    /**
     * Sends the rejection and then finishes in every outcome except a 400 response that arrives
     * while the activity is already finishing; closeAll only picks the result code.
     */
    private void reject(final boolean closeAll) {
        progress.setVisibility(View.VISIBLE);
        String restUid = Prefs.getRestUid(this);
        Api.getService(this)
                .rejectCancelRequest(restUid, policyId, requestId)
                .enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progress.setVisibility(View.GONE);
                // Set before any branch, so each later finish, including the one from the dialog
                // button, carries the same result.
                setResult(closeAll ? RESULT_OK : RESULT_CANCELED);
                if (response.isSuccessful()) {
                    finish();
                } else {
                    // A 400 response carries a JSON ResponseError. Its message is shown in a
                    // dialog that closes only through its button, and that button finishes the
                    // screen.
                    if (response.code() == 400) {
                        // When the activity is already finishing, no dialog is built and finish is
                        // not called again.
                        if (!isFinishing()) {
                            try {
                                Gson gson = new Gson();
                                ResponseError error = gson.fromJson(response.errorBody().string(),
                                        ResponseError.class);
                                new AlertDialog.Builder(CancelConfirmActivity.this)
                                        .setTitle(R.string.error)
                                        .setCancelable(false)
                                        .setMessage(error.getMsgText())
                                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                finish();
                                            }
                                        })
                                        .show();
                            } catch (Exception e) {
                                // If the error body cannot be read, the dialog is skipped and the
                                // screen just finishes.
                                finish();
                            }
                        }

                    } else {
                        // Other error codes go to the shared handler, and the screen closes either
                        // way.
                        ApiUtils.checkForKnownErrors(CancelConfirmActivity.this, response);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progress.setVisibility(View.GONE);
                setResult(closeAll ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Asks which kind of authorization the cancel action needs. A null body or a failed call only
     * hides the progress, so the user stays on this screen and can tap continue again.
     */
    private void getAuthorizationWay() {
        progress.setVisibility(View.VISIBLE);
        Api.getService(this)
                .getAuthorizationWay(Prefs.getRestUid(this), ACTION_CLIENT_POLICY_CANCEL)
                .enqueue(new Callback<GwtXmlPortalAuthorizationWay>() {
            @Override
            public void onResponse(Call<GwtXmlPortalAuthorizationWay> call,
                                   Response<GwtXmlPortalAuthorizationWay> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    authorizationWay = response.body();
                    if (authorizationWay != null) {
                        // Password authorization collects the PIN first; any other way opens
                        // AuthorizeActivity directly.
                        if (authorizationWay.isAuthPassword()) {
                            Intent intent = AuthorizePinActivity.newIntent(CancelConfirmActivity.this);
                            startActivityForResult(intent, REQUEST_PIN);
                        } else {
                            authorize();
                        }
                    }
                } else {
                    ApiUtils.checkForKnownErrors(CancelConfirmActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlPortalAuthorizationWay> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Passes the policy id and the request id as decimal text (for example, 42 becomes "42")
     * together with the stored authorizationWay. The result comes back under REQUEST_AUTHORIZE.
     */
    private void authorize() {
        GwtXmlParamStringList paramHolder = new GwtXmlParamStringList();
        paramHolder.addParam("POLICYID", policyId);
        paramHolder.addParam("PARCANCELREQOBJID", Integer.toString(requestId));

        Intent intent = AuthorizeActivity.newIntent(CancelConfirmActivity.this,
                ACTION_CLIENT_POLICY_CANCEL, authorizationWay, paramHolder, null);
        startActivityForResult(intent, REQUEST_AUTHORIZE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The PIN step continues only with RESULT_OK, a non-null result intent and a true pin_ok
        // extra; otherwise the user stays on this screen.
        if (requestCode == REQUEST_PIN && resultCode == RESULT_OK && data != null) {
            boolean pinOk = data.getBooleanExtra("pin_ok", false);
            if (pinOk) {
                authorize();
            }
        } else if (requestCode == REQUEST_AUTHORIZE && resultCode == RESULT_OK) {
            String tokenJson = data.getStringExtra("token");
            Gson gson = new Gson();
            GwtXmlPortalAuthorizationToken token =
                    gson.fromJson(tokenJson, GwtXmlPortalAuthorizationToken.class);
            Intent intent = CancelExecuteActivity.newIntent(CancelConfirmActivity.this,
                    policyId, requestId, token);
            startActivityForResult(intent, REQUEST_EXECUTE);
        } else if (requestCode == REQUEST_EXECUTE) {
            setResult(resultCode == RESULT_OK ? RESULT_OK : RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like back, and returning true marks the item as handled.
        if (item.getItemId() == android.R.id.home) {
            if (ifBackReject) {
                reject(false);
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (ifBackReject) {
            reject(false);
        } else {
            finish();
        }
    }
}

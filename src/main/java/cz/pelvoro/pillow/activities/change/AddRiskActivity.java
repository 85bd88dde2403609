/*
 * Shows one insurance risk of a policy for editing and sends every edit of the policy to the
 * server as part of a policy change request. It is opened in one of two modes. In the first mode
 * the change request and all codelists arrive in the intent, and the list is built at once. In the
 * second mode only the policy arrives: the activity fetches the variant codelist and then the
 * codelist that the risk id prefix needs, while it also loads the server's change request and
 * keeps a JSON snapshot of it. Adapter edits come back through onPolicyChange, are adjusted for
 * linked and required risks, and are posted; the server's reply replaces the local policy.
 */
package cz.pelvoro.pillow.activities.change;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.documents.DocumentActivity;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.adapters.change.AddRiskAdapter;
import cz.pelvoro.pillow.adapters.change.AddRiskPRAdapter;
import cz.pelvoro.pillow.adapters.change.PolicyChangeAdapter;
import cz.pelvoro.pillow.models.change.GwtXmlParPolicyChange;
import cz.pelvoro.pillow.models.change.GwtXmlParPolicyChangeRequest;
import cz.pelvoro.pillow.models.docs.GwtXmlDocument;
import cz.pelvoro.pillow.models.docs.GwtXmlDocumentList;
import cz.pelvoro.pillow.models.docs.GwtXmlFile;
import cz.pelvoro.pillow.models.policy.InsuranceDocument;
import cz.pelvoro.pillow.models.policy.ResponseInsuranceTerms;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParInsuranceRisk;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicy;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.FileUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The adapters call back into this activity through AddRiskListener: onMenuClick, onContinueClick
 * and onPolicyChange.
 */
public class AddRiskActivity extends LoginBaseActivity implements AddRiskAdapter.AddRiskListener {

    public static final String POLICY = "policy";
    /**
     * This is also the key under which onContinueClick returns the edited request as JSON in the
     * result intent.
     */
    public static final String POLICY_CHANGE_REQUEST = "policy_change_request";
    private static final String POLICY_CHANGE = "policy_change";
    private static final String RISK_ID = "risk_id";
    private static final String RISK_DESCRIPTIONS = "risk_descriptions";
    private static final String RISK_ICONS = "risk_icons";
    private static final String AP_VARIANTS = "ap_variants";
    private static final String LIMITS_ZA = "limits_za";
    private static final String LIMITS_PR = "limits_pr";
    private static final String PARTICIPATIONS = "participations";
    private static final String NAS = "nas";
    private static final String ASIST = "asist";
    private static final String SHOW_CONTINUE_DIALOG = "show_continue_dialog";

    private static final int REQUEST_CONFIRM = 100;

    @BindView(R.id.add_risk_recycler)
    RecyclerView recycler;
    @BindView(R.id.progress)
    RelativeLayout progress;

    /**
     * Its getBtObjId identifies the change on the server in every load, post and state call below.
     */
    GwtXmlParPolicyChange change;
    GwtXmlParPolicy policy;
    private String riskId;
    GwtXmlCodelistEntries riskDescriptions;
    GwtXmlCodelistEntries riskIcons;
    GwtXmlCodelistEntries APVariants;
    GwtXmlCodelistEntries limitsZA;
    GwtXmlCodelistEntries limitsPR;
    GwtXmlCodelistEntries participations;
    GwtXmlCodelistEntries nas;
    GwtXmlCodelistEntries asist;

    String insuranceTermsDocumentId;
    /**
     * JSON snapshot of the change request as the server returned it, taken before this screen
     * changes anything. rejectChange posts it back to undo the edits. It is set only in the second
     * mode.
     */
    String savedPolicyChangeRequest = null;
    GwtXmlParPolicyChangeRequest policyChangeRequest = null;

    /**
     * Becomes true once postPolicyChangeRequest activates a required risk. init passes it to a
     * newly built adapter so the flag also survives a rebuild.
     */
    boolean showRequiredRisk = false;
    /**
     * True when the second newIntent was used, that is, when there is no AP_VARIANTS extra. It
     * chooses the loading path, what Continue returns and what leaving does.
     */
    private boolean startedFromPolicy;


    /**
     * Builds the intent for the first mode, where the caller already holds the change request and
     * all codelists. Each object is passed as a Gson JSON string, and onCreate reads it back with
     * fromJson. AP_VARIANTS is always put, even for a null codelist, because Gson writes "null".
     * So hasExtra(AP_VARIANTS) in onCreate reliably marks this mode.
     */
    public static Intent newIntent(Context context, GwtXmlParPolicyChangeRequest change, GwtXmlParPolicyChange riskChange,
                                   String riskId,
                                   GwtXmlCodelistEntries riskDescriptions, GwtXmlCodelistEntries riskIcons, GwtXmlCodelistEntries APVariants,
                                   GwtXmlCodelistEntries limitsZA, GwtXmlCodelistEntries limitsPR,
                                   GwtXmlCodelistEntries nas, GwtXmlCodelistEntries asist,
                                   GwtXmlCodelistEntries participations) {
        Intent intent = new Intent(context, AddRiskActivity.class);
        intent.putExtra(RISK_ID, riskId);
        intent.putExtra(POLICY_CHANGE_REQUEST, new Gson().toJson(change));
        intent.putExtra(POLICY_CHANGE, new Gson().toJson(riskChange));
        intent.putExtra(RISK_DESCRIPTIONS, new Gson().toJson(riskDescriptions));
        intent.putExtra(RISK_ICONS, new Gson().toJson(riskIcons));
        intent.putExtra(AP_VARIANTS, new Gson().toJson(APVariants));
        intent.putExtra(LIMITS_ZA, new Gson().toJson(limitsZA));
        intent.putExtra(LIMITS_PR, new Gson().toJson(limitsPR));
        intent.putExtra(ASIST, new Gson().toJson(asist));
        intent.putExtra(NAS, new Gson().toJson(nas));
        intent.putExtra(PARTICIPATIONS, new Gson().toJson(participations));
        return intent;
    }

    /**
     * Builds the intent for the second mode. Only the policy, the change, the risk id and two
     * codelists are passed. The variants, limits and other codelists are fetched from the server
     * after start.
     */
    public static Intent newIntent(Context context, GwtXmlParPolicy policy, GwtXmlParPolicyChange riskChange, String riskId,
                                   GwtXmlCodelistEntries riskDescriptions, GwtXmlCodelistEntries riskIcons) {
        Intent intent = new Intent(context, AddRiskActivity.class);
        intent.putExtra(RISK_ID, riskId);
        intent.putExtra(POLICY, new Gson().toJson(policy));
        intent.putExtra(POLICY_CHANGE, new Gson().toJson(riskChange));
        intent.putExtra(RISK_DESCRIPTIONS, new Gson().toJson(riskDescriptions));
        intent.putExtra(RISK_ICONS, new Gson().toJson(riskIcons));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_risk);
        ButterKnife.bind(this);

        // Get parameters
        riskId = getIntent().getStringExtra(RISK_ID);
        change = new Gson().fromJson(getIntent().getStringExtra(POLICY_CHANGE), GwtXmlParPolicyChange.class);
        riskDescriptions = new Gson().fromJson(getIntent().getStringExtra(RISK_DESCRIPTIONS), GwtXmlCodelistEntries.class);
        riskIcons = new Gson().fromJson(getIntent().getStringExtra(RISK_ICONS), GwtXmlCodelistEntries.class);

        // Only the first newIntent puts AP_VARIANTS, so this test alone decides the mode.
        if (getIntent().hasExtra(AP_VARIANTS)) {
            APVariants = new Gson().fromJson(getIntent().getStringExtra(AP_VARIANTS), GwtXmlCodelistEntries.class);
            limitsZA = new Gson().fromJson(getIntent().getStringExtra(LIMITS_ZA), GwtXmlCodelistEntries.class);
            limitsPR = new Gson().fromJson(getIntent().getStringExtra(LIMITS_PR), GwtXmlCodelistEntries.class);
            asist = new Gson().fromJson(getIntent().getStringExtra(ASIST), GwtXmlCodelistEntries.class);
            nas = new Gson().fromJson(getIntent().getStringExtra(NAS), GwtXmlCodelistEntries.class);
            participations = new Gson().fromJson(getIntent().getStringExtra(PARTICIPATIONS), GwtXmlCodelistEntries.class);
            startedFromPolicy = false;
            policyChangeRequest = new Gson().fromJson(getIntent().getStringExtra(POLICY_CHANGE_REQUEST), GwtXmlParPolicyChangeRequest.class);
            // In this mode the policy is read from the change request instead of from a separate
            // extra.
            policy = policyChangeRequest.getPolicy();
            // riskId must match a risk of the policy, because the title is taken from that risk
            // using the icon codelist.
            GwtXmlParInsuranceRisk risk = policy.getRiskById(riskId);
            setTitle(risk.getTitle(riskIcons));
            // All the codelists the adapters need came with the intent, so the list is built
            // without any fetch.
            init();
        } else {
            policy = new Gson().fromJson(getIntent().getStringExtra(POLICY), GwtXmlParPolicy.class);
            GwtXmlParInsuranceRisk risk = policy.getRiskById(riskId);
            setTitle(risk.getTitle(riskIcons));
            startedFromPolicy = true;
            // Both server calls are enqueued together and neither waits for the other. The list
            // appears when the codelist chain ends, and risk activation happens when the change
            // request arrives.
            getAPVariants();
            // The risk is set ACTIVE, if it is not, once the server's request has been saved
            getPolicyChangeRequest();
        }
    }

    /**
     * Starts the codelist chain. It fetches the variants first, then at most two more codelists
     * chosen by the risk id prefix, and init runs last. For example, "ZA…" runs getLimitsZA and
     * then init, and "PR…" runs getLimitsPR, then getAsist, then init. A prefix with no extra
     * codelist goes straight to init. If any step fails or returns an unsuccessful response, init
     * is not reached and the list stays empty.
     */
    private void getAPVariants() {
        progress.setVisibility(View.VISIBLE);
        // Only a product code exactly equal to "AP2" selects the AP2 endpoints. Any other value,
        // null included, selects AP1. The same rule is repeated in each fetch below.
        Call<GwtXmlCodelistEntries> call = "AP2".equals(policy.getProductCode()) ? Api.getService(this).getAP2Variants(Prefs.getRestUid(this)) :
                Api.getService(this).getAP1Variants(Prefs.getRestUid(this));
        call.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                if (response.isSuccessful()) {
                    APVariants = response.body();
                    // Get other data from server
                    if (riskId.startsWith("PR")) {
                        // getLimitsPR
                        getLimitsPR();
                    } else if (riskId.startsWith("HP") || riskId.startsWith("VA") || riskId.startsWith("SZ") ||
                            riskId.startsWith("OV") || riskId.startsWith("ZV")) {
                        // These five prefixes all use the participations codelist.
                        getParticipations();
                    } else if (riskId.startsWith("ZA")) {
                        // getLimitsZA
                        getLimitsZA();
                    } else if (riskId.startsWith("UR")) {
                        // getNAS
                        getNas();
                    } else if (riskId.startsWith("AS")) {
                        getAsist();
                    } else {
                        progress.setVisibility(View.GONE);
                        init();
                    }
                } else {
                    progress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * PR risks need two codelists, limits and asist. Fetching asist only after the limits have
     * arrived makes sure init sees both.
     */
    private void getLimitsPR() {
        Call<GwtXmlCodelistEntries> call = "AP2".equals(policy.getProductCode()) ? Api.getService(this).getAP2LimitsPR(Prefs.getRestUid(this)) :
                Api.getService(this).getAP1LimitsPR(Prefs.getRestUid(this));
        call.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    limitsPR = response.body();
                    // Get Assist
                    getAsist();
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the limits codelist for ZA risks and then builds the list. An unsuccessful response
     * only hides the progress view.
     */
    private void getLimitsZA() {
        Call<GwtXmlCodelistEntries> call = "AP2".equals(policy.getProductCode()) ? Api.getService(this).getAP2LimitsZA(Prefs.getRestUid(this)) :
                Api.getService(this).getAP1LimitsZA(Prefs.getRestUid(this));
        call.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    limitsZA = response.body();
                    // Now init recycler
                    init();
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the participations codelist for HP, VA, SZ, OV and ZV risks and then builds the
     * list.
     */
    private void getParticipations() {
        Call<GwtXmlCodelistEntries> call = "AP2".equals(policy.getProductCode()) ? Api.getService(this).getAP2Participations(Prefs.getRestUid(this)) :
                Api.getService(this).getAP1Participations(Prefs.getRestUid(this));
        call.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    participations = response.body();
                    // Now init recycler
                    init();
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the nas codelist for UR risks and then builds the list.
     */
    private void getNas() {
        Call<GwtXmlCodelistEntries> call = "AP2".equals(policy.getProductCode()) ? Api.getService(this).getAP2Nas(Prefs.getRestUid(this)) :
                Api.getService(this).getAP1Nas(Prefs.getRestUid(this));
        call.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    nas = response.body();
                    // Now init recycler
                    init();
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reached directly for AS risks and after getLimitsPR for PR risks. init then chooses the
     * adapter by prefix, so the same codelist goes to a different adapter in each case.
     */
    private void getAsist() {
        Call<GwtXmlCodelistEntries> call = "AP2".equals(policy.getProductCode()) ? Api.getService(this).getAP2Asist(Prefs.getRestUid(this)) :
                Api.getService(this).getAP1Asist(Prefs.getRestUid(this));
        call.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    asist = response.body();
                    // Now init recycler
                    init();
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Creates a new adapter on every call, so any earlier adapter state is replaced. PR risks get
     * AddRiskPRAdapter with the PR limits and asist. All other risks get AddRiskAdapter with
     * participations, which may be null, plus the one codelist their prefix needs. It then starts
     * the lookup of the insurance terms document.
     */
    private void init() {
        recycler.setLayoutManager(new LinearLayoutManager(this));
        if (riskId.startsWith("PR")) {
            recycler.setAdapter(new AddRiskPRAdapter(riskId, policy, riskDescriptions, APVariants, showRequiredRisk, this));
            if (recycler.getAdapter() != null) {
                ((AddRiskPRAdapter)recycler.getAdapter()).setLimitsPR(limitsPR);
                ((AddRiskPRAdapter)recycler.getAdapter()).setAsist(asist);
            }
        } else {
            recycler.setAdapter(new AddRiskAdapter(riskId, policy, riskDescriptions, APVariants, showRequiredRisk, this));
            if (recycler.getAdapter() != null) {
                ((AddRiskAdapter)recycler.getAdapter()).setParticipations(participations);
            }
            if (riskId.startsWith("ZA")) {
                // limitsZA
                ((AddRiskAdapter)recycler.getAdapter()).setLimitsZA(limitsZA);
            } else if (riskId.startsWith("UR")) {
                // nas
                ((AddRiskAdapter)recycler.getAdapter()).setNas(nas);
            } else if (riskId.startsWith("AS")) {
                // asist
                ((AddRiskAdapter)recycler.getAdapter()).setAsist(asist);
            }
        }

        // Get insurance terms
        getInsuranceTerms();

    }

    /**
     * insuranceTermsDocumentId stays null until getInsuranceTerms finds a matching item.
     */
    @Override
    public void onMenuClick() {
        getDocumentsArchive(insuranceTermsDocumentId);
    }

    /**
     * Opens only the first file of the first document returned. An empty or missing document list
     * or file list just hides the progress view.
     */
    private void getDocumentsArchive(String documentId) {
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).getDocumentsArchive(Prefs.getRestUid(this), documentId)
                .enqueue(new Callback<GwtXmlDocumentList>() {
                    @Override
                    public void onResponse(Call<GwtXmlDocumentList> call, Response<GwtXmlDocumentList> response) {
                        progress.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            GwtXmlDocumentList documentList = response.body();
                            if (documentList != null && documentList.getDocuments() != null && documentList.getDocuments().size() > 0) {
                                GwtXmlDocument document = documentList.getDocuments().get(0);
                                List<GwtXmlFile> files = document.getFiles();
                                if (files != null && files.size() > 0) {
                                    getFile(document.getObjId(), files.get(0));
                                }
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
     * Reads the whole body into memory and writes it to a temporary file under the server's file
     * name. It then opens DocumentActivity on that path with the file's type and MIME type. An
     * IOException while reading shows a request error.
     */
    private void getFile(int objId, final GwtXmlFile file) {
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).getDocumentsArchiveFile(Prefs.getRestUid(this), objId, file.getSerialNumber())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        progress.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            try {
                                ResponseBody responseBody = response.body();
                                if (responseBody != null) {
                                    byte[] bytes = responseBody.bytes();
                                    String filename = file.getFileName();
                                    String pathString = FileUtils.bytesToTemp(AddRiskActivity.this, bytes, filename, filename);
                                    String fileType = file.getFileType();
                                    String mimeType = file.getMimeType();
                                    Intent intent = DocumentActivity.newIntent(AddRiskActivity.this, filename, fileType, mimeType, pathString, filename);
                                    startActivity(intent);
                                }
                            } catch (IOException e) {
                                UIUtils.showError(AddRiskActivity.this, R.string.error, R.string.error_request);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progress.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Looks for the insurance terms document among the policy's terms and keeps the first match.
     * For product "AP2" an item matches when its type is "VPP". For any other product, an item
     * matches when its lowercased name starts with "pojistné podmínky", so "Pojistné podmínky …"
     * also matches. If nothing matches, the adapter is left unchanged. A failed call is ignored.
     */
    public void getInsuranceTerms() {
        Api.getService(this).getInsuranceTerms(Prefs.getRestUid(this), policy.getId()).enqueue(new Callback<ResponseInsuranceTerms>() {
            @Override
            public void onResponse(Call<ResponseInsuranceTerms> call, Response<ResponseInsuranceTerms> response) {
                if (response.isSuccessful()) {
                    ResponseInsuranceTerms insuranceTerms = response.body();
                    if (insuranceTerms != null && insuranceTerms.getItems() != null) {
                        boolean found = false;
                        for (InsuranceDocument ins : insuranceTerms.getItems()) {
                            // Exactly one of these two tests can hold for a given product code, so
                            // the loop uses only one matching rule per policy.
                            if ("AP2".equals(policy.getProductCode()) && "VPP".equals(ins.getType())) {
                                insuranceTermsDocumentId = ins.getDocumentId();
                                found = true;
                                break;
                            }
                            if (!"AP2".equals(policy.getProductCode()) && ins.getName().toLowerCase().startsWith("pojistné podmínky")) {
                                insuranceTermsDocumentId = ins.getDocumentId();
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            return;
                        }
                        // Put to adapter
                        if (recycler.getAdapter() != null) {
                            ((AddRiskAdapter)recycler.getAdapter()).setInsuranceTermsDocumentId(insuranceTermsDocumentId);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseInsuranceTerms> call, Throwable t) {
            }
        });

    }

    /**
     * In the second mode it opens PolicyChangeActivity for the policy and the change, because
     * edits were already posted to the server. In the first mode it returns the latest change
     * request, as set by postPolicyChangeRequest from the server reply, as JSON to the caller.
     */
    @Override
    public void onContinueClick() {
        if (startedFromPolicy) {
            setResult(RESULT_OK);
            finish();
            startActivity(PolicyChangeActivity.newIntent(this, policy.getId(), change));
        } else {
            Intent intent = new Intent();
            intent.putExtra(POLICY_CHANGE_REQUEST, new Gson().toJson(policyChangeRequest));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Every edit the adapter reports becomes a server round trip right away. The adapter's policy
     * replaces the local one before it is posted.
     */
    @Override
    public void onPolicyChange(GwtXmlParPolicy p) {
        policy = p;
        postPolicyChangeRequest();
    }

    /**
     * The positive button has no listener, so it only closes the dialog and keeps the user on this
     * screen. In the second mode, leaving restores the snapshot on the server before finishing. In
     * the first mode it finishes without setting a result, so the caller keeps the request it had.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.change_not_finished)
                .setMessage(R.string.leave_change_question)
                .setPositiveButton(R.string.cont, null)
                .setNegativeButton(R.string.leave, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (startedFromPolicy) {
                            rejectChange();
                        } else {
                            finish();
                        }
                    }
                })
                .show();
    }

    /**
     * The toolbar's up button goes through the same leave dialog as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * Loads the server's change request for this change and snapshots it before any local change.
     * The risk is then looked up in the policy from the intent, not in the loaded request.
     * postPolicyChangeRequest puts that policy into the request. Posting happens only when the
     * risk was inactive, so opening an already active risk sends nothing.
     */
    void getPolicyChangeRequest() {
        progress.setVisibility(View.VISIBLE);
        Call<GwtXmlParPolicyChangeRequest> call = Api.getService(this).getPolicyChangeRequest(Prefs.getRestUid(this), change.getBtObjId());
        call.enqueue(new Callback<GwtXmlParPolicyChangeRequest>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicyChangeRequest> call, Response<GwtXmlParPolicyChangeRequest> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    policyChangeRequest = response.body();
                    savedPolicyChangeRequest = new Gson().toJson(policyChangeRequest);
                    // Set the risk ACTIVE if it is not
                    GwtXmlParInsuranceRisk risk = policy.getRiskById(riskId);
                    if (!risk.getActive()) {
                        risk.setActive(true);
                        postPolicyChangeRequest();
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicyChangeRequest> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Posts the snapshot back to undo every edit made here. It finishes whether the post succeeds
     * or fails, so a failed undo is not reported to the user.
     */
    private void rejectChange() {
        progress.setVisibility(View.VISIBLE);
        policyChangeRequest = new Gson().fromJson(savedPolicyChangeRequest, GwtXmlParPolicyChangeRequest.class);
        Call<GwtXmlParPolicyChangeRequest> call = Api.getService(AddRiskActivity.this).postPolicyChangeRequest(Prefs.getRestUid(AddRiskActivity.this), change.getBtObjId(), policyChangeRequest);
        call.enqueue(new Callback<GwtXmlParPolicyChangeRequest>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicyChangeRequest> call, Response<GwtXmlParPolicyChangeRequest> response) {
                progress.setVisibility(View.GONE);
                finish();
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicyChangeRequest> call, Throwable t) {
                progress.setVisibility(View.GONE);
                finish();
            }
        });
    }

    /**
     * Brings the policy into a consistent state and posts it. HP and VA variants are kept in step.
     * When the edited risk is active, its inactive required risks are switched on. When it is
     * inactive, any risk that requires it is switched off. The server's reply then replaces the
     * request and the policy, and the new policy is pushed to the adapter. On an error a dialog is
     * shown and the local edits stay in place.
     */
    private void postPolicyChangeRequest() {
        if (riskId.startsWith("HP")) {
            GwtXmlParInsuranceRisk va = policy.getRiskIdStartsWith("VA");
            GwtXmlParInsuranceRisk hp = policy.getRiskIdStartsWith("HP");
            // Both an HP risk and a VA risk must exist in the policy. String.replace swaps every
            // "HP" in the variant, so "HP2" becomes "VA2". The VA branch below does the reverse.
            va.setVariant(hp.getVariant().replace("HP", "VA"));
        }
        if (riskId.startsWith("VA")) {
            GwtXmlParInsuranceRisk va = policy.getRiskIdStartsWith("VA");
            GwtXmlParInsuranceRisk hp = policy.getRiskIdStartsWith("HP");
            hp.setVariant(va.getVariant().replace("VA", "HP"));
        }
        // For some risks set required risks as ACTIVE
        GwtXmlParInsuranceRisk activeRisk = policy.getRiskById(riskId);
        // Activating a required risk also turns on the adapter's required-risk hint and keeps
        // showRequiredRisk set for later rebuilds.
        if (activeRisk.getRequiredRisks() != null && activeRisk.getRequiredRisks().size() > 0 && activeRisk.getActive()) {
            for (String id : activeRisk.getRequiredRisks()) {
                GwtXmlParInsuranceRisk r = policy.getRiskById(id);
                if (r != null && !r.getActive()) {
                    r.setActive(true);
                    showRequiredRisk = true;
                    if (recycler.getAdapter() != null) {
                        ((AddRiskAdapter) recycler.getAdapter()).setShowRequiredRisk(true);
                    }
                }
            }
        }
        // This goes one level deep only. For example, if risk X is switched off and risk Y lists X
        // as required, Y is switched off. A risk that in turn requires Y is not touched.
        if (!activeRisk.getActive()) {
            for (GwtXmlParInsuranceRisk r : policy.getRisks()) {
                if (r.getRequiredRisks() != null) {
                    for (String id : r.getRequiredRisks()) {
                        if (id.equals(riskId)) {
                            r.setActive(false);
                        }
                    }
                }
            }
        }
        progress.setVisibility(View.VISIBLE);
        // This is null when the change request has not loaded yet, has failed to load, or came
        // back with an empty body. A fresh request then carries only the policy.
        if (policyChangeRequest == null) {
            policyChangeRequest = new GwtXmlParPolicyChangeRequest();
        }
        policyChangeRequest.setPolicy(policy);
        Call<GwtXmlParPolicyChangeRequest> call = Api.getService(this).postPolicyChangeRequest(Prefs.getRestUid(this), change.getBtObjId(), policyChangeRequest);
        call.enqueue(new Callback<GwtXmlParPolicyChangeRequest>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicyChangeRequest> call, Response<GwtXmlParPolicyChangeRequest> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // An empty successful body sets the request to null, so the next post starts
                    // from a new request.
                    policyChangeRequest = response.body();
                    if (policyChangeRequest != null) {
                        policy = policyChangeRequest.getPolicy();
                        if (recycler.getAdapter() != null) {
                            ((AddRiskAdapter) recycler.getAdapter()).setPolicy(policy);
                        }
                    }
                } else {
                    UIUtils.showError(AddRiskActivity.this, R.string.error, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicyChangeRequest> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(AddRiskActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    /**
     * Returns true for every operator type except "S", null included.
     */
    private boolean operatorJePojistnik() {
        return !"S".equals(Prefs.getOperatorType(this));
    }

    /**
     * Operators for whom operatorJePojistnik returns true go straight to CEKA_NA_SCHVALENI. For
     * the others the state depends on whether the adapter reports that the client confirms.
     */
    private void setState() {
        if (operatorJePojistnik()) {
            setCekaNaSchvaleni();
        } else {
            if (recycler.getAdapter() != null) {
                if (((PolicyChangeAdapter)recycler.getAdapter()).isClientConfirms()) {
                    setCekaNaSchvaleni();
                } else {
                    setPripravNavrhZmeny();
                }
            }
        }
    }


    /**
     * Sets the change state to PRIPRAV_NAVRH_ZMENY. On success it finishes and opens
     * PolicyConfirmActivity. A network failure only hides the progress view.
     */
    private void setPripravNavrhZmeny() {
        progress.setVisibility(View.VISIBLE);
        Call<ResponseBody> call = Api.getService(this).putPolicyChangeState(Prefs.getRestUid(this), change.getBtObjId(), "PRIPRAV_NAVRH_ZMENY");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    setResult(RESULT_OK);
                    finish();
                    startActivity(PolicyConfirmActivity.newIntent(AddRiskActivity.this, policy.getId(), change, true));
                } else {
                    UIUtils.showError(AddRiskActivity.this, R.string.error_response, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same flow as setPripravNavrhZmeny, but it sets the state to CEKA_NA_SCHVALENI.
     */
    private void setCekaNaSchvaleni() {
        progress.setVisibility(View.VISIBLE);
        Call<ResponseBody> call = Api.getService(this).putPolicyChangeState(Prefs.getRestUid(this), change.getBtObjId(), "CEKA_NA_SCHVALENI");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    setResult(RESULT_OK);
                    finish();
                    startActivity(PolicyConfirmActivity.newIntent(AddRiskActivity.this, policy.getId(), change, true));
                } else {
                    UIUtils.showError(AddRiskActivity.this, R.string.error_response, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * No request code is handled here; every result goes only to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}

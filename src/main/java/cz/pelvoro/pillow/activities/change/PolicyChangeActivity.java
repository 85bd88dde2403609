/*
 * Runs the screen where the user edits a pending policy change, shows the premium before and
 * after, and submits the change for confirmation. On start it loads the change request from the
 * server. If the request carries no policy, it fetches the policy separately. fillRequest then
 * builds the PolicyChangeAdapter and init loads the codelists into it. The fields change,
 * oldPolicy, changedPolicy and policyChangeRequest are shared by all callbacks, and every edit
 * posts changedPolicy back inside the request and replaces both from the server's answer. Each
 * codelist callback stores its data only once the adapter exists, so fillRequest must run before
 * init.
 */
package cz.pelvoro.pillow.activities.change;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.adapters.change.PolicyChangeAdapter;
import cz.pelvoro.pillow.components.documents.DocumentsView;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.models.account.GwtXmlBankAccount;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.models.car.ResponseCode;
import cz.pelvoro.pillow.models.car.ResponseError;
import cz.pelvoro.pillow.models.change.GwtXmlParPolicyChange;
import cz.pelvoro.pillow.models.change.GwtXmlParPolicyChangeRequest;
import cz.pelvoro.pillow.models.change.GwtXmlParPolicyParticipationList;
import cz.pelvoro.pillow.models.docs.GwtXmlDocument;
import cz.pelvoro.pillow.models.docs.GwtXmlDocumentList;
import cz.pelvoro.pillow.models.login.GwtXmlCodelistEntry;
import cz.pelvoro.pillow.models.login.GwtXmlOperator;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParAp1Vehicle;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParInsuranceRisk;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicy;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the adapter's listener, so row taps arrive through onRiskClick, onValueClick and
 * onAddDocument. Each sub-screen reports back through onActivityResult under one of the request
 * codes below.
 */
public class PolicyChangeActivity extends LoginBaseActivity implements PolicyChangeAdapter.PolicyChangeListener {

    /**
     * Request codes tell onActivityResult which sub-screen returned. Every result is also handed
     * to documentsView before these codes are checked.
     */
    private static final int REQUEST_ADD_RISK = 100;
    private static final int REQUEST_GARAGED = 101;
    private static final int REQUEST_SERVICE = 102;
    private static final int REQUEST_PARTICIPATION = 103;
    private static final int REQUEST_VEHICLE_USE = 104;
    private static final int REQUEST_FREQUENCY = 105;
    private static final int REQUEST_PAYMENT_METHOD = 106;
    private static final int REQUEST_CONFIRM = 107;
    private static final int REQUEST_VLASTNIK = 108;
    private static final int REQUEST_PROVOZOVATEL = 109;
    private static final int REQUEST_PARTICIPATION_LIST = 110;

    /**
     * Intent extra keys. The change travels as a Gson JSON string, not as a Parcelable.
     */
    private static final String POLICY_CHANGE = "policy_change";
    private static final String POLICY_ID = "policy_id";

    /**
     * Deserialized from the intent in onCreate. Its BtObjId identifies the change in every server
     * call this screen makes.
     */
    private GwtXmlParPolicyChange change;
    /**
     * The cached policy as it was before the change. It supplies the "before" price, is compared
     * with changedPolicy to decide whether Continue is shown, and its product code picks the AP1
     * or AP2 codelist endpoints.
     */
    private PolicyCacheEntry oldPolicy;
    /**
     * The edited policy. It is null until the request or the fallback policy load succeeds, and it
     * is replaced by the server's copy after every successful post.
     */
    private GwtXmlParPolicy changedPolicy;
    @BindView(R.id.policy_change_recycler) RecyclerView recycler;
    @BindView(R.id.policy_change_price_before) TextView textBefore;
    @BindView(R.id.policy_change_price_after) TextView textAfter;
    @BindView(R.id.policy_change_date) TextView textDate;
    @BindView(R.id.policy_change_date_layout) LinearLayout layoutDate;
    @BindView(R.id.policy_change_continue) Button buttonContinue;
    @BindView(R.id.photo_bottom_sheet) LinearLayout layoutSheetPhoto;
    /**
     * Behaviour of the photo bottom sheet. Taps on the photo rows expand it, and onResume and the
     * sheet buttons hide it.
     */
    private BottomSheetBehavior sheetPhoto;
    @BindView(R.id.progress) RelativeLayout progress;
    /**
     * Takes or picks garage photos. Its results arrive through onActivityResult and end up in the
     * adapter via the AddListener set in onCreate.
     */
    private DocumentsView documentsView;

    /**
     * Server-side change request. postPolicyChangeRequest writes changedPolicy into it before
     * posting, and the answer replaces it.
     */
    private GwtXmlParPolicyChangeRequest policyChangeRequest;
    /**
     * The codelist fields below are set only by their load callbacks and only while the adapter
     * exists, so any of them may still be null when onRiskClick passes them on.
     */
    private GwtXmlCodelistEntries riskIcons;
    private GwtXmlCodelistEntries riskDescriptions;
    private GwtXmlCodelistEntries AP1Variants;
    private GwtXmlCodelistEntries participations;
    private GwtXmlCodelistEntries carUse;
    private GwtXmlOperator operator;
    private GwtXmlCodelistEntries limitsPR;
    private GwtXmlCodelistEntries limitsZA;
    private GwtXmlCodelistEntries asist;
    private GwtXmlCodelistEntries nas;
    /**
     * JSON snapshot taken each time getPolicyChangeRequest succeeds, including the reload after
     * the participation chain. rejectChange posts this snapshot back.
     */
    private String savedPolicyChangeRequestJson;
    /**
     * Comes either from the server (getParticipationList) or from ParticipationActivity's result.
     * It is passed to ParticipationActivity when that screen is opened.
     */
    private GwtXmlParPolicyParticipationList participationList = null;

    /**
     * Builds the launch intent. policyId is the key looked up in PolicyCacheList, and change is
     * serialized with Gson so onCreate can rebuild it.
     */
    public static Intent newIntent(Context context, String policyId, GwtXmlParPolicyChange change) {
        Intent intent = new Intent(context, PolicyChangeActivity.class);
        intent.putExtra(POLICY_ID, policyId);
        intent.putExtra(POLICY_CHANGE, new Gson().toJson(change));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_change);
        // Views must be bound before the try block below reads them.
        ButterKnife.bind(this);
        change = new Gson().fromJson(getIntent().getStringExtra(POLICY_CHANGE), GwtXmlParPolicyChange.class);
        String policyId = getIntent().getStringExtra(POLICY_ID);
        // If the policy cache is not initialized the screen finishes. finish() does not return, so
        // the sheet and DocumentsView setup after the catch still runs.
        try {
            oldPolicy = PolicyCacheList.getInstance().get(policyId);
            recycler.setLayoutManager(new LinearLayoutManager(this));
            String currency = oldPolicy.getParPolicy().getCurrency();
            // Premium text and lowercased frequency text joined by one space. fillRequest builds
            // the "after" text the same way from changedPolicy.
            String textPrice = oldPolicy.getParPolicy().getTermPremiumText(this, currency) + " " + oldPolicy.getParPolicy().getFrequencyText(this).toLowerCase();
            textBefore.setText(textPrice);
            // Starts the load chain that creates the adapter and then the codelists.
            getPolicyChangeRequest(policyId);

        } catch (NotInitializedException e) {
            finish();
        }

        sheetPhoto = BottomSheetBehavior.from(layoutSheetPhoto);
        documentsView = new DocumentsView(this);
        // Shows progress while a photo is uploaded. The thumbnail is added to the adapter only if
        // the adapter already exists; otherwise it is not shown.
        documentsView.setAddListener(new DocumentsView.AddListener() {
            @Override public void beforeAdd() {
                progress.setVisibility(View.VISIBLE);
            }

            @Override public void afterAdd(GwtXmlDocument document, String thumbnail) {
                progress.setVisibility(View.GONE);
                if (recycler.getAdapter() != null) {
                    ((PolicyChangeAdapter) recycler.getAdapter()).addGaragePhoto(thumbnail, document);
                }
            }

            @Override public void onFail() {
                progress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the photo sheet every time the screen returns to the foreground, for example after
        // the camera or picker.
        sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Loads the participation list for this change. The list is kept even when the adapter is
     * missing, but it reaches the adapter only if the adapter exists. Failures are ignored.
     */
    void getParticipationList() {
        Api.getService(this).getParticipations(Prefs.getRestUid(this), change.getBtObjId()).enqueue(new Callback<GwtXmlParPolicyParticipationList>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicyParticipationList> call, Response<GwtXmlParPolicyParticipationList> response) {
                if (response.isSuccessful()) {
                    participationList = response.body();
                    if (participationList != null && recycler.getAdapter() != null) {
                        ((PolicyChangeAdapter) recycler.getAdapter()).setParticipationList(participationList);
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicyParticipationList> call, Throwable t) {
            }
        });
    }

    /**
     * Loads the change request and starts the chain: fallback getPolicy or fillRequest, then init.
     * It is also called again after the participation values are sent. An unsuccessful response
     * only hides the progress.
     */
    void getPolicyChangeRequest(String policyId) {
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).getPolicyChangeRequest(Prefs.getRestUid(this), change.getBtObjId()).enqueue(new Callback<GwtXmlParPolicyChangeRequest>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicyChangeRequest> call, Response<GwtXmlParPolicyChangeRequest> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    policyChangeRequest = response.body();
                    // Snapshot taken before any edit on this screen is posted, so rejectChange can
                    // send the request back in this form.
                    savedPolicyChangeRequestJson = new Gson().toJson(policyChangeRequest);
                    changedPolicy = policyChangeRequest.getPolicy();
                    // Continue is shown only if an effect date exists, a policy was returned, and
                    // that policy is not equal (by equals) to the cached one.
                    boolean showContinue = policyChangeRequest.getChangeEffectDate() != null && changedPolicy != null && !changedPolicy.equals(oldPolicy.getParPolicy());
                    buttonContinue.setVisibility(showContinue ? View.VISIBLE : View.GONE);
                    // A request without a policy is completed by getPolicy, which then calls
                    // fillRequest and init itself.
                    if (changedPolicy == null) {
                        getPolicy(policyId);
                    } else {
                        fillRequest();
                        init();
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
     * Refreshes the "after" price and effect date. On the first call it creates the adapter; later
     * calls only hand it the new policy. init depends on this having run, because codelist
     * callbacks drop data while the adapter is null.
     */
    private void fillRequest() {
        String textPrice;
        String currency = changedPolicy.getCurrency();
        textPrice = changedPolicy.getTermPremiumText(this, currency) + " " + changedPolicy.getFrequencyText(this).toLowerCase();
        textAfter.setText(textPrice);
        String changeDateText = policyChangeRequest.getChangeEffectDateText();
        // TextUtils.isEmpty treats null as empty, so a missing date text hides the whole date row.
        layoutDate.setVisibility(TextUtils.isEmpty(changeDateText) ? View.GONE : View.VISIBLE);
        textDate.setText(changeDateText);
        if (recycler.getAdapter() == null) {
            // The adapter receives the result of operatorJePojistnik() once, at creation.
            recycler.setAdapter(new PolicyChangeAdapter(changedPolicy, oldPolicy, operatorJePojistnik(), this));
        } else {
            ((PolicyChangeAdapter) recycler.getAdapter()).setPolicy(changedPolicy);
        }
    }

    /**
     * Fires all loads at once. They complete in any order, and each callback pushes only its own
     * data into the adapter. carUse is stored but not given to the adapter.
     */
    private void init() {
        getRiskIcons();
        getRiskDescriptions();
        getAP1Variants();
        getParticipations();
        getCarUse();
        getOperator();
        getLimitsPR();
        getLimitsZA();
        getAsist();
        getNas();
        getParty();
        getParticipationList();
    }

    /**
     * Loads the party whose id is stored in Prefs, not one taken from the policy, and passes it to
     * the adapter if the adapter exists.
     */
    private void getParty() {
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).getParty(Prefs.getRestUid(this), Prefs.getPartyObjId(this))
                .enqueue(new Callback<GwtXmlParParty>() {
                    @Override
                    public void onResponse(Call<GwtXmlParParty> call, Response<GwtXmlParParty> response) {
                        progress.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            if (recycler.getAdapter() != null) {
                                GwtXmlParParty party = response.body();
                                ((PolicyChangeAdapter) recycler.getAdapter()).setParty(party);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<GwtXmlParParty> call, Throwable t) {
                        progress.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Returns true for any operator type other than "S", including a missing one, since
     * "S".equals(null) is false.
     */
    private boolean operatorJePojistnik() {
        return !"S".equals(Prefs.getOperatorType(this));
    }

    /**
     * Fallback when the change request carries no policy. The loaded policy becomes changedPolicy
     * and is put into the request before the adapter and codelists are set up.
     */
    private void getPolicy(String policyId) {
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).getPolicy(Prefs.getRestUid(this), policyId).enqueue(new Callback<GwtXmlParPolicy>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicy> call, Response<GwtXmlParPolicy> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    changedPolicy = response.body();
                    // The risk screen reads the policy from the request.
                    policyChangeRequest.setPolicy(changedPolicy);
                    fillRequest();
                    init();
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicy> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Product code "AP2" selects the AP2 endpoint. Any other code, including null, uses the AP1
     * endpoint. The same choice is made in getNas, getAsist, getLimitsPR, getAP1Variants and
     * getParticipations.
     */
    private void getLimitsZA() {
        Call<GwtXmlCodelistEntries> callLimitsZa;
        if ("AP2".equals(oldPolicy.getProductCode())) {
            callLimitsZa = Api.getService(this).getAP2LimitsZA(Prefs.getRestUid(this));
        } else {
            callLimitsZa = Api.getService(this).getAP1LimitsZA(Prefs.getRestUid(this));
        }
        callLimitsZa.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                if (response.isSuccessful()) {
                    if (recycler.getAdapter() != null) {
                        // The field is written only when the adapter exists, so a response that
                        // arrives without an adapter is dropped entirely.
                        limitsZA = response.body();
                        ((PolicyChangeAdapter) recycler.getAdapter()).setLimitsZA(limitsZA);
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {

            }
        });
    }

    /**
     * Loads the nas codelist for the policy's product. It is kept in nas for AddRiskActivity and
     * given to the adapter.
     */
    private void getNas() {
        Call<GwtXmlCodelistEntries> callNas;
        if ("AP2".equals(oldPolicy.getProductCode())) {
            callNas = Api.getService(this).getAP2Nas(Prefs.getRestUid(this));
        } else {
            callNas = Api.getService(this).getAP1Nas(Prefs.getRestUid(this));
        }
        callNas.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                if (response.isSuccessful()) {
                    if (recycler.getAdapter() != null) {
                        nas = response.body();
                        ((PolicyChangeAdapter) recycler.getAdapter()).setNas(nas);
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {

            }
        });
    }

    /**
     * Loads the asist codelist for the policy's product. Failures leave asist null, and
     * onRiskClick still passes that null on.
     */
    private void getAsist() {
        Call<GwtXmlCodelistEntries> callAsist;
        if ("AP2".equals(oldPolicy.getProductCode())) {
            callAsist = Api.getService(this).getAP2Asist(Prefs.getRestUid(this));
        } else {
            callAsist = Api.getService(this).getAP1Asist(Prefs.getRestUid(this));
        }
        callAsist.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                if (response.isSuccessful()) {
                    if (recycler.getAdapter() != null) {
                        asist = response.body();
                        ((PolicyChangeAdapter) recycler.getAdapter()).setAsist(asist);
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {

            }
        });
    }

    /**
     * Loads the PR limits codelist for the policy's product, for the adapter and for
     * AddRiskActivity.
     */
    private void getLimitsPR() {
        Call<GwtXmlCodelistEntries> callLimitsPR;
        if ("AP2".equals(oldPolicy.getProductCode())) {
            callLimitsPR = Api.getService(this).getAP2LimitsPR(Prefs.getRestUid(this));
        } else {
            callLimitsPR = Api.getService(this).getAP1LimitsPR(Prefs.getRestUid(this));
        }
        callLimitsPR.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                if (response.isSuccessful()) {
                    if (recycler.getAdapter() != null) {
                        limitsPR = response.body();
                        ((PolicyChangeAdapter) recycler.getAdapter()).setLimitsPR(limitsPR);
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {

            }
        });
    }

    /**
     * Loads the operator for the current session and hands it to the adapter. It does not depend
     * on the product code.
     */
    private void getOperator() {
        Call<GwtXmlOperator> call = Api.getService(this).getOperator(Prefs.getRestUid(this));
        call.enqueue(new Callback<GwtXmlOperator>() {
            @Override
            public void onResponse(Call<GwtXmlOperator> call, Response<GwtXmlOperator> response) {
                if (response.isSuccessful()) {
                    if (recycler.getAdapter() != null) {
                        operator = response.body();
                        ((PolicyChangeAdapter) recycler.getAdapter()).setOperator(operator);
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlOperator> call, Throwable t) {

            }
        });
    }

    /**
     * Opens the risk editor with the whole request and every codelist loaded so far. Its result
     * returns under REQUEST_ADD_RISK.
     */
    @Override
    public void onRiskClick(GwtXmlParInsuranceRisk risk) {
        Intent intent = AddRiskActivity.newIntent(this, policyChangeRequest, change, risk.getId(), riskDescriptions, riskIcons, AP1Variants, limitsZA, limitsPR, nas, asist, participations);
        startActivityForResult(intent, REQUEST_ADD_RISK);
    }

    /**
     * Rows with a fixed set of choices (garaged, repair place, car use, frequency) fill title,
     * variants and selected for VariantsActivity. The other rows start their own screen directly
     * and leave title null. Any value not handled here does nothing.
     */
    @Override
    public void onValueClick(int value) {
        ArrayList<String> variants = new ArrayList<>();
        String title = null;
        int selected = 0;
        int requestCode = 0;
        // value identifies the clicked row of the adapter
        switch (value) {
            case 5: // garaged
                title = getString(R.string.parking_in_garage);
                variants.add(getString(R.string.no));
                variants.add(getString(R.string.yes));
                // Index 0 means no and 1 means yes. onActivityResult reads the answer back as
                // variant == 1.
                selected = changedPolicy.getVehicle().getGaraged() ? 1 : 0;
                requestCode = REQUEST_GARAGED;
                break;
            case 4: // place of repair
                title = getString(R.string.place_of_repair);
                // AP1 offers three repair options and checks the flags in order. Example:
                // contractual service true gives index 0 even if the authorized flag is also true;
                // both flags false give index 2. Other products offer two options.
                if ("AP1".equals(oldPolicy.getProductCode())) {
                    variants.add(getString(R.string.smluvni_neznackove));
                    variants.add(getString(R.string.smluvni_autorizovane_smluvni_neznackove));
                    variants.add(getString(R.string.vsechny_autorizovane_smluvni_neznackove));
                    if (Boolean.TRUE.equals(changedPolicy.getVehicle().getContractualService())) {
                        selected = 0;
                    } else if (Boolean.TRUE.equals(changedPolicy.getVehicle().getContractualAuthorizedService())) {
                        selected = 1;
                    } else {
                        selected = 2;
                    }
                } else {
                    variants.add(getString(R.string.pouze_smluvni_opravny));
                    variants.add(getString(R.string.autorizovane_a_smluvni_opravny));
                    selected = changedPolicy.getVehicle().getContractualService() ? 0 : 1;
                }
                requestCode = REQUEST_SERVICE;
                break;
            case 3: // participation
                // Opens the participation screen with the current list. Its result is handled
                // under REQUEST_PARTICIPATION_LIST.
                startActivityForResult(ParticipationActivity.newIntent(this, changedPolicy, participationList), REQUEST_PARTICIPATION_LIST);
                break;
            case 6: // car use
                // carUse stays null until getCarUse succeeds, so taps before then are ignored.
                if (carUse == null) {
                    break;
                }
                title = getString(R.string.car_use);
                // Variants follow the order of carUse.getEntry(), which onActivityResult uses to
                // map the chosen index back to an id. If no entry matches the vehicle's use,
                // selected stays 0.
                int i = 0;
                for (GwtXmlCodelistEntry entry : carUse.getEntry()) {
                    String id = entry.getId();
                    variants.add(GwtXmlParAp1Vehicle.getVehicleUseText(this, id, carUse));
                    if (id.equals(changedPolicy.getVehicle().getVehicleUse())) {
                        selected = i;
                    }
                    i++;
                }
                requestCode = REQUEST_VEHICLE_USE;
                break;
            case 8: // payment frequency
                title = getString(R.string.payment_frequency);
                variants.add(getString(R.string.monthly));
                variants.add(getString(R.string.quarterly));
                variants.add(getString(R.string.semi_annually));
                variants.add(getString(R.string.annually));
                // Maps payments per year to a list index. Example: "2" gives 2 (semi-annually) and
                // "1" gives 3. Any unlisted value shows monthly.
                switch (changedPolicy.getFrequency()) {
                    case "12":
                    default:
                        selected = 0;
                        break;
                    case "4":
                        selected = 1;
                        break;
                    case "2":
                        selected = 2;
                        break;
                    case "1":
                        selected = 3;
                        break;
                }
                requestCode = REQUEST_FREQUENCY;
                break;
            case 7: // payment method
                // The bank account comes from the party with role "4". If no such party exists,
                // PaymentActivity gets a null account.
                GwtXmlParParty party = changedPolicy.getPartyByRole("4");
                GwtXmlBankAccount account = null;
                if (party != null) {
                    account = party.getBankAccount();
                }
                startActivityForResult(PaymentActivity.newIntent(this, changedPolicy.getPaymentMethod(), account), REQUEST_PAYMENT_METHOD);
                break;
            case 11: // owner
                startActivityForResult(RoleActivity.newIntent(this, changedPolicy.getId(), change,"6", changedPolicy), REQUEST_VLASTNIK);
                break;
            case 10: // operator of the vehicle
                startActivityForResult(RoleActivity.newIntent(this, changedPolicy.getId(), change,"7", changedPolicy), REQUEST_PROVOZOVATEL);
                break;
        }

        // Set only for the choice rows above. The chosen index returns as "selected" under
        // requestCode.
        if (title != null) {
            startActivityForResult(VariantsActivity.newIntent(this, title, variants, selected), requestCode);
        }
    }

    /**
     * Every result goes to documentsView first. Then the branches run in order: confirmation,
     * participation list, role screens, risk editor, and finally a generic branch for the
     * remaining OK results that carry data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (documentsView != null) {
            documentsView.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_CONFIRM && resultCode == RESULT_OK) {
            // Passes the confirmation screen's OK on to the caller and closes this screen.
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == REQUEST_PARTICIPATION_LIST && resultCode == RESULT_OK && data != null) {
            // The new list is shown in the adapter and then sent to the server item by item by
            // setParticipationList. It is not sent through postPolicyChangeRequest.
            participationList = new Gson().fromJson(data.getStringExtra("participation_list"), GwtXmlParPolicyParticipationList.class);

            if (participationList != null) {
                if (recycler.getAdapter() != null) {
                    ((PolicyChangeAdapter) recycler.getAdapter()).setParticipationList(participationList);
                }

                setParticipationList();
            }
        } else if ((requestCode == REQUEST_VLASTNIK || requestCode == REQUEST_PROVOZOVATEL) && resultCode == RESULT_OK && data != null) {
            GwtXmlParPolicyChangeRequest req = new Gson().fromJson(data.getStringExtra("change_request"), GwtXmlParPolicyChangeRequest.class);
            policyChangeRequest = req;
            if (policyChangeRequest != null) {
                changedPolicy = policyChangeRequest.getPolicy();
                fillRequest();
                boolean showContinue = policyChangeRequest.getChangeEffectDate() != null && !changedPolicy.equals(oldPolicy.getParPolicy());
                buttonContinue.setVisibility(showContinue ? View.VISIBLE : View.GONE);
            }
        } else if (resultCode == RESULT_OK && data != null && requestCode == REQUEST_ADD_RISK) {
            // The risk editor returns the request under "policy_change_request". After refreshing
            // the screen, the participation list is reloaded from the server.
            GwtXmlParPolicyChangeRequest req = new Gson().fromJson(data.getStringExtra("policy_change_request"), GwtXmlParPolicyChangeRequest.class);
            policyChangeRequest = req;
            if (policyChangeRequest != null) {
                changedPolicy = policyChangeRequest.getPolicy();
                fillRequest();
                boolean showContinue = policyChangeRequest.getChangeEffectDate() != null && !changedPolicy.equals(oldPolicy.getParPolicy());
                buttonContinue.setVisibility(showContinue ? View.VISIBLE : View.GONE);
                getParticipationList();
            }
        } else if (resultCode == RESULT_OK && data != null) {
            int variant;
            switch (requestCode) {
                case REQUEST_PARTICIPATION:
                    changedPolicy = new Gson().fromJson(data.getStringExtra("policy"), GwtXmlParPolicy.class);
                    break;
                case REQUEST_GARAGED:
                    variant = data.getIntExtra("selected", 0);
                    // Matches the no/yes order built in onValueClick.
                    changedPolicy.getVehicle().setGaraged(variant == 1);
                    break;
                case REQUEST_SERVICE:
                    variant = data.getIntExtra("selected", 0);
                    if ("AP1".equals(oldPolicy.getProductCode())) {
                        // AP1 maps index 0 to contractual only, 1 to authorized, and 2 to both
                        // flags false. Other products always clear the authorized flag.
                        changedPolicy.getVehicle().setContractualService(variant == 0);
                        changedPolicy.getVehicle().setContractualAuthorizedService(variant == 1);
                    } else {
                        changedPolicy.getVehicle().setContractualService(variant == 0);
                        changedPolicy.getVehicle().setContractualAuthorizedService(false);
                    }
                    break;
                case REQUEST_VEHICLE_USE:
                    if (carUse == null) {
                        break;
                    }
                    variant = data.getIntExtra("selected", 0);
                    // The index is taken in the same order as the list built from carUse in
                    // onValueClick.
                    String id = carUse.getEntry().get(variant).getId();
                    changedPolicy.getVehicle().setVehicleUse(id);
                    break;
                case REQUEST_FREQUENCY:
                    variant = data.getIntExtra("selected", 0);
                    String frequency = null;
                    // Inverse of the mapping in onValueClick. Example: index 1 gives "4". An index
                    // outside 0 to 3 sets the frequency to null.
                    switch (variant) {
                        case 0:
                            frequency = "12";
                            break;
                        case 1:
                            frequency = "4";
                            break;
                        case 2:
                            frequency = "2";
                            break;
                        case 3:
                            frequency = "1";
                            break;
                    }
                    changedPolicy.setFrequency(frequency);
                    break;
                case REQUEST_PAYMENT_METHOD:
                    String paymentMethod = data.getStringExtra("payment_method");
                    GwtXmlBankAccount bankAccount = new Gson().fromJson(data.getStringExtra("bank_account"), GwtXmlBankAccount.class);
                    // The payment method is always stored. The account is stored only when both
                    // the role "4" party and a returned account exist.
                    changedPolicy.setPaymentMethod(paymentMethod);
                    GwtXmlParParty party = changedPolicy.getPartyByRole("4");
                    if (party != null && bankAccount != null) {
                        party.setBankAccount(bankAccount);
                    }
                    break;
            }
            if (recycler.getAdapter() != null) {
                ((PolicyChangeAdapter) recycler.getAdapter()).setPolicy(changedPolicy);
            }

            postPolicyChangeRequest();
        }
    }

    /**
     * Starts the upload chain at the first item, and only when the list has at least one item.
     */
    private void setParticipationList() {
        if (participationList != null && participationList.getItems() != null && participationList.getItems().size() > 0) {
            int index = 0;
            setParticipationValue(index);
        }
    }

    /**
     * Sends one item's current participation value, then recurses to the next. Example: with three
     * items, indexes 0, 1 and 2 are sent, then the change request is reloaded. An HTTP error stops
     * the chain and reloads right away. A network failure only hides the progress, and the
     * remaining items are not sent.
     */
    private void setParticipationValue(int index) {
        int id = participationList.getItems().get(index).getId();
        int partValueId = participationList.getItems().get(index).getCurrentParticipationValue().getId();

        progress.setVisibility(View.VISIBLE);
        Api.getService(this).setParticipationValue(Prefs.getRestUid(this), change.getBtObjId(), id, partValueId).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                if (response.isSuccessful()) {
                    if (index + 1 < participationList.getItems().size()) {
                        setParticipationValue(index + 1);
                    } else {
                        String policyId = getIntent().getStringExtra(POLICY_ID);
                        // The reload refreshes the snapshot, the adapter and every codelist
                        // through fillRequest and init.
                        getPolicyChangeRequest(policyId);
                    }
                } else {
                    progress.setVisibility(View.GONE);
                    String policyId = getIntent().getStringExtra(POLICY_ID);
                    getPolicyChangeRequest(policyId);
                }
            }

            @Override
            public void onFailure(Call<ResponseCode> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The request must carry the latest changedPolicy before posting. On success the server's
     * request and policy replace the local ones.
     */
    private void postPolicyChangeRequest() {
        progress.setVisibility(View.VISIBLE);
        policyChangeRequest.setPolicy(changedPolicy);
        Api.getService(this).postPolicyChangeRequest(Prefs.getRestUid(this), change.getBtObjId(), policyChangeRequest).enqueue(new Callback<GwtXmlParPolicyChangeRequest>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicyChangeRequest> call, Response<GwtXmlParPolicyChangeRequest> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    policyChangeRequest = response.body();
                    if (policyChangeRequest != null) {
                        changedPolicy = policyChangeRequest.getPolicy();
                        fillRequest();
                        boolean showContinue = policyChangeRequest.getChangeEffectDate() != null && !changedPolicy.equals(oldPolicy.getParPolicy());
                        buttonContinue.setVisibility(showContinue ? View.VISIBLE : View.GONE);
                    }
                } else {
                    try {
                        // Error bodies are parsed as ResponseError to show the server's message.
                        // If reading or parsing throws, a generic response error is shown instead.
                        ResponseError error = new Gson().fromJson(response.errorBody().string(), ResponseError.class);
                        UIUtils.showError(PolicyChangeActivity.this, R.string.error, error.getMsgText());
                    } catch (Exception e) {
                        UIUtils.showError(PolicyChangeActivity.this, R.string.error, R.string.error_response);
                    }

                }
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicyChangeRequest> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(PolicyChangeActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    /**
     * Loads risk icons for the adapter and for AddRiskActivity.
     */
    private void getRiskIcons() {
        Call<GwtXmlCodelistEntries> call = Api.getService(this).getRisks(Prefs.getRestUid(this));
        call.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                if (response.isSuccessful()) {
                    if (recycler.getAdapter() != null) {
                        riskIcons = response.body();
                        ((PolicyChangeAdapter) recycler.getAdapter()).setRiskIcons(riskIcons);
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {

            }
        });
    }

    /**
     * Loads risk descriptions. They are stored only once the adapter exists.
     */
    private void getRiskDescriptions() {
        Call<GwtXmlCodelistEntries> call = Api.getService(this).getRiskDescriptions(Prefs.getRestUid(this));
        call.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                if (response.isSuccessful()) {
                    if (recycler.getAdapter() != null) {
                        riskDescriptions = response.body();
                        ((PolicyChangeAdapter) recycler.getAdapter()).setRiskDescriptions(riskDescriptions);
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {

            }
        });
    }

    /**
     * Despite the method and field names, this loads AP2 variants for AP2 policies and AP1
     * variants for the rest.
     */
    private void getAP1Variants() {
        Call<GwtXmlCodelistEntries> call;
        if ("AP2".equals(oldPolicy.getProductCode())) {
            call = Api.getService(this).getAP2Variants(Prefs.getRestUid(this));
        } else {
            call = Api.getService(this).getAP1Variants(Prefs.getRestUid(this));
        }
        call.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                if (response.isSuccessful()) {
                    if (recycler.getAdapter() != null) {
                        AP1Variants = response.body();
                        ((PolicyChangeAdapter) recycler.getAdapter()).setAPVariants(AP1Variants);
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {

            }
        });
    }

    /**
     * Loads the participation codelist for the product. This is separate from participationList,
     * which holds the change's own participation values.
     */
    private void getParticipations() {
        Call<GwtXmlCodelistEntries> call;
        if ("AP2".equals(oldPolicy.getProductCode())) {
            call = Api.getService(this).getAP2Participations(Prefs.getRestUid(this));
        } else {
            call = Api.getService(this).getAP1Participations(Prefs.getRestUid(this));
        }
        call.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                if (response.isSuccessful()) {
                    if (recycler.getAdapter() != null) {
                        participations = response.body();
                        ((PolicyChangeAdapter) recycler.getAdapter()).setParticipations(participations);
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {

            }
        });
    }

    /**
     * Unlike the other codelists, carUse is stored whether or not the adapter exists and is never
     * given to the adapter. onValueClick and onActivityResult read it.
     */
    private void getCarUse() {
        Call<GwtXmlCodelistEntries> call = Api.getService(this).getCarUse(Prefs.getRestUid(this));
        call.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                if (response.isSuccessful()) {
                    carUse = response.body();
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {

            }
        });
    }

    /**
     * Garage photos are uploaded only when garaging is switched on by this change. Example: old
     * false and new true goes to postDocuments; any other combination goes straight to setState.
     */
    @OnClick(R.id.policy_change_continue)
    void onContinueClick() {
        if (changedPolicy.getVehicle().getGaraged() && !oldPolicy.getParPolicy().getVehicle().getGaraged()) {
            postDocuments();
        } else {
            setState();
        }
    }

    /**
     * Sets "CEKA_NA_SCHVALENI" when operatorJePojistnik() is true or the adapter reports that the
     * client confirms; otherwise sets "PRIPRAV_NAVRH_ZMENY". The adapter is cast without a null
     * check, so it must exist by now.
     */
    private void setState() {
        if (operatorJePojistnik()) {
            setCekaNaSchvaleni();
        } else if (((PolicyChangeAdapter) recycler.getAdapter()).isClientConfirms()) {
            setCekaNaSchvaleni();
        } else {
            setPripravNavrhZmeny();
        }
    }

    /**
     * After the state is set, the confirmation screen opens under REQUEST_CONFIRM, and its OK
     * result closes this screen.
     */
    private void setPripravNavrhZmeny() {
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).putPolicyChangeState(Prefs.getRestUid(this), change.getBtObjId(), "PRIPRAV_NAVRH_ZMENY").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    startActivityForResult(PolicyConfirmActivity.newIntent(PolicyChangeActivity.this, changedPolicy.getId(), change, true), REQUEST_CONFIRM);
                } else {
                    UIUtils.showError(PolicyChangeActivity.this, R.string.error_response, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same flow as setPripravNavrhZmeny with the other state value. An HTTP error shows the
     * response body, while a network failure only hides the progress.
     */
    private void setCekaNaSchvaleni() {
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).putPolicyChangeState(Prefs.getRestUid(this), change.getBtObjId(), "CEKA_NA_SCHVALENI").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    startActivityForResult(PolicyConfirmActivity.newIntent(PolicyChangeActivity.this, changedPolicy.getId(), change, true), REQUEST_CONFIRM);
                } else {
                    UIUtils.showError(PolicyChangeActivity.this, R.string.error_response, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The row position is not used. Every photo row opens the same sheet.
     */
    @Override
    public void onAddDocument(int position) {
        sheetPhoto.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @OnClick(R.id.photo_close)
    public void newClose() {
        sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Starts the capture through documentsView, then hides the sheet. The photo arrives later
     * through onActivityResult and the AddListener.
     */
    @OnClick(R.id.photo_take)
    public void photoTake() {
        documentsView.takePhoto();
        sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @OnClick(R.id.photo_choose)
    public void photoChoose() {
        documentsView.showPictureChooser();
        sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Leaving asks for confirmation. The positive button has no listener and only dismisses the
     * dialog, while "leave" reverts the request and closes the screen.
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
                        rejectChange();
                    }
                }).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow goes through the same confirmation dialog as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * Posts the snapshot from the last request load back to the server, then finishes whether the
     * call succeeds or fails.
     */
    private void rejectChange() {
        progress.setVisibility(View.VISIBLE);
        GwtXmlParPolicyChangeRequest request = new Gson().fromJson(savedPolicyChangeRequestJson, GwtXmlParPolicyChangeRequest.class);
        Api.getService(this).postPolicyChangeRequest(Prefs.getRestUid(this), change.getBtObjId(), request).enqueue(new Callback<GwtXmlParPolicyChangeRequest>() {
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
     * Merges all garage photos into one document before upload. The first document is relabelled
     * "FOTO_GAR", and the first file of each other document is appended unless an equal file is
     * already there. Example: A(a1), B(b1), C(a1) becomes A(a1, b1). The first document object
     * itself is modified, not a copy.
     */
    private void postDocuments() {
        if (recycler.getAdapter() != null && ((PolicyChangeAdapter) recycler.getAdapter()).getGarageDocuments().size() > 0) {
            List<GwtXmlDocument> docs = ((PolicyChangeAdapter) recycler.getAdapter()).getGarageDocuments();
            List<GwtXmlDocument> doclist = new ArrayList<>();
            doclist.add(docs.get(0));
            doclist.get(0).setDefId("FOTO_GAR");
            doclist.get(0).setName(null);
            doclist.get(0).setDefName(null);
            doclist.get(0).setDefObjId(null);
            for (int i = 1; i < docs.size(); i++) {
                if (!doclist.get(0).getFiles().contains(docs.get(i).getFiles().get(0))) {
                    doclist.get(0).getFiles().add(docs.get(i).getFiles().get(0));
                }
            }
            GwtXmlDocumentList list = new GwtXmlDocumentList(doclist);
            progress.setVisibility(View.VISIBLE);
            // On success the flow continues to setState. On failure an error is shown and the
            // state stays unchanged.
            Api.getService(this).postPolicyChangeDocuments(Prefs.getRestUid(this), change.getBtObjId(), list).enqueue(new Callback<GwtXmlParPolicyChangeRequest>() {
                @Override
                public void onResponse(Call<GwtXmlParPolicyChangeRequest> call, Response<GwtXmlParPolicyChangeRequest> response) {
                    progress.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        setState();
                    } else {
                        UIUtils.showError(PolicyChangeActivity.this, R.string.error, R.string.error_response);
                    }
                }

                @Override
                public void onFailure(Call<GwtXmlParPolicyChangeRequest> call, Throwable t) {
                    progress.setVisibility(View.GONE);
                    UIUtils.showError(PolicyChangeActivity.this, R.string.error, R.string.error_request);
                }
            });
        } else {
            // With no garage photos, nothing is uploaded and the state is set directly.
            setState();
        }

    }
}

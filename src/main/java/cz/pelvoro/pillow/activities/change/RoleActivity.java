/*
 * Lets the user put a party into one role of a policy change and post the changed policy. onCreate
 * picks one of two start paths. One loads the change request, and the policy too when the request
 * has none. The other decodes the policy it was given. Either path ends in init, which builds the
 * list. setRole does all the posting and is reached from a listed party or from a validated new
 * party. The callbacks share the fields policy, policyChangeRequest and otherParty. The new-party
 * steps work on otherParty, which a client type pick creates.
 */
package cz.pelvoro.pillow.activities.change;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.adapters.change.RoleAdapter;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.models.change.GwtXmlParPolicyChange;
import cz.pelvoro.pillow.models.change.GwtXmlParPolicyChangeRequest;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPartyRole;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicy;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Const;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;
import cz.pelvoro.pillow.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Changes the vehicle owner (role kind "6") or operator ("7") within a policy change. RoleAdapter
 * offers the parties already on the policy or a new other party (type, identification, name,
 * address in AddressView). The chosen party replaces the role in the policy, which is posted with
 * postPolicyChangeRequest. Opened from the change editor (policy given) the updated request goes
 * back under CHANGE_REQUEST; opened from the policy detail (no policy) the change request is loaded
 * here and the change continues in PolicyChangeActivity.
 */
public class RoleActivity extends LoginBaseActivity implements RoleAdapter.RoleListener {

    /**
     * Extra keys shared by newIntent and onCreate; whether the POLICY extra is present decides
     * which start path onCreate takes.
     */
    private static final String POLICY_ID = "policy_id";
    private static final String POLICY_CHANGE = "policy_change";
    private static final String ROLE_KIND = "role_kind";
    private static final String POLICY = "policy";

    /**
     * Result extra read by PolicyChangeActivity.
     */
    public static final String CHANGE_REQUEST = "change_request";

    /**
     * Request code for VariantsActivity, whose returned index is looked up in PARTY_TYPES.
     */
    private static final int REQUEST_CLIENT_TYPE = 100;

    /**
     * Party types in the order of R.array.customer_type.
     */
    private static final List<String> PARTY_TYPES = Arrays.asList(Const.PARTY_TYPE_PERSON,
            Const.PARTY_TYPE_FOREIGNER, Const.PARTY_TYPE_OSVC, Const.PARTY_TYPE_COMPANY);

    @BindView(R.id.role_recycler)
    RecyclerView recycler;
    @BindView(R.id.progress)
    RelativeLayout progress;

    /**
     * Used only to load the policy and to reopen PolicyChangeActivity.
     */
    private String policyId;
    /**
     * Its btObjId addresses the change request on the server for both loading and posting.
     */
    private GwtXmlParPolicyChange change;
    private String roleKind;
    /**
     * The policy as last stored. setRole edits only a copy and puts this one back into the request
     * after a failed post.
     */
    private GwtXmlParPolicy policy;
    /**
     * Null until it is loaded, or until the first setRole when the screen was started with a
     * policy.
     */
    private GwtXmlParPolicyChangeRequest policyChangeRequest;
    /**
     * The new party being typed, created on the first client type pick and kept across later type
     * changes.
     */
    private GwtXmlParParty otherParty;
    /**
     * True when no policy extra was passed; it decides both how the data is loaded and how
     * finishWithRequest ends.
     */
    private boolean startedFromPolicy;

    /**
     * The change and the policy travel as Gson JSON. A null policy means the change request is
     * loaded from the server.
     */
    public static Intent newIntent(Context context, String policyId, GwtXmlParPolicyChange change, String roleKind, GwtXmlParPolicy policy) {
        Intent intent = new Intent(context, RoleActivity.class);
        intent.putExtra(POLICY_ID, policyId);
        intent.putExtra(POLICY_CHANGE, new Gson().toJson(change));
        intent.putExtra(ROLE_KIND, roleKind);
        if (policy != null) {
            intent.putExtra(POLICY, new Gson().toJson(policy));
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role);
        ButterKnife.bind(this);

        policyId = getIntent().getStringExtra(POLICY_ID);
        // Both API paths dereference change, so the extra must hold a non-null change.
        change = new Gson().fromJson(getIntent().getStringExtra(POLICY_CHANGE), GwtXmlParPolicyChange.class);
        roleKind = getIntent().getStringExtra(ROLE_KIND);
        // Kind "6" titles the screen as owner; any other kind gets the operator title.
        setTitle("6".equals(roleKind) ? R.string.owner : R.string.operator);

        recycler.setLayoutManager(new LinearLayoutManager(this));

        startedFromPolicy = !getIntent().hasExtra(POLICY);
        if (startedFromPolicy) {
            getPolicyChangeRequest();
        } else {
            // With a policy given nothing is loaded, so the list is built at once and
            // policyChangeRequest stays null until setRole.
            policy = new Gson().fromJson(getIntent().getStringExtra(POLICY), GwtXmlParPolicy.class);
            init();
        }
    }

    /**
     * Every party already on the policy is offered once, and the one holding the role is checked.
     */
    private void init() {
        // ids keeps the object ids seen so far. With roles owner A (id 5), operator A (id 5) and
        // insured B (id 9) the list becomes A, B. Parties without an id are left out.
        List<GwtXmlParParty> parties = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        if (policy.getParties() != null) {
            for (GwtXmlParPartyRole role : policy.getParties()) {
                GwtXmlParParty party = role.getParty();
                if (party != null && party.getObjId() != null && !ids.contains(party.getObjId())) {
                    ids.add(party.getObjId());
                    parties.add(party);
                }
            }
        }
        // getPartyByRole is called only when there is a parties list; otherwise no row is
        // preselected.
        GwtXmlParParty current = policy.getParties() != null ? policy.getPartyByRole(roleKind) : null;
        Integer selectedId = current != null ? current.getObjId() : null;
        // The same flag decides in onContinueClick whether client confirmation is required.
        recycler.setAdapter(new RoleAdapter(parties, selectedId, operatorJePojistnik(), progress, this));
    }

    private boolean operatorJePojistnik() {
        // True for every operator type other than "S", a null type included.
        return !"S".equals(Prefs.getOperatorType(this));
    }

    private RoleAdapter getAdapter() {
        return (RoleAdapter) recycler.getAdapter();
    }

    // <editor-fold defaultstate="collapsed" desc="API CALLS">
    private void getPolicyChangeRequest() {
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).getPolicyChangeRequest(Prefs.getRestUid(this), change.getBtObjId()).enqueue(new Callback<GwtXmlParPolicyChangeRequest>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicyChangeRequest> call, Response<GwtXmlParPolicyChangeRequest> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    policyChangeRequest = response.body();
                    // A new change may have no policy yet; the current policy is then the start.
                    if (policyChangeRequest != null && policyChangeRequest.getPolicy() != null) {
                        policy = policyChangeRequest.getPolicy();
                        init();
                    } else {
                        getPolicy();
                    }
                } else {
                    // No list is built on an error, so there is nothing to pick until the screen
                    // is opened again.
                    ApiUtils.checkForKnownErrors(RoleActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicyChangeRequest> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(RoleActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    /**
     * Reached only when the loaded request has no policy. The fetched policy becomes the base, and
     * setRole fills the request, creating one if none was loaded.
     */
    private void getPolicy() {
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).getPolicy(Prefs.getRestUid(this), policyId).enqueue(new Callback<GwtXmlParPolicy>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicy> call, Response<GwtXmlParPolicy> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    policy = response.body();
                    init();
                } else {
                    ApiUtils.checkForKnownErrors(RoleActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicy> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(RoleActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    /**
     * The party takes the role in a copy of the policy, so a refused post leaves the shown policy
     * as it was. The server's answer becomes the result.
     */
    private void setRole(GwtXmlParParty party) {
        // Serialising to JSON and parsing back builds new objects, so the role edits below never
        // touch policy.
        final GwtXmlParPolicy changed = new Gson().fromJson(new Gson().toJson(policy), GwtXmlParPolicy.class);
        // The old holder of the role is removed before the party is added under the same role
        // kind.
        changed.removePartyByRole(roleKind);
        changed.addParty(party, roleKind);
        // When started with a given policy no request was loaded, so an empty one carries the
        // changed policy.
        if (policyChangeRequest == null) {
            policyChangeRequest = new GwtXmlParPolicyChangeRequest();
        }
        policyChangeRequest.setPolicy(changed);

        progress.setVisibility(View.VISIBLE);
        Api.getService(this).postPolicyChangeRequest(Prefs.getRestUid(this), change.getBtObjId(), policyChangeRequest).enqueue(new Callback<GwtXmlParPolicyChangeRequest>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicyChangeRequest> call, Response<GwtXmlParPolicyChangeRequest> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    policyChangeRequest = response.body();
                    finishWithRequest();
                } else {
                    // The request gets the unchanged policy back, so a retry starts from the same
                    // base as the first try.
                    policyChangeRequest.setPolicy(policy);
                    UIUtils.showError(RoleActivity.this, R.string.error, response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicyChangeRequest> call, Throwable t) {
                progress.setVisibility(View.GONE);
                policyChangeRequest.setPolicy(policy);
                UIUtils.showError(RoleActivity.this, R.string.error, R.string.error_request);
            }
        });
    }
    // </editor-fold>

    /**
     * As in AddRiskActivity: from the policy detail the change continues in the change editor,
     * from the editor the request goes back to it.
     */
    private void finishWithRequest() {
        if (startedFromPolicy) {
            // The caller on the policy detail gets RESULT_OK without data, and the change editor
            // is started with the same change.
            setResult(RESULT_OK);
            finish();
            startActivity(PolicyChangeActivity.newIntent(this, policyId, change));
        } else {
            Intent intent = new Intent();
            // This is the server's version of the request, not the one that was posted.
            intent.putExtra(CHANGE_REQUEST, new Gson().toJson(policyChangeRequest));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onPartySelect(GwtXmlParParty party) {
        // A copy, so the listed party object is not shared between two roles.
        setRole(new GwtXmlParParty(party));
    }

    @Override
    public void onClientType() {
        // Preselects the index of the current type; an unknown type gives -1, which max turns into
        // 0. A company type gives index 3.
        int selected = otherParty != null ? Math.max(0, PARTY_TYPES.indexOf(otherParty.getPartyType())) : 0;
        // The labels come from R.array.customer_type, so their order must match PARTY_TYPES.
        ArrayList<String> values = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.customer_type)));
        startActivityForResult(VariantsActivity.newIntent(this, getString(R.string.client_type), values, selected), REQUEST_CLIENT_TYPE);
    }

    /**
     * Birth date of a foreign party, stored as yyyy-MM-ddT00:00:00 like the other dates sent.
     */
    @Override
    public void onDateClick() {
        Calendar c = Calendar.getInstance();
        String date = otherParty.getBirthdateStrYyyyMmDd();
        // A null or unparsable stored date throws and is ignored, so the picker opens on today.
        try {
            c.setTime(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(date));
        } catch (Exception ignore) {
        }
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar selected = Calendar.getInstance();
                // Calendar months start at 0, so picking 14 March 1990 arrives as month 2 and is
                // stored as 1990-03-14T00:00:00.
                selected.set(year, month, day);
                otherParty.setBirthdate(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(selected.getTime()) + "T00:00:00");
                getAdapter().notifyDataSetChanged();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Every missing item is listed in one message, as in the cancel form; the address rows follow
     * only when nothing is missing.
     */
    @Override
    public void onContinueClick() {
        // The type decides the checks. COMPANY and OSVC need a valid company identification,
        // PERSON and OSVC a valid personal one, and FOREIGNER a birth date.
        String type = otherParty.getPartyType();
        String message = "";
        if ((Const.PARTY_TYPE_COMPANY.equals(type) || Const.PARTY_TYPE_OSVC.equals(type))
                && (otherParty.getCompanyIdentification() == null || !Utils.isICOValid(otherParty.getCompanyIdentification()))) {
            message += getString(R.string.enter_ico) + "\n";
        }
        if ((Const.PARTY_TYPE_PERSON.equals(type) || Const.PARTY_TYPE_OSVC.equals(type))
                && (otherParty.getPersonalIdentification() == null || !Utils.isRCValid(otherParty.getPersonalIdentification()))) {
            message += getString(R.string.id) + "\n";
        }
        if (Const.PARTY_TYPE_FOREIGNER.equals(type) && TextUtils.isEmpty(otherParty.getBirthdate())) {
            message += getString(R.string.enter_birthday) + "\n";
        }
        // A name needs at least two characters after trimming. For a company that is the company
        // name; for any other type it is forename and surname. " J " trims to "J" and is listed as
        // missing.
        if (Const.PARTY_TYPE_COMPANY.equals(type)) {
            if (otherParty.getCompanyName() == null || otherParty.getCompanyName().trim().length() < 2) {
                message += getString(R.string.company_name) + "\n";
            }
        } else {
            if (otherParty.getForename() == null || otherParty.getForename().trim().length() < 2) {
                message += getString(R.string.name) + "\n";
            }
            if (otherParty.getSurname() == null || otherParty.getSurname().trim().length() < 2) {
                message += getString(R.string.surname) + "\n";
            }
        }
        // Confirmation by the client is demanded only when the operator type is "S".
        if (!operatorJePojistnik() && !getAdapter().isClientConfirms()) {
            message += getString(R.string.client_change_confirm) + "\n";
        }

        if (!message.isEmpty()) {
            UIUtils.showError(this, R.string.still_need, message);
        } else {
            // From the address state the user goes on with onChangeClick.
            getAdapter().setState(RoleAdapter.STATE_ADDRESS);
        }
    }

    @Override
    public void onChangeClick() {
        // The new party goes to setRole as it is, without the copy a listed party gets.
        if (getAdapter().validateAddress(this)) {
            setRole(otherParty);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CLIENT_TYPE && resultCode == RESULT_OK && data != null) {
            // A missing extra falls back to index 0, the first type in PARTY_TYPES.
            String type = PARTY_TYPES.get(data.getIntExtra(VariantsActivity.SELECTED, 0));
            // A changed type keeps the entries typed so far; the rows shown follow the type.
            if (otherParty == null) {
                otherParty = new GwtXmlParParty(type);
            } else {
                otherParty.setPartyType(type);
            }
            // The adapter receives the same instance on every pick, whether it was just created or
            // only retyped.
            getAdapter().setOtherParty(otherParty);
        }
    }
}

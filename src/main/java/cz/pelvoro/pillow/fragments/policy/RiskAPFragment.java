/*
 * Shows one risk of a cached policy as a list and lets the user start a policy change for it.
 * onCreateView looks the policy up in PolicyCacheList by the id in the arguments, attaches a
 * RiskAPAdapter to the recycler and then enqueues several independent asynchronous requests; each
 * success callback pushes its result into that adapter, so the adapter must be attached before any
 * request is sent. Which endpoints are called depends on whether the policy's product code is
 * "AP2" and on the risk id's prefix. Adapter clicks return through onSelect, which either opens
 * the terms document or runs getChanges, then possibly rejectAndCreateChange and createChange,
 * ending in AddRiskActivity or an explanatory dialog.
 */
package cz.pelvoro.pillow.fragments.policy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.change.AddRiskActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.adapters.policy.RiskAPAdapter;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.fragments.workflow.TaskFragment;
import cz.pelvoro.pillow.models.car.ResponseError;
import cz.pelvoro.pillow.models.change.GwtXmlParPolicyChange;
import cz.pelvoro.pillow.models.change.GwtXmlParPolicyChangeList;
import cz.pelvoro.pillow.models.policy.InsuranceDocument;
import cz.pelvoro.pillow.models.policy.ResponseInsuranceTerms;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParInsuranceRisk;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing the adapter's listener lets RiskAPAdapter report row clicks back to onSelect with
 * an item number.
 */
public class RiskAPFragment extends RiskFragment implements RiskAPAdapter.RiskAP1Listener {

    public static final String TAG = "RiskFragment";

    /**
     * Request code for every AddRiskActivity launch here; onActivityResult acts only when both
     * this code and RESULT_OK match.
     */
    private static final int REQUEST_CHANGE = 102;

    /**
     * Assigned in onCreateView from the cache; every request method reads its id or product code,
     * so none of them may run before it is set.
     */
    PolicyCacheEntry policy = null;
    /**
     * Looked up inside the policy by the risk id argument; its id prefix picks the extra loaders,
     * and the id is passed to each AddRiskActivity launch.
     */
    GwtXmlParInsuranceRisk risk = null;

    /**
     * Parsed from the arguments in onCreateView and passed unchanged both to the adapter and to
     * every AddRiskActivity intent.
     */
    GwtXmlCodelistEntries riskDescriptions = null;
    GwtXmlCodelistEntries riskIcons = null;

    /**
     * Stays null until getInsuranceTerms finds a matching document; onSelect passes whatever value
     * it holds at the moment of the click.
     */
    String insuranceTermsDocumentId = null;

    /**
     * Both code lists go into the arguments as Gson JSON strings, and onCreateView parses them
     * back as GwtXmlCodelistEntries, so the two sides must keep using the same class.
     */
    public static RiskAPFragment newInstance(String policyId, String riskId, @DrawableRes int iconId, GwtXmlCodelistEntries riskDescs, GwtXmlCodelistEntries riskIcons) {
        RiskAPFragment fragment = new RiskAPFragment();
        Bundle args = new Bundle();
        args.putString("policy_id", policyId);
        args.putString("risk_id", riskId);
        args.putInt("icon_res_id", iconId);
        args.putString("risk_descriptions", new Gson().toJson(riskDescs));
        args.putString("risk_icons", new Gson().toJson(riskIcons));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Assumes the fragment was built through newInstance; otherwise getArguments() has none of
        // these keys.
        String policyId = getArguments().getString("policy_id");
        String riskId = getArguments().getString("risk_id");
        int iconResId = getArguments().getInt("icon_res_id");
        riskDescriptions = new Gson().fromJson(getArguments().getString("risk_descriptions"), GwtXmlCodelistEntries.class);
        riskIcons = new Gson().fromJson(getArguments().getString("risk_icons"), GwtXmlCodelistEntries.class);


        // A NotInitializedException from the cache lands in the empty catch, so the view is
        // returned with no adapter and no requests started.
        try {
            policy = PolicyCacheList.getInstance().get(policyId);
            // A policy missing from the cache also yields the bare view with nothing loaded.
            if (policy == null)
                return v;
            risk = policy.getParPolicy().getRiskById(riskId);
            // The adapter is attached before any request is enqueued because every callback finds
            // it only through recycler.getAdapter().
            recycler.setLayoutManager(new LinearLayoutManager(getContext()));
            recycler.setAdapter(new RiskAPAdapter(policy, risk, riskDescriptions, riskIcons, iconResId, this));
            getInsuranceTerms(policy);
            getAPVariants();
            getParticipations();
            getCekKmStorno();
            // The five prefixes are distinct two-letter strings, so at most one of these extra
            // loaders runs; for example an id starting "ZA" loads only the ZA limits, and an id
            // with none of the prefixes loads nothing extra.
            if (risk.getId().startsWith("PR")){
                getLimitsPR();
            }
            if (risk.getId().startsWith("ZA")){
                getLimitsZA();
            }
            if (risk.getId().startsWith("AS")){
                getAsist();
            }
            if (risk.getId().startsWith("UR")){
                getNas();
            }
            if (risk.getId().startsWith("SK")){
                getOpravaSkla();
            }
        }
        catch (NotInitializedException e) {
        }

        return v;
    }

    /**
     * Shows the progress view, which both callbacks hide again, then takes the first returned
     * document that matches the product's rule and hands its id to the adapter. The parameter
     * shadows the field, but onCreateView passes the same object.
     */
    public void getInsuranceTerms(PolicyCacheEntry policy) {
        progress.setVisibility(View.VISIBLE);
        Api.getService(getContext()).getInsuranceTerms(Prefs.getRestUid(getContext()), policy.getId()).enqueue(new Callback<ResponseInsuranceTerms>() {
            @Override
            public void onResponse(Call<ResponseInsuranceTerms> call, Response<ResponseInsuranceTerms> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful() && getContext() != null) {

                    ResponseInsuranceTerms res = response.body();
                    // A missing body or item list leaves insuranceTermsDocumentId null and the
                    // adapter unchanged.
                    if (res == null || res.getItems() == null) {
                        return;
                    }

                    for (InsuranceDocument doc : res.getItems()) {
                        // An "AP2" product matches on document type "VPP"; any other product
                        // matches when the lowercased name starts with the literal prefix.
                        // Example: an AP2 list of types ["X", "VPP" id d7, "VPP" id d9] skips the
                        // first via continue, stores d7 and breaks before d9.
                        if ("AP2".equals(policy.getProductCode()) && "VPP".equals(doc.getType())) {
                            insuranceTermsDocumentId = doc.getDocumentId();
                        } else if (!"AP2".equals(policy.getProductCode()) && doc.getName().toLowerCase().startsWith("pojistné podmínky")){
                            insuranceTermsDocumentId = doc.getDocumentId();
                        } else {
                            continue;
                        }

                        // The id is kept in the field even when no adapter is attached, so
                        // onSelect can still use it.
                        if (recycler.getAdapter() != null) {
                            ((RiskAPAdapter) recycler.getAdapter()).setInsuranceTermsDocumentId(insuranceTermsDocumentId);
                        }

                        break;
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseInsuranceTerms> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Loads one code list for risks whose id starts with "SK" and gives it to the adapter; like
     * the other loaders it leaves the progress view alone.
     */
    private void getOpravaSkla() {

        // "AP2".equals(...) is false for null and for every other code, so any non-AP2 product,
        // including one without a code, uses the AP1 endpoint.
        Call<GwtXmlCodelistEntries> api = "AP2".equals(policy.getProductCode())? Api.getService(getContext()).getAP2OpravaSkla(Prefs.getRestUid(getContext()))
                : Api.getService(getContext()).getAP1OpravaSkla(Prefs.getRestUid(getContext()));

        api.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call,
                                   Response<GwtXmlCodelistEntries> response) {
                // The getContext() check drops results arriving after the fragment is detached;
                // failures are dropped too, so the adapter simply never receives this list.
                if (response.isSuccessful() && getContext() != null) {
                    if (recycler.getAdapter() != null) {
                        ((RiskAPAdapter) recycler.getAdapter()).setOpravaSkla(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
            }
        });
    }

    /**
     * Loads the list used for "AS" risks, choosing the AP2 or AP1 endpoint as the other loaders
     * do.
     */
    private void getAsist() {

        Call<GwtXmlCodelistEntries> api = "AP2".equals(policy.getProductCode())? Api.getService(getContext()).getAP2Asist(Prefs.getRestUid(getContext()))
                : Api.getService(getContext()).getAP1Asist(Prefs.getRestUid(getContext()));
        api.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call,
                                   Response<GwtXmlCodelistEntries> response) {
                // response.body() is handed over as is once the call succeeds and the fragment is
                // still attached.
                if (response.isSuccessful() && getContext() != null) {
                    if (recycler.getAdapter() != null) {
                        ((RiskAPAdapter) recycler.getAdapter()).setAsist(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
            }
        });
    }

    /**
     * Loads the list used for "UR" risks; an unsuccessful or failed call leaves the adapter
     * without it.
     */
    private void getNas() {
        Call<GwtXmlCodelistEntries> api = "AP2".equals(policy.getProductCode())? Api.getService(getContext()).getAP2Nas(Prefs.getRestUid(getContext()))
                : Api.getService(getContext()).getAP1Nas(Prefs.getRestUid(getContext()));
        api.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call,
                                   Response<GwtXmlCodelistEntries> response) {
                if (response.isSuccessful() && getContext() != null) {
                    if (recycler.getAdapter() != null) {
                        ((RiskAPAdapter) recycler.getAdapter()).setNas(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
            }
        });
    }

    /**
     * Loads the limits list for "PR" risks.
     */
    private void getLimitsPR() {

        Call<GwtXmlCodelistEntries> api = "AP2".equals(policy.getProductCode())? Api.getService(getContext()).getAP2LimitsPR(Prefs.getRestUid(getContext()))
                : Api.getService(getContext()).getAP1LimitsPR(Prefs.getRestUid(getContext()));
        api.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call,
                                   Response<GwtXmlCodelistEntries> response) {
                if (response.isSuccessful() && getContext() != null) {
                    if (recycler.getAdapter() != null) {
                        ((RiskAPAdapter) recycler.getAdapter()).setLimitsPR(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
            }
        });
    }

    /**
     * Loads the limits list for "ZA" risks.
     */
    private void getLimitsZA() {
        Call<GwtXmlCodelistEntries> api = "AP2".equals(policy.getProductCode())? Api.getService(getContext()).getAP2LimitsZA(Prefs.getRestUid(getContext()))
                : Api.getService(getContext()).getAP1LimitsZA(Prefs.getRestUid(getContext()));
        api.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call,
                                   Response<GwtXmlCodelistEntries> response) {
                if (response.isSuccessful() && getContext() != null) {
                    if (recycler.getAdapter() != null) {
                        ((RiskAPAdapter) recycler.getAdapter()).setLimitsZA(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
            }
        });
    }

    /**
     * Runs for every risk, whatever its prefix, and feeds the variants list to the adapter.
     */
    private void getAPVariants() {
        Call<GwtXmlCodelistEntries> api = "AP2".equals(policy.getProductCode())? Api.getService(getContext()).getAP2Variants(Prefs.getRestUid(getContext()))
                : Api.getService(getContext()).getAP1Variants(Prefs.getRestUid(getContext()));
        api.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                if (response.isSuccessful() && getContext() != null) {
                    if (recycler.getAdapter() != null) {
                        ((RiskAPAdapter) recycler.getAdapter()).setAPVariants(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
            }
        });
    }

    /**
     * Also runs for every risk and feeds the participations list to the adapter.
     */
    private void getParticipations() {
        Call<GwtXmlCodelistEntries> api = "AP2".equals(policy.getProductCode())? Api.getService(getContext()).getAP2Participations(Prefs.getRestUid(getContext()))
                : Api.getService(getContext()).getAP1Participations(Prefs.getRestUid(getContext()));
        api.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                if (response.isSuccessful() && getContext() != null) {
                    if (recycler.getAdapter() != null) {
                        ((RiskAPAdapter) recycler.getAdapter()).setParticipations(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
            }
        });
    }

    /**
     * Item 11 opens the terms document; items 12 and 1 both start the change flow with type
     * "POLICY_CHANGE_REQ"; any other number is ignored.
     */
    @Override
    public void onSelect(int item) {
        if (item == 11) {
            // If the terms request has not matched a document yet, null is passed.
            getDocumentsArchive(insuranceTermsDocumentId);
        } else if (item == 12) {
            getChanges("POLICY_CHANGE_REQ");
        }
        else if (item == 1) {
            getChanges("POLICY_CHANGE_REQ");
        }
    }

    // ziskame rozpracovane zmeny zmluvy a podla nich rozhodneme, co dalej
    private void getChanges(final String typeZC) {
        // The progress view stays visible through the CREATE_CHANGE and REJECT_AND_CREATE_CHANGE
        // branches because the follow-up requests hide it when they finish; every other branch
        // hides it at once.
        progress.setVisibility(View.VISIBLE);
        Api.getService(getContext()).getPolicyChanges(Prefs.getRestUid(getContext()), policy.getId(), "V").enqueue(new Callback<GwtXmlParPolicyChangeList>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicyChangeList> call, Response<GwtXmlParPolicyChangeList> response) {
                // A detached fragment stops here before prefs or dialogs are touched, so the
                // progress view is left as it is.
                if (getContext() == null) {
                    return;
                }
                if (response.isSuccessful()) {

                    GwtXmlParPolicyChangeList res = response.body();

                    int userObjId = Prefs.getUserObjId(getContext());

                    // whatToDo receives the user object id from prefs. SHOW_WAIT opens the dialog
                    // with no other change; SHOW_WAIT_OR_CONTINUE passes the user's own other
                    // change so the dialog also offers to continue it; CONTINUE_CHANGE and
                    // REJECT_AND_CREATE_CHANGE act on the first item of the list.
                    switch (res.whatToDo(Prefs.getUserObjId(getContext()))) {
                        case CREATE_CHANGE:
                            createChange(typeZC);
                            break;
                        case SHOW_WAIT:
                            progress.setVisibility(View.GONE);
                            showSheet(null);
                            break;
                        case SHOW_WAIT_OR_CONTINUE:
                            progress.setVisibility(View.GONE);
                            showSheet(res.getMyOtherChange(userObjId));
                            break;
                        case CONTINUE_CHANGE:
                            progress.setVisibility(View.GONE);
                            continueChange(res.getItems().get(0));
                            break;
                        case REJECT_AND_CREATE_CHANGE:
                            rejectAndCreateChange(res.getItems().get(0), typeZC);
                            break;
                        default:
                            progress.setVisibility(View.GONE);
                            UIUtils.showError(getActivity(), R.string.error, R.string.error_response);
                            break;
                    }
                } else {
                    progress.setVisibility(View.GONE);
                    UIUtils.showError(getActivity(), R.string.error, R.string.error_response);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicyChangeList> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(getActivity(), R.string.error, R.string.error_request);
            }
        });
    }

    /**
     * Reopens AddRiskActivity on an existing change for this risk, under REQUEST_CHANGE, so its
     * result reaches onActivityResult.
     */
    private void continueChange(GwtXmlParPolicyChange change) {
        // pokracovanie v editacii rizika
        startActivityForResult(AddRiskActivity.newIntent(getContext(), policy.getParPolicy(), change, risk.getId(), riskDescriptions, riskIcons), REQUEST_CHANGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The policy list is refreshed only when the host activity is a MenuActivity; in any other
        // host an OK result changes nothing here.
        if (requestCode == REQUEST_CHANGE && resultCode == Activity.RESULT_OK) {
            // aktualizacia zoznamu
            if (getActivity() instanceof MenuActivity) {
                ((MenuActivity)getActivity()).policies();
            }
        }
    }

    // zobrazime dve odpovede ze nemoze pokracovat s vysvetlenim:
    // - 1) nejaky kolega zacal zmenu
    // - 2) som ja, ide nejaka zmena
    // co chcete robit? neskor?
    private void showSheet(@Nullable final GwtXmlParPolicyChange myOtherChange) {

        // The message depends on whether an own other change was given. The positive button has no
        // listener, so it only closes the dialog; the negative one casts the activity to
        // MenuActivity and adds a TaskFragment for this policy.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(R.string.cant_continue_change)
                .setMessage(myOtherChange != null ? R.string.cant_start_change_message : R.string.cant_continue_change_message)
                .setPositiveButton(R.string.wait_till_tomorrow, null)
                .setNegativeButton(R.string.contact_service, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() != null) {
                            ((MenuActivity)getActivity()).addFragment(TaskFragment.newInstance(policy.getId()), getString(R.string.new_task), "TaskFragment");
                        }
                    }
                });

        // The neutral button appears only when the user has another change, and it opens
        // AddRiskActivity on that change instead of a new one.
        if (myOtherChange != null) {
            builder.setNeutralButton(R.string.continue_other_change, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivityForResult(AddRiskActivity.newIntent(getContext(), policy.getParPolicy(), myOtherChange, risk.getId(), riskDescriptions, riskIcons), REQUEST_CHANGE);
                }
            });
        }

        builder.show();
    }

    /**
     * Rejects the given change by its objId and only after a successful reply creates a new one of
     * type typeZC. The progress view stays visible on that path because createChange hides it; on
     * any error it is hidden here.
     */
    private void rejectAndCreateChange(GwtXmlParPolicyChange change, final String typeZC) {
        // ked je nastavena zmena, ale je to kriedlo volne, tak ho chceme zrusit a nastavit novu

        Api.getService(getContext()).rejectPolicyChange(Prefs.getRestUid(getContext()), policy.getId(), change.getObjId()).enqueue(new Callback<GwtXmlParPolicyChange>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicyChange> call, Response<GwtXmlParPolicyChange> response) {
                if (getContext() == null) return;
                if (response.isSuccessful()) {
                    createChange(typeZC);
                } else {
                    progress.setVisibility(View.GONE);
                    UIUtils.showError(getActivity(), R.string.error, R.string.error_response);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicyChange> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(getActivity(), R.string.error, R.string.error_request);
            }
        });
    }

    private void createChange(String typeZC) {
        // Asks the server to create a change of type typeZC; every caller in this class passes
        // "POLICY_CHANGE_REQ".
        Api.getService(getContext()).createPolicyChange(Prefs.getRestUid(getContext()), policy.getId(), typeZC).enqueue(new Callback<GwtXmlParPolicyChange>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicyChange> call, Response<GwtXmlParPolicyChange> response) {
                // Hidden before the context check so the spinner goes away even when the fragment
                // has been detached.
                progress.setVisibility(View.GONE);
                if (getContext() == null) return;
                if (response.isSuccessful()) {
                    GwtXmlParPolicyChange change = response.body();
                    // The type in the server's reply, not the requested one, decides the next
                    // step: "POLICY_CHANGE_REQ" opens AddRiskActivity on the new change,
                    // "POLICY_LIC_PL_CH_REQ" ends quietly, and any other type shows the generic
                    // error.
                    switch (change.getType()) {
                        case "POLICY_CHANGE_REQ":

                            startActivityForResult(AddRiskActivity.newIntent(getContext(), policy.getParPolicy(), change, risk.getId(), riskDescriptions, riskIcons), REQUEST_CHANGE);
                            break;
                        case "POLICY_LIC_PL_CH_REQ":
                            break;
                        default:
                            UIUtils.showError(getActivity(), R.string.error, R.string.error_response);
                            break;
                    }
                } else if (response.code() == 400) {
                    try {
                        Gson gson = new Gson();
                        ResponseError error = gson.fromJson(response.errorBody().string(), ResponseError.class);
                        // An empty body or one without a code gives the generic message.
                        String code = error != null && error.getMsgCode() != null ? error.getMsgCode() : "";
                        showError(code);
                    } catch (IOException | JsonSyntaxException e) {
                        UIUtils.showError(getActivity(), R.string.error, R.string.error_response);
                    }
                } else {
                    UIUtils.showError(getActivity(), R.string.error, R.string.error_response);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicyChange> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(getActivity(), R.string.error, R.string.error_request);
            }
        });
    }

    /**
     * This maps a server message code to dialog text. "621808" and "621809" keep the default
     * message and the wait button. "622092" and "622093" get their own message and no wait button.
     * Any other code sets msg to the generic response error and wait to false.
     */
    private void showError(String code) {
        // Example: code "622092" sets the policy-ends message and clears wait, so the dialog shows
        // only the contact-service button; "621808" keeps both defaults, so the wait button is
        // added too.
        @StringRes int msg = R.string.cant_continue_change_message;
        boolean wait = true;

        switch (code) {
            case "621809":
            case "621808":
                break;
            case "622093":
                msg = R.string.cant_continue_already_change;
                wait = false;
                break;
            case "622092":
                msg = R.string.cant_continue_policy_ends;
                wait = false;
                break;
            default:
                msg = R.string.error_response;
                wait = false;
                break;
        }

        // The contact-service button is present for every code and opens the same TaskFragment
        // route as in showSheet.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(R.string.cant_start_change)
                .setMessage(msg)
                .setNegativeButton(R.string.contact_service, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() != null) {
                            ((MenuActivity)getActivity()).addFragment(TaskFragment.newInstance(policy.getId()), getString(R.string.new_task), "TaskFragment");
                        }
                    }
                });

        // Only codes that keep the default message get the button that simply closes the dialog.
        if (wait) {
            builder.setPositiveButton(R.string.wait_till_tomorrow, null);
        }

        builder.show();
    }



    /**
     * Reads one policy flag; only the status code carries the answer and the body is never read.
     * Example: 200 gives true, 404 gives false, 500 leaves the value null so the adapter is not
     * updated, and a network failure is ignored.
     */
    private void getCekKmStorno() {

        Api.getService(getContext()).getPolicyFlag(Prefs.getRestUid(getContext()), policy.getId(), "CEK_KM_STORNO").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Boolean hasFlag = null;
                if(response.isSuccessful())
                    hasFlag = true; //flag je nastaveny, co znamena ze storno je nepovolene
                else if (response.code() == 404)
                    hasFlag = false; //flag se nenasaveny, co znamena ze storno in povoleno

                //nastavenie hodnoty
                if (hasFlag != null && recycler.getAdapter() != null && getContext() != null) {
                    ((RiskAPAdapter)recycler.getAdapter()).setCekKmStorno(hasFlag);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }


}

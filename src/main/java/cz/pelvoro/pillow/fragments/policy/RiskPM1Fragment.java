/*
 * Risk screen for one pillow of a cached policy. onCreateView builds a RiskPM1Adapter from the
 * policy and the pillow named in its arguments. It then starts four independent requests: the
 * insurance terms list and three code lists for variants, limits and deductibles. Each reply is
 * pushed into the adapter as it arrives, in whatever order, so the adapter has to be set before
 * any reply comes back. When the adapter's listener calls onTerms, the stored terms document id
 * goes to the inherited getDocumentsArchive, which opens that document.
 */
package cz.pelvoro.pillow.fragments.policy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import cz.pelvoro.pillow.adapters.policy.RiskPM1Adapter;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.models.policy.InsuranceDocument;
import cz.pelvoro.pillow.models.policy.ResponseInsuranceTerms;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicyPillow;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RiskPM1Fragment extends RiskFragment implements RiskPM1Adapter.RiskPM1Listener {
    public static final String TAG = "RiskPM1Fragment";

    /**
     * Cached policy entry set in onCreateView; it stays null when the policy cache is not
     * initialized.
     */
    private PolicyCacheEntry policy;
    /**
     * Set by the terms reply and read by onTerms; it is null until a matching document is found.
     */
    private String insuranceTermsDocumentId = null;

    /**
     * Create the fragment through this factory: onCreateView reads the policy id, pillow id and
     * icon resource from the arguments stored here.
     */
    public static RiskPM1Fragment newInstance(String policyId, String pillowId, int iconResId) {
        RiskPM1Fragment fragment = new RiskPM1Fragment();
        Bundle args = new Bundle();
        args.putString(POLICY_ID, policyId);
        args.putString(PILLOW_ID, pillowId);
        args.putInt(ICON_RES_ID, iconResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // These arguments come from newInstance, so getArguments() is non-null only for instances
        // created there.
        String policyId = getArguments().getString(POLICY_ID);
        String pillowId = getArguments().getString(PILLOW_ID);
        int iconResId = getArguments().getInt(ICON_RES_ID);

        try {
            // Throws NotInitializedException when the policy cache is not ready; no adapter is
            // then set and no terms are requested.
            policy = PolicyCacheList.getInstance().get(policyId);
            recycler.setLayoutManager(new LinearLayoutManager(getContext()));
            GwtXmlParPolicyPillow pillow = policy.getParPolicy().getPillowById(pillowId);
            recycler.setAdapter(new RiskPM1Adapter(policy, pillow, iconResId, this));

            // Requesting the terms needs the policy, so it runs inside the try and only after the
            // adapter exists.
            getInsuranceTerms(policy);
        } catch (NotInitializedException e) {
            // Continue.
        }

        // These three run even when no policy was found; their replies are then dropped because
        // the recycler has no adapter.
        getPM1Variants();
        getPM1Limits();
        getPM1Deductibles();

        return view;
    }

    private void getPM1Deductibles() {
        Call<GwtXmlCodelistEntries> call = Api.getService(getContext()).getPM1FDeductibles(Prefs.getRestUid(getContext()));
        call.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                // Only success is checked, so the body is passed on as it is, and the cast relies
                // on the adapter set in onCreateView.
                if (response.isSuccessful()) {
                    if (recycler.getAdapter() != null) {
                        ((RiskPM1Adapter) recycler.getAdapter()).setPM1Deductibles(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
                // Ignore.
            }
        });
    }

    private void getPM1Limits() {
        Call<GwtXmlCodelistEntries> call = Api.getService(getContext()).getPM1Limits(Prefs.getRestUid(getContext()));
        call.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                // Same pattern as the deductibles: a failure leaves the adapter without limits and
                // shows nothing.
                if (response.isSuccessful()) {
                    if (recycler.getAdapter() != null) {
                        ((RiskPM1Adapter) recycler.getAdapter()).setPM1Limits(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
                // Ignore.
            }
        });
    }

    private void getPM1Variants() {
        Call<GwtXmlCodelistEntries> call = Api.getService(getContext()).getPM1Variants(Prefs.getRestUid(getContext()));
        call.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                // Same pattern again, for the variants code list.
                if (response.isSuccessful()) {
                    if (recycler.getAdapter() != null) {
                        ((RiskPM1Adapter) recycler.getAdapter()).setPM1Variants(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
                // Ignore.
            }
        });
    }

    /**
     * Looks through the policy's documents for the insurance terms and passes the id to the
     * adapter.
     */
    public void getInsuranceTerms(PolicyCacheEntry policy) {
        progress.setVisibility(View.VISIBLE);

        Call<ResponseInsuranceTerms> call = Api.getService(getContext()).getInsuranceTerms(Prefs.getRestUid(getContext()), policy.getId());
        call.enqueue(new Callback<ResponseInsuranceTerms>() {
            @Override
            public void onResponse(Call<ResponseInsuranceTerms> call, Response<ResponseInsuranceTerms> response) {
                progress.setVisibility(View.GONE);
                // After the fragment is detached the reply is ignored, but the overlay is still
                // hidden first.
                if (response.isSuccessful() && getContext() != null) {
                    ResponseInsuranceTerms body = response.body();
                    if (body != null) {
                        if (body.getItems() != null && body.getItems().size() > 0) {
                            for (InsuranceDocument item : body.getItems()) {
                                // Only the item's name is lowercased, so the prefix literal has to
                                // stay lowercase. The break below makes the first match win; with
                                // no match the id stays null and the adapter is not told.
                                if (item.getName().toLowerCase().startsWith("pojistné podmínky")) {
                                    insuranceTermsDocumentId = item.getDocumentId();

                                    // The id is kept both here, for onTerms, and in the adapter.
                                    if (recycler.getAdapter() != null) {
                                        ((RiskPM1Adapter) recycler.getAdapter()).setInsuranceTermsDocumentId(insuranceTermsDocumentId);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseInsuranceTerms> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onTerms() {
        // Opens the terms through RiskFragment's archive download, which shows its own overlay.
        getDocumentsArchive(insuranceTermsDocumentId);
    }
}

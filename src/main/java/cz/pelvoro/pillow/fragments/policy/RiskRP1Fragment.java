/*
 * Risk screen for a chosen set of risks in a cached policy. onCreateView builds a RiskRP1Adapter
 * from the policy and the risks whose ids come in its arguments. A single terms request then scans
 * the policy's documents for the terms document and, for some codes, for a price tables document.
 * The ids it finds are kept in fields and passed to the adapter. The adapter's listener calls
 * onTerms and onPrices, which pass those ids to the inherited getDocumentsArchive.
 */
package cz.pelvoro.pillow.fragments.policy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.adapters.policy.RiskRP1Adapter;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.models.policy.InsuranceDocument;
import cz.pelvoro.pillow.models.policy.ResponseInsuranceTerms;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParInsuranceRisk;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RiskRP1Fragment extends RiskFragment implements RiskRP1Adapter.RiskRP1Listener {
    public static final String TAG = "RiskRP1Fragment";

    private PolicyCacheEntry policy;
    /**
     * These same-named fields hide RiskFragment's progress and recycler. This class's own code
     * uses them, while the inherited getDocumentsArchive uses the hidden ones;
     * RiskRP1Fragment_ViewBinding fills both pairs with the same views.
     */
    @BindView(R.id.progress)
    RelativeLayout progress;
    @BindView(R.id.risk_recycler)
    RecyclerView recycler;
    private String insuranceTermsDocumentId = null;
    /**
     * Set only when the price tables lookup runs and finds a match; otherwise it stays null.
     */
    private String pricesDocumentId = null;

    /**
     * code decides whether a price table is looked for, and riskIds chooses which risks are shown.
     */
    public static RiskRP1Fragment newInstance(String policyId, String code, ArrayList<String> riskIds, int iconResId) {
        RiskRP1Fragment fragment = new RiskRP1Fragment();
        Bundle args = new Bundle();
        args.putString(POLICY_ID, policyId);
        args.putStringArrayList(RISK_IDS, riskIds);
        args.putInt(ICON_RES_ID, iconResId);
        args.putString(CODE, code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        String policyId = getArguments().getString(POLICY_ID);
        String code = getArguments().getString(CODE);
        ArrayList<String> riskIds = getArguments().getStringArrayList(RISK_IDS);
        int iconResId = getArguments().getInt(ICON_RES_ID);

        try {
            // If the cache is not initialized, no adapter is set and no request is made.
            policy = PolicyCacheList.getInstance().get(policyId);
            List<GwtXmlParInsuranceRisk> risks = policy.getParPolicy().getRisksByIds(riskIds);
            recycler.setLayoutManager(new LinearLayoutManager(getContext()));
            // The adapter gets the whole par policy but only the risks looked up for riskIds.
            recycler.setAdapter(new RiskRP1Adapter(policy.getParPolicy(), risks, iconResId, this));

            getInsuranceTermsAndPriceTable(policy, code, riskIds);
        } catch (NotInitializedException e) {
            // Continue.
        }
        return view;
    }

    /**
     * One request, and two separate scans of the same item list: the first finds the terms, the
     * second the prices.
     */
    public void getInsuranceTermsAndPriceTable(PolicyCacheEntry policy, final String code, final List<String> riskIds) {
        progress.setVisibility(View.VISIBLE);

        Call<ResponseInsuranceTerms> call = Api.getService(getContext()).getInsuranceTerms(Prefs.getRestUid(getContext()), policy.getId());
        call.enqueue(new Callback<ResponseInsuranceTerms>() {
            @Override
            public void onResponse(Call<ResponseInsuranceTerms> call, Response<ResponseInsuranceTerms> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful() && getContext() != null) {
                    ResponseInsuranceTerms body = response.body();
                    if (body != null) {
                        if (body.getItems() != null && body.getItems().size() > 0) {
                            for (InsuranceDocument item : body.getItems()) {
                                // The first item whose lowercased name starts with this prefix
                                // wins; the prefix itself must stay lowercase.
                                if (item.getName().toLowerCase().startsWith("pojistné podmínky")) {
                                    insuranceTermsDocumentId = item.getDocumentId();

                                    if (recycler.getAdapter() != null) {
                                        ((RiskRP1Adapter) recycler.getAdapter()).setInsuranceTermsDocumentId(insuranceTermsDocumentId);
                                    }
                                    break;
                                }
                            }

                            // Prices are looked up only for code "ZL1", or for code "T1" when
                            // riskIds holds both "T1" and "TU1". For example, code "T1" with
                            // ["T1"] skips the lookup, and with ["T1", "TU1"] it searches. The
                            // check runs whether or not a terms document was found.
                            if ("ZL1".equals(code) || ("T1".equals(code) && riskIds.contains("T1") && riskIds.contains("TU1"))) {
                                for (InsuranceDocument item : body.getItems()) {
                                    // Same first-match rule as for the terms, but with the price
                                    // tables prefix.
                                    if (item.getName().toLowerCase().startsWith("oceňovací tabulky")) {
                                        pricesDocumentId = item.getDocumentId();

                                        if (recycler.getAdapter() != null) {
                                            ((RiskRP1Adapter) recycler.getAdapter()).setPricesDocumentId(pricesDocumentId);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseInsuranceTerms> call, Throwable t) {
                // A failure only hides the overlay, and both document ids stay null.
                progress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onTerms() {
        getDocumentsArchive(insuranceTermsDocumentId);
    }

    @Override
    public void onPrices() {
        // Opens the price tables through the inherited archive download.
        getDocumentsArchive(pricesDocumentId);
    }
}

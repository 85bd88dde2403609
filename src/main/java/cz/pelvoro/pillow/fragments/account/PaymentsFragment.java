/*
 * Shows one policy's payment details: a payments report, prescriptions and bonuses. Each is
 * fetched by its own request and pushed into a single PaymentsAdapter. newInstance stores the
 * policy id and the account as JSON in the arguments. onCreateView resolves the policy from the
 * shared PolicyCacheList, starts the three requests and sets the adapter. Responses may arrive in
 * any order, and each one fills only its own part of the adapter. A pay click from the adapter
 * opens a QR payment screen built from the account's bank details.
 */
package cz.pelvoro.pillow.fragments.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.adapters.account.PaymentsAdapter;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.fragments.car.BaseFragment;
import cz.pelvoro.pillow.models.account.GwtXmlParAccountChangeList;
import cz.pelvoro.pillow.models.account.GwtXmlParMyInsuranceAccount;
import cz.pelvoro.pillow.models.account.GwtXmlParPolicyPaymentsReportList;
import cz.pelvoro.pillow.models.account.GwtXmlParPolicyPrescription;
import cz.pelvoro.pillow.models.account.GwtXmlParPolicyPrescriptionList;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentsFragment extends BaseFragment implements PaymentsAdapter.PaymentsListener {

    public static final String TAG = "PaymentsFragment";

    private static final String POLICY_ID = "policy_id";
    private static final String ACCOUNT = "account";

    @BindView(R.id.payments_recycler)
    RecyclerView recycler;

    /**
     * Read from the arguments in onCreateView and used by onPayClick for the currency, the
     * variable symbol and the bank account.
     */
    private GwtXmlParMyInsuranceAccount account;

    public static PaymentsFragment newInstance(String policyID, GwtXmlParMyInsuranceAccount account) {
        PaymentsFragment fragment = new PaymentsFragment();

        Bundle args = new Bundle();
        args.putString(POLICY_ID, policyID);
        args.putString(ACCOUNT, new Gson().toJson(account));
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payments, container, false);
        ButterKnife.bind(this, view);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));

        if (getArguments() != null) {
            account = new Gson().fromJson(getArguments().getString(ACCOUNT), GwtXmlParMyInsuranceAccount.class);
            String policyID = getArguments().getString(POLICY_ID);
            try {
                // If the cache is not initialized, the exception is swallowed: no request is sent
                // and the list gets no adapter.
                PolicyCacheEntry policyCacheEntry = PolicyCacheList.getInstance().get(policyID);
                // The requests are enqueued before the adapter is set. Retrofit delivers callbacks
                // on the main thread, which is busy running onCreateView, so no callback can run
                // before setAdapter below.
                getPaymentsReport(policyCacheEntry.getId());
                getPolicyPrescriptions(policyCacheEntry.getId());
                getBonuses(policyCacheEntry.getId());
                recycler.setAdapter(new PaymentsAdapter(policyCacheEntry, account, this));
            } catch (NotInitializedException e) {
            }
        }

        return view;
    }

    /**
     * Fetches the payments report with the uid from Prefs and hands the body to the adapter.
     */
    private void getPaymentsReport(@NonNull String policyId) {
        Api.getService(getContext()).getPaymentsReport(
                Prefs.getRestUid(getContext()),
                policyId).enqueue(new Callback<GwtXmlParPolicyPaymentsReportList>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicyPaymentsReportList> call, Response<GwtXmlParPolicyPaymentsReportList> response) {
                // Unsuccessful responses and a missing adapter are ignored. The failure callback
                // below is empty, so in both cases the adapter receives nothing.
                if (!response.isSuccessful() || recycler.getAdapter() == null) return;
                ((PaymentsAdapter) recycler.getAdapter()).setPaymentsReport(response.body());
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicyPaymentsReportList> call, Throwable t) {

            }
        });
    }


    /**
     * Fetches the prescriptions. A null body is replaced by a new list so the enforcement check
     * below always has an object.
     */
    private void getPolicyPrescriptions(@NonNull String policyId) {
        Api.getService(getContext()).getPolicyPrescriptions(
                Prefs.getRestUid(getContext()),
                policyId).enqueue(new Callback<GwtXmlParPolicyPrescriptionList>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicyPrescriptionList> call, Response<GwtXmlParPolicyPrescriptionList> response) {
                if (!response.isSuccessful() || recycler.getAdapter() == null) return;

                GwtXmlParPolicyPrescriptionList prescriptions = response.body();
                if (prescriptions == null) {
                    prescriptions = new GwtXmlParPolicyPrescriptionList();
                }
                // When the response flags enforcement, one extra prescription marked with the
                // enforcement premium type is appended before the adapter gets the list.
                if (prescriptions.getEnforcement()) {
                    GwtXmlParPolicyPrescription prescription = new GwtXmlParPolicyPrescription();
                    prescription.setPremiumTypeEnforcement();
                    prescriptions.getPolicyPrescriptions().add(prescription);
                }

                ((PaymentsAdapter) recycler.getAdapter()).setPolicyPrescriptions(prescriptions);
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicyPrescriptionList> call, Throwable t) {

            }
        });
    }

    /**
     * Fetches the bonuses as an account change list and passes the body to the adapter unchanged.
     */
    private void getBonuses(@NonNull String policyId) {
        Api.getService(getContext()).getPaymentsBonuses(
                Prefs.getRestUid(getContext()),
                policyId).enqueue(new Callback<GwtXmlParAccountChangeList>() {
            @Override
            public void onResponse(Call<GwtXmlParAccountChangeList> call, Response<GwtXmlParAccountChangeList> response) {
                if (!response.isSuccessful() || recycler.getAdapter() == null) return;
                ((PaymentsAdapter) recycler.getAdapter()).setBonuses(response.body());
            }

            @Override
            public void onFailure(Call<GwtXmlParAccountChangeList> call, Throwable t) {

            }
        });
    }

    /**
     * Opens a QR payment for the amount. The amount is negated here (1200.0 becomes -1200.0), and
     * QrFragment turns negatives positive again, so 1200.0 is shown and requested.
     */
    @Override
    public void onPayClick(double amount) {
        if (getActivity() == null) {
            return;
        }
        String currency = this.account.getCurrency();
        String vs = this.account.getVariableSymbol();
        QrFragment qrFragment = QrFragment.newInstance(amount * (-1), account.getInsuranceCompanyBankAccount().getAccountWithBank(getContext()), vs, currency);
        ((MenuActivity) getActivity()).addFragment(qrFragment, getString(R.string.pay_the_debt), QrFragment.TAG);
    }
}

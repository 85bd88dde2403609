/*
 * Shows an account change as a list of policy payments and leads from it to a policy's details or
 * its payment history. newInstance stores the change and the account as Gson JSON strings in the
 * arguments, and onCreateView reads them back. It keeps the account in a field and gives the
 * change to a PaymentAdapter that calls back into this fragment. Both click handlers push a new
 * fragment through the host, which must be a MenuActivity.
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
import cz.pelvoro.pillow.adapters.account.PaymentAdapter;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.fragments.car.BaseFragment;
import cz.pelvoro.pillow.fragments.policy.PolicyAPFragment;
import cz.pelvoro.pillow.fragments.policy.PolicyPM1Fragment;
import cz.pelvoro.pillow.fragments.policy.PolicyRP1Fragment;
import cz.pelvoro.pillow.models.account.GwtXmlParAccountChange;
import cz.pelvoro.pillow.models.account.GwtXmlParMyInsuranceAccount;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;

public class PaymentFragment extends BaseFragment implements PaymentAdapter.PaymentListener {

    public static final String TAG = "PaymentFragment";

    /**
     * Argument keys. Each value is a JSON string, because the models go into the Bundle as text.
     */
    private static final String CHANGE = "change";
    private static final String ACCOUNT = "account";

    @BindView(R.id.payment_recycler)
    RecyclerView recycler;

    /**
     * Read from the arguments in onCreateView so that onPaymentsClick can pass it on. It stays
     * null when the fragment has no arguments.
     */
    private GwtXmlParMyInsuranceAccount account;

    public static PaymentFragment newInstance(GwtXmlParAccountChange change, GwtXmlParMyInsuranceAccount account) {
        PaymentFragment fragment = new PaymentFragment();

        Bundle args = new Bundle();
        args.putString(CHANGE, new Gson().toJson(change));
        args.putString(ACCOUNT, new Gson().toJson(account));
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment, container, false);
        ButterKnife.bind(this, view);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));

        // Without arguments no adapter is set and the list stays empty.
        if (getArguments() != null) {
            account = new Gson().fromJson(getArguments().getString(ACCOUNT), GwtXmlParMyInsuranceAccount.class);
            GwtXmlParAccountChange change = new Gson().fromJson(getArguments().getString(CHANGE), GwtXmlParAccountChange.class);
            // The adapter gets this fragment as its listener, and that is how onPolicyClick and
            // onPaymentsClick are reached.
            recycler.setAdapter(new PaymentAdapter(getContext(), change, this));
        }

        return view;
    }

    @Override
    public void onPolicyClick(PolicyCacheEntry policyCacheEntry) {
        // Returns early when detached or when the entry has no policy data, because the RP1 and
        // PM1 branches read their titles from it.
        if (getActivity() == null || policyCacheEntry.getParPolicy() == null) {
            return;
        }
        // The product code picks the detail screen and its title. AP1 and AP2 use the entry name.
        // RP1 uses the name of the party with role "8", or the entry name if there is none. PM1
        // uses the policy's user description. Any other code opens nothing.
        if ("AP1".equals(policyCacheEntry.getProductCode()) || "AP2".equals(policyCacheEntry.getProductCode())) {
            String title = policyCacheEntry.getName();
            ((MenuActivity) getActivity()).addFragment(PolicyAPFragment.newInstance(policyCacheEntry.getId()), title, "PolicyFragment");
        } else if ("RP1".equals(policyCacheEntry.getProductCode())) {
            GwtXmlParParty driver = policyCacheEntry.getParPolicy().getPartyByRole("8");
            String title = driver != null ? driver.getPersonName() : policyCacheEntry.getName();
            ((MenuActivity) getActivity()).addFragment(PolicyRP1Fragment.newInstance(policyCacheEntry.getId()), title, "PolicyFragment");
        } else if ("PM1".equals(policyCacheEntry.getProductCode())) {
            String title = policyCacheEntry.getParPolicy().getUserDescription();
            ((MenuActivity) getActivity()).addFragment(PolicyPM1Fragment.newInstance(policyCacheEntry.getId()), title, "PolicyFragment");
        }
    }

    @Override
    public void onPaymentsClick(PolicyCacheEntry policyCacheEntry) {
        if (getActivity() == null) {
            return;
        }
        // The account from the arguments is passed on to the payments screen, and the entry name
        // becomes its title.
        PaymentsFragment fragment = PaymentsFragment.newInstance(policyCacheEntry.getId(), account);
        ((MenuActivity)getActivity()).addFragment(fragment, policyCacheEntry.getName(), PaymentsFragment.TAG);
    }
}

/*
 * Shows a list of bank accounts for the user to pick as the account for sending money, then hands
 * the choice to MenuActivity. onCreateView restores the earlier choice from JSON arguments,
 * attaches a ChooseAccountAdapter and starts a chain of REST calls. The chain is getLastAccount,
 * then getNGOs when the company check passes, then one getNGOBankAccount per NGO. Every callback
 * appends to or edits the shared bankAccounts list and pushes it again to the adapter together
 * with ngoCount. The list holds the last account, if the server returns one, followed by the NGOs
 * in server order.
 */
package cz.pelvoro.pillow.fragments.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.adapters.account.ChooseAccountAdapter;
import cz.pelvoro.pillow.fragments.car.BaseFragment;
import cz.pelvoro.pillow.models.account.GwtXmlBankAccount;
import cz.pelvoro.pillow.models.login.GwtXmlCodelistEntry;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChooseAccountFragment extends BaseFragment implements ChooseAccountAdapter.ChooseAccountListener{

    public final static String TAG = "ChooseAccountFragment";
    /**
     * Argument key under which newInstance stores the account as a Gson JSON string.
     */
    public final static String LAST_ACCOUNT_JSON = "last_account_josn";

    @BindView(R.id.choose_account_recycler)
    RecyclerView recycler;
    @BindView(R.id.progress)
    RelativeLayout progress;


    /**
     * Shared list filled by the callbacks. Index 0 holds the last account when the server returns
     * one, followed by one entry per NGO. NGO indices are fixed when the entries are appended and
     * are later used to patch bank details in place.
     */
    private List<GwtXmlBankAccount> bankAccounts = new ArrayList<>();
    /**
     * Length of the NGO block at the end of bankAccounts, passed to the adapter with the list. It
     * stays 0 until the NGO codelist arrives.
     */
    private int ngoCount = 0;

    /**
     * The account travels as a JSON string, so the Bundle needs no Parcelable. A null account is
     * written as JSON null and reads back as null in onCreateView.
     */
    public static ChooseAccountFragment newInstance(GwtXmlBankAccount lastAccount) {
        ChooseAccountFragment fragment = new ChooseAccountFragment();
        Bundle args = new Bundle();
        args.putString(LAST_ACCOUNT_JSON, new Gson().toJson(lastAccount));
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_choose_account, container, false);
        ButterKnife.bind(this, v);

        // The fragment must be created through newInstance, since getArguments() is read here
        // without a null check.
        String lastAccountJson = getArguments().getString(LAST_ACCOUNT_JSON);

        Gson gson = new Gson();
        GwtXmlBankAccount lastAccount = gson.fromJson(lastAccountJson, GwtXmlBankAccount.class);

        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives the earlier choice before any account data has loaded.
        recycler.setAdapter(new ChooseAccountAdapter(this, lastAccount));

        // Loading starts each time a new view is created.
        getLastAccount();

        return v;
    }

    private void getLastAccount() {
        // Progress stays shown across the chain and is hidden by whichever step ends it.
        progress.setVisibility(View.VISIBLE);
        Api.getService(getContext()).getLastAccount(Prefs.getRestUid(getContext())).enqueue(new Callback<GwtXmlBankAccount>() {
            @Override
            public void onResponse(Call<GwtXmlBankAccount> call, Response<GwtXmlBankAccount> response) {
                // getContext() is null once the fragment is detached. The check keeps getString
                // and Prefs from running in that case.
                if (response.isSuccessful() && getContext() != null) {
                    GwtXmlBankAccount account = response.body();
                    if (account != null) {
                        // Whatever name the server sent is replaced with the localized
                        // last-account label.
                        account.setName(ChooseAccountFragment.this.getString(R.string.last_account));
                        bankAccounts.add(account);
                        // The adapter is cast back to ChooseAccountAdapter, the type set in
                        // onCreateView.
                        if (recycler.getAdapter() != null) {
                            ((ChooseAccountAdapter) recycler.getAdapter()).setBankAccounts(bankAccounts, ngoCount);
                        }
                    }
                }

                // NGO accounts are offered only for this company; the progress stays visible until they load
                if (getContext() != null && Prefs.isCompanyPillowCz(getContext())) {
                    getNGOs();
                } else {
                    progress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlBankAccount> call, Throwable t) {
                // A failure adds no last-account entry, so NGO entries start at index 0.
                progress.setVisibility(View.GONE);
                if (getContext() != null) {
                    if (Prefs.isCompanyPillowCz(getContext())) {
                        getNGOs();
                    }
                }
            }
        });
    }

    private void getNGOs() {
        Api.getService(getContext()).getNGOs(Prefs.getRestUid(getContext())).enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                // Hidden before anything else, because this reply ends the loading chain whether
                // or not it is usable.
                progress.setVisibility(View.GONE);
                if (response.isSuccessful() && getContext() != null) {
                    GwtXmlCodelistEntries codelist = response.body();
                    if (codelist != null && codelist.getEntry() != null) {
                        // First index of the NGO block. For example, with the last account loaded
                        // it is 1, so three NGOs occupy indices 1, 2 and 3.
                        int startPosition = bankAccounts.size();
                        // Set to the codelist size. Each entry below appends exactly one account,
                        // so this equals the length of the NGO block.
                        ngoCount = codelist.getEntry().size();
                        for (GwtXmlCodelistEntry entry : codelist.getEntry()) {
                            // The KOD value is used only as the key for the bank-account request,
                            // and NAZ becomes the displayed name.
                            String code = entry.getStringValue("KOD");
                            String name = entry.getStringValue("NAZ");

                            // Placeholder that has only a name. Bank and account number stay unset
                            // until its own request answers.
                            GwtXmlBankAccount account = new GwtXmlBankAccount();
                            account.setName(name);

                            bankAccounts.add(account);

                            // bank details are filled in later at this position
                            getNGOBankAccount(code, startPosition);

                            startPosition++;
                        }
                    }

                    // Pushes the names at once, so they show before any bank details arrive.
                    if (recycler.getAdapter() != null) {
                        ((ChooseAccountAdapter) recycler.getAdapter()).setBankAccounts(bankAccounts, ngoCount);
                    }
                } else {
                    // Unsuccessful responses go to the shared known-error handling.
                    ApiUtils.checkForKnownErrors(getActivity(), response);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Copies bank and account number into the placeholder at position. The requests run in
     * parallel and can finish in any order, but each one touches only its own index. A failed
     * request leaves the entry with just its name.
     */
    private void getNGOBankAccount(String code, int position) {
        Api.getService(getContext()).getNGOBankAccount(Prefs.getRestUid(getContext()), code).enqueue(new Callback<GwtXmlBankAccount>() {
            @Override
            public void onResponse(Call<GwtXmlBankAccount> call, Response<GwtXmlBankAccount> response) {
                if (response.isSuccessful() && getContext() != null) {
                    GwtXmlBankAccount account = response.body();
                    if (account != null) {
                        bankAccounts.get(position).setBank(account.getBank());
                        bankAccounts.get(position).setAccountNumber(account.getAccountNumber());
                        // The whole list is handed to the adapter again after each single update.
                        if (recycler.getAdapter() != null) {
                            ((ChooseAccountAdapter) recycler.getAdapter()).setBankAccounts(bankAccounts, ngoCount);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlBankAccount> call, Throwable t) {

            }
        });
    }

    /**
     * Called by the adapter when a row is tapped. It stores the account on the host, which is cast
     * to MenuActivity, and then pops this fragment.
     */
    @Override
    public void onAccountChosen(GwtXmlBankAccount bankAccount) {
        if (getActivity() != null) {
            MenuActivity activity = (MenuActivity) getActivity();
            activity.setSendMoneyAccount(bankAccount);
            activity.removeFragment();
        }
    }
}

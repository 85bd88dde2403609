/*
 * Shows the user's insurance account as a list with two pages: the present page lists policy
 * prescriptions, and the history page lists account changes grouped under month-and-year titles.
 * When the view is created, a prescriptions-processing request is sent, and the selected page
 * loads only after that request completes, whether it succeeds or fails. NGO bank accounts and a
 * minimum online payment amount are fetched alongside it. Each page switch stores the page,
 * restyles the toggle buttons, creates or updates one shared AccountAdapter, and requests that
 * page's data plus the account. Taps from the adapter, the debt bottom sheet and the search menu
 * open other fragments through MenuActivity, passing the last loaded account.
 */
package cz.pelvoro.pillow.fragments.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.adapters.account.AccountAdapter;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.fragments.car.BaseFragment;
import cz.pelvoro.pillow.interfaces.ApiService;
import cz.pelvoro.pillow.models.account.ChangeOrTitle;
import cz.pelvoro.pillow.models.account.GwtXmlBankAccount;
import cz.pelvoro.pillow.models.account.GwtXmlParAccountChange;
import cz.pelvoro.pillow.models.account.GwtXmlParAccountChangeList;
import cz.pelvoro.pillow.models.account.GwtXmlParMyInsuranceAccount;
import cz.pelvoro.pillow.models.account.GwtXmlParPolicyPrescription;
import cz.pelvoro.pillow.models.account.GwtXmlParPolicyPrescriptionList;
import cz.pelvoro.pillow.models.car.ResponseCode;
import cz.pelvoro.pillow.models.login.GwtXmlCodelistEntry;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the adapter's click listener, the policy cache listener and the pull-to-refresh
 * listener. The page field decides which network results are allowed into the shared adapter.
 */
public class AccountFragment extends BaseFragment
        implements AccountAdapter.AccountListener, PolicyCacheList.PolicyCacheListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Page values are passed to AccountAdapter, and every setter compares against them, so a
     * response for the page that is not shown is dropped.
     */
    public static final int PAGE_HISTORY = 0;
    public static final int PAGE_PRESENT = 1;

    public static final String TAG = "AccountFragment";

    @BindView(R.id.account_recycler)
    RecyclerView recycler;
    @BindView(R.id.account_refresh)
    SwipeRefreshLayout layoutRefresh;
    @BindView(R.id.progress)
    RelativeLayout progress;
    @BindView(R.id.account_empty_recycler)
    TextView textEmptyRecycler;
    @BindView(R.id.debt_bottom_sheet)
    LinearLayout debtBottomSheet;
    @BindView(R.id.debt_wallet_layout)
    LinearLayout layoutDebtWallet;
    @BindView(R.id.account_history)
    TextView buttonHistory;
    @BindView(R.id.account_present)
    TextView buttonPresent;

    /**
     * Created in onCreateView, so onResume and every page switch assume the view already exists.
     */
    private BottomSheetBehavior sheetBehavior;
    /**
     * Starts on the present page, so the first load after prescription processing shows
     * prescriptions.
     */
    private int page = PAGE_PRESENT;

    /**
     * Filled by getNGOs with one entry per codelist entry, in response order. getNGOBankAccount
     * later completes each entry by its index. Stays null until getNGOs succeeds and is handed on
     * as it is, null or not, to the adapter and the search fragment.
     */
    private List<GwtXmlBankAccount> ngoBankAccounts;
    /**
     * Holds the last body returned by getAccount. It is null until the first success, and the
     * click handlers read its bank account, variable symbol and currency.
     */
    private GwtXmlParMyInsuranceAccount account;

    /**
     * Replaced wholesale by each prescriptions response, even when the present page is not
     * showing.
     */
    private List<GwtXmlParPolicyPrescription> policyPrescriptions;

    /**
     * Captured in onCreateOptionsMenu, which can run after history or present, hence their null
     * checks. It is visible only on the history page.
     */
    private MenuItem menuSearch;

    /**
     * Holds the code string from getMinOnlinePaymentAmount and stays null until that call
     * succeeds.
     */
    private String minOnlinePaymentAmount = null;

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_account, container, false);
        // Binding must come before any use of the annotated view fields below.
        ButterKnife.bind(this, v);
        layoutRefresh.setOnRefreshListener(this);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));

        // The behaviour is taken from the debt sheet view; BottomSheetBehavior.from requires that
        // view to sit directly in a CoordinatorLayout.
        sheetBehavior = BottomSheetBehavior.from(debtBottomSheet);
        layoutDebtWallet.setVisibility(View.GONE);

        // Registered here and removed in onDestroyView, so cache callbacks only arrive while the
        // views are bound.
        PolicyCacheList.getInstance().addListener(this);

        // The page loads from this call's callback, so account data is requested only after
        // processing returns.
        prescriptionsProcessing();

        // These two requests do not depend on the processing call and run at the same time.
        getNGOs();
        getMinOnlinePaymentAmount();

        return v;
    }

    /**
     * Sends the processing request for the party and ignores its body. Success and failure both
     * lead to showHistoryOrPresent, whose page fetch later hides the progress overlay. If there is
     * no context, nothing is sent.
     */
    private void prescriptionsProcessing() {
        layoutRefresh.setRefreshing(false);
        progress.setVisibility(View.VISIBLE);

        Context ctx = getContext();
        if (ctx != null) {
            ApiService service = Api.getService(ctx);
            Call<GwtXmlParAccountChangeList> call =
                    service.prescriptionsProcessing(Prefs.getRestUid(ctx),
                            Prefs.getPartyObjId(ctx));
            call.enqueue(new Callback<GwtXmlParAccountChangeList>() {
                @Override
                public void onResponse(@NonNull Call<GwtXmlParAccountChangeList> call,
                                       @NonNull Response<GwtXmlParAccountChangeList> response) {
                    showHistoryOrPresent();
                }

                @Override
                public void onFailure(@NonNull Call<GwtXmlParAccountChangeList> call,
                                      @NonNull Throwable t) {
                    showHistoryOrPresent();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Removing the listener stops policy cache events from reaching a fragment whose views are
        // gone.
        super.onDestroyView();
        PolicyCacheList.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Collapses the debt sheet each time the fragment comes back to the foreground.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Reloads whichever page the page field selects, including its restyling and its fetches.
     */
    public void showHistoryOrPresent() {
        if (page == PAGE_PRESENT) {
            present();
        } else {
            history();
        }
    }

    @Override
    public void onRefresh() {
        // Without a network connection, only the refresh spinner is stopped and the current rows
        // stay.
        if (getContext() != null && ApiUtils.isNetworkAvailable(getContext())) {
            prescriptionsProcessing();
        } else {
            layoutRefresh.setRefreshing(false);
        }
    }

    /**
     * Loads the party's account changes for the history page with fixed request flags. The result
     * goes to setChangesOrTitles, which inserts month titles.
     */
    private void getPartyChanges() {
        layoutRefresh.setRefreshing(false);
        progress.setVisibility(View.VISIBLE);

        ApiService service = Api.getService(getContext());
        Call<GwtXmlParAccountChangeList> call =
                service.getPartyChanges(Prefs.getRestUid(getContext()),
                        Prefs.getPartyObjId(getContext()), true, true, "2");
        call.enqueue(new Callback<GwtXmlParAccountChangeList>() {
            @Override
            public void onResponse(@NonNull Call<GwtXmlParAccountChangeList> call,
                                   @NonNull Response<GwtXmlParAccountChangeList> response) {
                progress.setVisibility(View.GONE);
                // The context check skips the update once the fragment is detached. Unsuccessful
                // responses go to the shared error check, and network failures only hide the
                // overlay.
                if (response.isSuccessful() && getContext() != null) {
                    GwtXmlParAccountChangeList partyChangeList = response.body();
                    setChangesOrTitles(partyChangeList);
                } else {
                    ApiUtils.checkForKnownErrors(getActivity(), response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<GwtXmlParAccountChangeList> call,
                                  @NonNull Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Requests account changes with fixed paging arguments. Unlike getPartyChanges, the result
     * goes to setChanges, which shows changes without month titles.
     */
    private void getAccountChanges() {
        layoutRefresh.setRefreshing(false);
        progress.setVisibility(View.VISIBLE);

        ApiService service = Api.getService(getContext());
        Call<GwtXmlParAccountChangeList> call =
                service.getAccountChanges(Prefs.getRestUid(getContext()), true, true, 0, 1000);
        call.enqueue(new Callback<GwtXmlParAccountChangeList>() {
            @Override
            public void onResponse(@NonNull Call<GwtXmlParAccountChangeList> call,
                                   @NonNull Response<GwtXmlParAccountChangeList> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful() && getContext() != null) {
                    setChanges(response.body());
                } else {
                    ApiUtils.checkForKnownErrors(getActivity(), response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<GwtXmlParAccountChangeList> call,
                                  @NonNull Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the history rows by putting a title before every change whose month or year differs
     * from the previous change. For example, changes in months 3, 3 and 4 of one year become five
     * rows: title, change, change, title, change. Grouping relies on the server's order, because
     * only neighbouring changes are compared. A null or empty list clears the rows and shows the
     * empty text.
     */
    public void setChangesOrTitles(GwtXmlParAccountChangeList partyChangeList) {
        if (page == PAGE_HISTORY && recycler.getAdapter() != null) {
            List<ChangeOrTitle> changesOrTitles = new ArrayList<>();
            if (partyChangeList != null && partyChangeList.getChanges() != null && !partyChangeList.getChanges()
                    .isEmpty()) {
                GwtXmlParAccountChange last = null;
                for (GwtXmlParAccountChange change : partyChangeList.getChanges()) {
                    // A null last forces a title before the first change.
                    if (last == null || !Objects.equals(last.getMonth(),
                            change.getMonth()) ||
                            !Objects.equals(last.getYear(), change.getYear())) {
                        changesOrTitles.add(new ChangeOrTitle(null,
                                change.getMonthAndYear(getContext())));
                    }
                    changesOrTitles.add(new ChangeOrTitle(change, null));

                    last = change;
                }
                ((AccountAdapter) recycler.getAdapter()).setChangesOrTitles(changesOrTitles);
                textEmptyRecycler.setVisibility(View.GONE);
            } else {
                ((AccountAdapter) recycler.getAdapter()).setChangesOrTitles(new ArrayList<>());
                textEmptyRecycler.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Passes changes straight to the adapter with no titles. An empty or null result clears the
     * rows through setChangesOrTitles with an empty list.
     */
    public void setChanges(GwtXmlParAccountChangeList response) {
        if (page == PAGE_HISTORY && recycler.getAdapter() != null) {
            if (response != null && response.getChanges() != null && !response.getChanges()
                    .isEmpty()) {
                ((AccountAdapter) recycler.getAdapter()).setChanges(response.getChanges());
                textEmptyRecycler.setVisibility(View.GONE);
            } else {
                ((AccountAdapter) recycler.getAdapter()).setChangesOrTitles(new ArrayList<>());
                textEmptyRecycler.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Failures are silent, and the previous account is kept.
     */
    private void getAccount() {
        ApiService service = Api.getService(getContext());
        Call<GwtXmlParMyInsuranceAccount> call =
                service.getAccount(Prefs.getRestUid(getContext()));
        call.enqueue(new Callback<GwtXmlParMyInsuranceAccount>() {
            @Override
            public void onResponse(@NonNull Call<GwtXmlParMyInsuranceAccount> call,
                                   @NonNull Response<GwtXmlParMyInsuranceAccount> response) {
                if (response.isSuccessful() && getContext() != null) {
                    setAccount(response.body());
                }
            }

            @Override
            public void onFailure(@NonNull Call<GwtXmlParMyInsuranceAccount> call,
                                  @NonNull Throwable t) {
            }
        });
    }

    /**
     * The account is stored even without an adapter, so later clicks and new fragments still
     * receive it.
     */
    public void setAccount(GwtXmlParMyInsuranceAccount account) {
        this.account = account;
        if (recycler.getAdapter() != null) {
            ((AccountAdapter) recycler.getAdapter()).setAccount(account);
        }
    }

    /**
     * The adapter reports buttons by number. 1 expands the debt sheet, 2 opens SendMoneyFragment,
     * 3 opens a QR code for recharging. Other ids are ignored.
     */
    @Override
    public void onButtonClick(int id) {
        if (id == 1) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else if (id == 2) {
            if (getActivity() != null) {
                // Before the send screen opens, the current time is saved as the last transfer
                // time and the stored authorize duration is reset to zero.
                Prefs.setLastTransferTime(getContext(), System.currentTimeMillis());
                Prefs.setAuthorizeWSDuration(getContext(), 0L);
                SendMoneyFragment fragment = SendMoneyFragment.newInstance(account);
                ((MenuActivity) getActivity()).addFragment(fragment,
                        getString(R.string.send_to_account), "SendMoneyFragment");
            }
        } else if (id == 3) {
            if (getActivity() != null) {
                // This QR carries the bank account, variable symbol and currency but no amount.
                // The debt sheet's QR adds the account's state value as the amount.
                QrFragment fragment = QrFragment.newInstance(
                        account.getInsuranceCompanyBankAccount()
                                .getAccountWithBank(getContext()),
                        account.getVariableSymbol(),
                        account.getCurrency());
                ((MenuActivity) getActivity()).addFragment(fragment,
                        getString(R.string.recharge_money), "QrFragment");
            }
        }
    }

    @Override
    public void onChangeClick(GwtXmlParAccountChange change) {
        if (getActivity() != null) {
            // Opens the detail of one change together with the current account.
            PaymentFragment fragment = PaymentFragment.newInstance(change, account);
            ((MenuActivity) getActivity()).addFragment(fragment,
                    getString(R.string.payment_detail), "PaymentFragment");
        }
    }

    @Override
    public void onPolicyClick(PolicyCacheEntry policy) {
        // A null policy is ignored. The policy's id and name identify the payments screen and its
        // title.
        if (getActivity() != null && policy != null) {
            PaymentsFragment fragment = PaymentsFragment.newInstance(policy.getId(), account);
            ((MenuActivity) getActivity()).addFragment(fragment, policy.getName(),
                    "PaymentsFragment");
        }
    }

    @OnClick(R.id.debt_qr)
    public void debtQr() {
        // The sheet is hidden before the QR fragment is added, so it is not left open behind it.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        if (getActivity() != null) {
            // The amount is the account's state value converted to double.
            QrFragment fragment = QrFragment.newInstance(account.getStateValue()
                            .doubleValue(),
                    account.getInsuranceCompanyBankAccount()
                            .getAccountWithBank(getContext()),
                    account.getVariableSymbol(),
                    account.getCurrency());
            ((MenuActivity) getActivity()).addFragment(fragment, getString(R.string.payment),
                    "QrFragment");
        }
    }

    @OnClick(R.id.debt_close)
    public void debtClose() {
        // Only collapses the sheet; nothing is reloaded.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public void onPoliciesInitStarted() {
    }

    @Override
    public void onPoliciesInitFinished() {
        // Redraws every row once the policy cache finishes initialising. The start and per-policy
        // change events are not handled.
        if (recycler.getAdapter() != null) {
            recycler.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onPoliciesChange(PolicyCacheEntry policy) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected would not be invoked
        // for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.account, menu);
        // The item reference is kept so history and present can show or hide it.
        menuSearch = menu.findItem(R.id.menu_account_search);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The search screen gets the NGO list and the account as they are at tap time, either of
        // which may still be null.
        if (item.getItemId() == R.id.menu_account_search) {
            if (getActivity() != null) {
                ((MenuActivity) getActivity()).addFragment(
                        AccountSearchFragment.newInstance(ngoBankAccounts, account),
                        getString(R.string.payment_search), "AccountSearchFragment");
            }
        }
        // The super result is returned, so the item is not reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.account_history)
    public void history() {
        // A detached fragment ignores the click, leaving the page field unchanged.
        if (getContext() != null) {
            page = PAGE_HISTORY;

            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

            if (menuSearch != null) {
                menuSearch.setVisible(true);
            }

            // The selected button gets the toggle-selected colour and background, and the other
            // gets the theme base colour.
            buttonHistory.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));
            buttonPresent.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));
            buttonHistory.setBackgroundResource(R.drawable.toggle_sel_right);
            buttonPresent.setBackgroundResource(R.drawable.toggle_unsel_left);

            // The adapter is created once, by whichever page shows first, with the NGO list known
            // at that moment. Later switches only change its page.
            if (recycler.getAdapter() == null) {
                recycler.setAdapter(new AccountAdapter(this, true, ngoBankAccounts, page));
            } else {
                ((AccountAdapter) recycler.getAdapter()).setPage(page);
            }
            // The empty text is hidden until the page's response decides whether rows exist.
            textEmptyRecycler.setVisibility(View.GONE);

            // Both page data and the account are fetched on every switch, so toggling also
            // refreshes the account.
            getPartyChanges();
            getAccount();
        }
    }

    @OnClick(R.id.account_present)
    public void present() {
        if (getContext() != null) {
            page = PAGE_PRESENT;

            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

            if (menuSearch != null) {
                menuSearch.setVisible(false);
            }

            // Mirrors history with the colours and backgrounds swapped, and hides the search item.
            buttonHistory.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));
            buttonPresent.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));
            buttonHistory.setBackgroundResource(R.drawable.toggle_unsel_right);
            buttonPresent.setBackgroundResource(R.drawable.toggle_sel_left);

            if (recycler.getAdapter() == null) {
                recycler.setAdapter(new AccountAdapter(this, true, ngoBankAccounts, page));
            } else {
                ((AccountAdapter) recycler.getAdapter()).setPage(page);
            }
            textEmptyRecycler.setVisibility(View.GONE);

            getPartyPrescriptions();
            getAccount();
        }
    }

    /**
     * Loads prescriptions for the party with a fixed argument. The result goes to
     * setPartyPrescriptions, and error handling matches the history fetch.
     */
    private void getPartyPrescriptions() {
        layoutRefresh.setRefreshing(false);
        progress.setVisibility(View.VISIBLE);

        ApiService service = Api.getService(getContext());
        Call<GwtXmlParPolicyPrescriptionList> call =
                service.getPartyPrescriptions(Prefs.getRestUid(getContext()),
                        Prefs.getPartyObjId(getContext()), 2);
        call.enqueue(new Callback<GwtXmlParPolicyPrescriptionList>() {
            @Override
            public void onResponse(@NonNull Call<GwtXmlParPolicyPrescriptionList> call,
                                   @NonNull Response<GwtXmlParPolicyPrescriptionList> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful() && getContext() != null) {
                    GwtXmlParPolicyPrescriptionList partyPolicyList = response.body();
                    setPartyPrescriptions(partyPolicyList);
                } else {
                    ApiUtils.checkForKnownErrors(getActivity(), response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<GwtXmlParPolicyPrescriptionList> call,
                                  @NonNull Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads prescriptions without the party id. The result goes to setMyPolicyPrescriptions, which
     * reorders them before display.
     */
    private void getMyPolicyPrescriptions() {
        layoutRefresh.setRefreshing(false);
        progress.setVisibility(View.VISIBLE);

        ApiService service = Api.getService(getContext());
        Call<GwtXmlParPolicyPrescriptionList> call =
                service.getMyPolicyPrescriptions(Prefs.getRestUid(getContext()));
        call.enqueue(new Callback<GwtXmlParPolicyPrescriptionList>() {
            @Override
            public void onResponse(@NonNull Call<GwtXmlParPolicyPrescriptionList> call,
                                   @NonNull Response<GwtXmlParPolicyPrescriptionList> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful() && getContext() != null) {
                    setMyPolicyPrescriptions(response.body());
                } else {
                    ApiUtils.checkForKnownErrors(getActivity(), response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<GwtXmlParPolicyPrescriptionList> call,
                                  @NonNull Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The list is stored regardless of page, but only the present page pushes it to the adapter. A
     * null list counts as zero and is treated as empty.
     */
    public void setPartyPrescriptions(GwtXmlParPolicyPrescriptionList response) {
        policyPrescriptions = response.getPolicyPrescriptions();
        if (page == PAGE_PRESENT && recycler.getAdapter() != null) {
            int count =
                    policyPrescriptions != null ? policyPrescriptions.size() : 0;
            if (count > 0) {
                ((AccountAdapter) recycler.getAdapter()).setPolicies(policyPrescriptions);
                textEmptyRecycler.setVisibility(View.GONE);
            } else {
                // With no prescriptions, the rows are cleared and the empty text is shown.
                ((AccountAdapter) recycler.getAdapter()).setPolicies(new ArrayList<>());
                textEmptyRecycler.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setMyPolicyPrescriptions(GwtXmlParPolicyPrescriptionList response) {
        // Items keep their response order within each of the three lists.
        List<GwtXmlParPolicyPrescription> paymentsFirst = new ArrayList<>();
        List<GwtXmlParPolicyPrescription> refundsSecond = new ArrayList<>();
        List<GwtXmlParPolicyPrescription> restThird = new ArrayList<>();
        if (response.getPolicyPrescriptions() != null) {
            for (GwtXmlParPolicyPrescription prescription : response.getPolicyPrescriptions()) {
                // A DUE item whose policy state is not "P" goes first, a DUE item with state "P"
                // goes to refundsSecond, and any other type goes to restThird.
                if ("DUE".equals(prescription.getType()) && !prescription.getPolicyState()
                        .equals("P")) {
                    paymentsFirst.add(prescription);
                } else if ("DUE".equals(prescription.getType()) && prescription.getPolicyState()
                        .equals("P")) {
                    refundsSecond.add(prescription);
                } else {
                    restThird.add(prescription);
                }
            }
        }
        // Concatenation order is paymentsFirst, then restThird, then refundsSecond. For example,
        // inputs X of another type, Y due with state "P", and Z due with another state come out as
        // Z, X, Y.
        policyPrescriptions = new ArrayList<>();
        policyPrescriptions.addAll(paymentsFirst);
        policyPrescriptions.addAll(restThird);
        policyPrescriptions.addAll(refundsSecond);

        if (page == PAGE_PRESENT && recycler.getAdapter() != null) {
            // The empty text follows the reordered list's size, and the adapter receives the list
            // even when it is empty.
            textEmptyRecycler.setVisibility(policyPrescriptions.size() > 0 ? View.GONE : View.VISIBLE);
            ((AccountAdapter) recycler.getAdapter()).setPolicies(policyPrescriptions);
        }
    }

    /**
     * Builds one placeholder account per NGO codelist entry, holding only the name from NAZ. It
     * then requests each account's bank details by its KOD. The adapter is given the names at once
     * and is updated again as each detail response arrives.
     */
    private void getNGOs() {
        ApiService service = Api.getService(getContext());
        Call<GwtXmlCodelistEntries> call =
                service.getNGOs(Prefs.getRestUid(getContext()));
        call.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(@NonNull Call<GwtXmlCodelistEntries> call,
                                   @NonNull Response<GwtXmlCodelistEntries> response) {
                if (response.isSuccessful() && getContext() != null) {
                    GwtXmlCodelistEntries codelistEntries = response.body();
                    // A new list replaces any earlier one, so index positions always refer to this
                    // response.
                    ngoBankAccounts = new ArrayList<>();
                    // index matches the list position of the placeholder just added, so detail
                    // responses arriving in any order fill the right entry.
                    int index = 0;
                    if (codelistEntries != null && codelistEntries.getEntry() != null) {
                        for (GwtXmlCodelistEntry entry : codelistEntries.getEntry()) {
                            String kod = entry.getStringValue("KOD");
                            String naz = entry.getStringValue("NAZ");
                            GwtXmlBankAccount bankAccount = new GwtXmlBankAccount();
                            bankAccount.setName(naz);
                            ngoBankAccounts.add(bankAccount);

                            getNGOBankAccount(kod, index);
                            ++index;
                        }
                    }
                    if (recycler.getAdapter() != null) {
                        ((AccountAdapter) recycler.getAdapter()).setNgoAccounts(ngoBankAccounts);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<GwtXmlCodelistEntries> call,
                                  @NonNull Throwable t) {
            }
        });
    }

    /**
     * Copies bank and account number into the placeholder at position and then refreshes the
     * adapter's NGO list. A null body or a failure leaves the placeholder with only its name.
     */
    private void getNGOBankAccount(String kod, int position) {
        ApiService service = Api.getService(getContext());
        Call<GwtXmlBankAccount> call =
                service.getNGOBankAccount(Prefs.getRestUid(getContext()), kod);
        call.enqueue(new Callback<GwtXmlBankAccount>() {
            @Override
            public void onResponse(@NonNull Call<GwtXmlBankAccount> call,
                                   @NonNull Response<GwtXmlBankAccount> response) {
                if (response.isSuccessful() && getContext() != null) {
                    GwtXmlBankAccount bankAccount = response.body();
                    if (bankAccount != null) {
                        ngoBankAccounts.get(position)
                                .setBank(bankAccount.getBank());
                        ngoBankAccounts.get(position)
                                .setAccountNumber(bankAccount.getAccountNumber());

                        if (recycler.getAdapter() != null) {
                            ((AccountAdapter) recycler.getAdapter()).setNgoAccounts(ngoBankAccounts);
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<GwtXmlBankAccount> call,
                                  @NonNull Throwable t) {
            }
        });
    }

    /**
     * Stores the returned code string as it is. Failures leave the field null.
     */
    private void getMinOnlinePaymentAmount() {
        ApiService service = Api.getService(getContext());
        Call<ResponseCode> call =
                service.getMinOnlinePaymentAmount(Prefs.getRestUid(getContext()));
        call.enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(@NonNull Call<ResponseCode> call,
                                   @NonNull Response<ResponseCode> response) {
                if (response.isSuccessful() && getContext() != null) {
                    ResponseCode codeResponse = response.body();
                    minOnlinePaymentAmount = codeResponse.getCode();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseCode> call,
                                  @NonNull Throwable t) {
            }
        });
    }
}

/*
 * Shows a filterable list of the user's insurance account changes and opens payment screens from
 * it. newInstance stores the account and the NGO bank accounts as JSON strings in the arguments.
 * onCreateView reads them back, sets up the AccountAdapter, registers with the shared
 * PolicyCacheList and runs the first query. Three toggles choose the page, and one NumberPicker
 * wheel is reused for the date range and for the incoming or outgoing sub-filter; each confirm
 * stores the chosen index and queries again. When no NGO accounts arrive in the arguments, they
 * are fetched in two stages and pushed into the adapter as responses come in.
 */
package cz.pelvoro.pillow.fragments.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.adapters.account.AccountAdapter;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.fragments.car.BaseFragment;
import cz.pelvoro.pillow.models.account.GwtXmlBankAccount;
import cz.pelvoro.pillow.models.account.GwtXmlParAccountChange;
import cz.pelvoro.pillow.models.account.GwtXmlParAccountChangeList;
import cz.pelvoro.pillow.models.account.GwtXmlParMyInsuranceAccount;
import cz.pelvoro.pillow.models.login.GwtXmlCodelistEntry;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;
import cz.pelvoro.pillow.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountSearchFragment extends BaseFragment implements AccountAdapter.AccountListener, PolicyCacheList.PolicyCacheListener {

	public static final String TAG = "AccountSearchFragment";
	public static final String NGO_BANK_ACCOUNTS = "ngo_bank_accounts";
	public static final String ACCOUNT = "account";

	/**
	 * These are the values of page. getAccountChanges turns them into the incoming and outgoing
	 * flags, and PAGE_ALL sets both flags.
	 */
	private static final int PAGE_ALL = 0;
	private static final int PAGE_INCOMING = 1;
	private static final int PAGE_OUTGOING = 2;

	@BindView(R.id.account_search_recycler) RecyclerView recycler;
	@BindView(R.id.account_search_all) Button buttonAll;
	@BindView(R.id.account_search_incoming) Button buttonIncoming;
	@BindView(R.id.account_search_outgoing) Button buttonOutgoing;
	@BindView(R.id.account_search_date) Button buttonDate;
	@BindView(R.id.account_search_incoming_what) Button buttonIncomingWhat;
	@BindView(R.id.account_search_outgoing_what) Button buttonOutgoingWhat;
	@BindView(R.id.account_search_wheel_layout) LinearLayout wheelLayout;
	@BindView(R.id.account_search_wheel) NumberPicker wheel;
	@BindView(R.id.account_search_wheel_search) TextView wheelSearch;
	@BindView(R.id.progress) RelativeLayout progress;

	private int page = PAGE_ALL;
	/**
	 * This is an index into the wheel built by date(). getAccountChanges maps the values 0 to 5
	 * onto a date range.
	 */
	private int selectedDate = 2; // last year
	/**
	 * This is an index into the wheel from showIncomingWhat. A value of 0 sends no type filter.
	 */
	private int selectedIncomingWhat = 0; // all
	/**
	 * This is an index into the outgoing wheel. Indices from 3 to myPolicies.size()+2 stand for
	 * single policies and are read together with policyObjId.
	 */
	private int selectedOutgoingWhat = 0; // all
	/**
	 * Set only when the outgoing wheel confirms a single policy. It is sent as the policy filter
	 * while selectedOutgoingWhat still points at a policy row.
	 */
	Integer policyObjId = null;

	/**
	 * Stays null until it is restored from the arguments or fetched by getNGOs. If it is still
	 * null at the end of onCreateView, the fetch starts.
	 */
	private List<GwtXmlBankAccount> ngoBankAccounts = null;
	private GwtXmlParMyInsuranceAccount account;
	/**
	 * Holds the valid policies and offers from the cache, read once in onCreateView. It is null
	 * when the cache was not initialized, and in that case the outgoing sub-filter wheel is
	 * refused.
	 */
	private List<PolicyCacheEntry> myPolicies = null;

	public static AccountSearchFragment newInstance(List<GwtXmlBankAccount> ngoBankAccounts, GwtXmlParMyInsuranceAccount account) {
		AccountSearchFragment fragment = new AccountSearchFragment();
		Bundle args = new Bundle();
		ArrayList<String> jsonNGOBankAccounts = new ArrayList<>();
		// If any account lacks an account number, the whole list is dropped to null, and
		// onCreateView then fetches the accounts anew. For example, three accounts where the
		// second has an empty number store null, not one JSON string.
		if (ngoBankAccounts != null) {
			for (GwtXmlBankAccount ngoBankAccount : ngoBankAccounts) {
				if (TextUtils.isEmpty(ngoBankAccount.getAccountNumber())) {
					jsonNGOBankAccounts = null;
					break;
				}
				jsonNGOBankAccounts.add(new Gson().toJson(ngoBankAccount));
			}
		}
		args.putStringArrayList(NGO_BANK_ACCOUNTS, jsonNGOBankAccounts);
		// Both values are stored as JSON strings, and onCreateView parses them back with Gson into
		// new objects.
		args.putString(ACCOUNT, new Gson().toJson(account));
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_account_search, container, false);
		ButterKnife.bind(this, view);

		if (getArguments() != null) {
			account = new Gson().fromJson(getArguments().getString(ACCOUNT), GwtXmlParMyInsuranceAccount.class);
			ArrayList<String> jsonNGOBankAccounts = getArguments().getStringArrayList(NGO_BANK_ACCOUNTS);
			// An empty list is treated the same as a missing one. ngoBankAccounts then stays null,
			// so getNGOs runs below.
			if (jsonNGOBankAccounts != null && !jsonNGOBankAccounts.isEmpty()) {
				ngoBankAccounts = new ArrayList<>();
				Gson gson = new Gson();
				for(String jsonNGOBankAccount : jsonNGOBankAccounts)
					ngoBankAccounts.add(gson.fromJson(jsonNGOBankAccount, GwtXmlBankAccount.class));
			}
		}

		recycler.setLayoutManager(new LinearLayoutManager(getContext()));
		// The adapter receives the NGO list as restored, which may still be null. getNGOs and
		// getNGOBankAccount later replace it through setNgoAccounts.
		recycler.setAdapter(new AccountAdapter(this, false, ngoBankAccounts, 0));
		((AccountAdapter) recycler.getAdapter()).setAccount(account);

		// Registering lets onPoliciesInitFinished redraw the list. onDestroyView removes the
		// listener so the shared cache stops calling a fragment whose views are gone.
		PolicyCacheList.getInstance().addListener(this);

		// Read before the first query, because the outgoing filter branches index into myPolicies.
		myPolicies = getMyPolicies();
		getAccountChanges();
		if (ngoBankAccounts == null)
			getNGOs();

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		PolicyCacheList.getInstance().removeListener(this);
	}

	private void getAccountChanges() {
		boolean incoming = page == PAGE_ALL || page == PAGE_INCOMING;
		boolean outgoing = page == PAGE_ALL || page == PAGE_OUTGOING;

		int year = Calendar.getInstance().get(Calendar.YEAR);
		// The default range is today only, from midnight to 23:59:59. Each branch below either
		// moves the start or replaces both ends.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Calendar calendar = Calendar.getInstance();
		String dateFrom = dateFormat.format(calendar.getTime()) + "T00:00:00";
		String dateTo = dateFormat.format(calendar.getTime()) + "T23:59:59";
		// For example, selectedDate 0 moves the calendar back 30 days, so the range runs from
		// midnight of that day to the end of today. A value of 1 does the same with 90 days.
		if (selectedDate == 0) {
			calendar.add(Calendar.DAY_OF_YEAR, -30);
			dateFrom = dateFormat.format(calendar.getTime()) + "T00:00:00";
		} else if (selectedDate == 1) {
			calendar.add(Calendar.DAY_OF_YEAR, -90);
			dateFrom = dateFormat.format(calendar.getTime()) + "T00:00:00";
		}  else if (selectedDate == 2) {
			// One year earlier, from midnight. The end of the range is still
			// the end of today.
			calendar.add(Calendar.YEAR, -1);
			dateFrom = dateFormat.format(calendar.getTime()) + "T00:00:00";
		} else if (selectedDate == 3) {
			dateFrom = year + "-01-01T00:00:00";
			dateTo = year + "-12-31T23:59:59";
		} else if (selectedDate == 4) {
			dateFrom = (year - 1) + "-01-01T00:00:00";
			dateTo = (year - 1) + "-12-31T23:59:59";
		} else if (selectedDate == 5) {
			// Value 5 sends no dates at all.
			dateFrom = null;
			dateTo = null;
		}

		String operationTypes = null;
		Integer selectedPolicyObjId = null;
		Integer typeFilter = null;
		// Sub-filters apply only on their own page. On PAGE_ALL all three values stay null, so any
		// stored sub-filter index is ignored there.
		if (page == PAGE_INCOMING) {
			if (selectedIncomingWhat == 1) { // Z účtu
				operationTypes = "FROM_ACCOUNT,ONLINE";
			} else if (selectedIncomingWhat == 2) { // Přeplatek
				operationTypes = "PREMIUM,PREMIUM_KM,FROM_CONTRACT,EXCESS_PREMIUM,EXCESS_PREMIUM_STR,EXCESS_PREMIUM_ZM";
			} else if (selectedIncomingWhat == 3) {
				// Filters by typeFilter instead of by operation types. The outgoing branches use
				// the same value.
				typeFilter = 1033;
			} else if (selectedIncomingWhat == 4) { // Prémie z pojišťovny
				operationTypes = "MONEY_FROM_INSURANCE_COMPANY";
			}
		} else if (page == PAGE_OUTGOING) {
			if (selectedOutgoingWhat == 1) { // Na účet
				operationTypes = "TO_ACCOUNT,ONLINE_RETURN";
			} else if (selectedOutgoingWhat == 2) {
				typeFilter = 1033;
			} else if (selectedOutgoingWhat > 2 && selectedOutgoingWhat < (myPolicies.size() + 3)) { // Zvolená smlouva
				selectedPolicyObjId = policyObjId;
				typeFilter = 1033;
			} else if (myPolicies != null && selectedOutgoingWhat == (myPolicies.size() + 3)) {
				operationTypes = "MONEY_FROM_INSURANCE_COMPANY";
			}
		}

		// The progress view stays visible until one of the two callbacks hides it.
		progress.setVisibility(View.VISIBLE);
		Api.getService(getContext()).getPartyChanges(Prefs.getRestUid(getContext()), Prefs.getPartyObjId(getContext()), incoming, outgoing, 0, 1000, dateFrom, dateTo, operationTypes, selectedPolicyObjId, typeFilter, 2)
			.enqueue(new Callback<GwtXmlParAccountChangeList>() {
				@Override
				public void onResponse(Call<GwtXmlParAccountChangeList> call, Response<GwtXmlParAccountChangeList> response) {
					progress.setVisibility(View.GONE);
					// An unsuccessful response, or a fragment that is no longer attached, leaves
					// the list as it was.
					if (!response.isSuccessful() || getContext() == null) {
						ApiUtils.checkForKnownErrors(getActivity(), response);
						return;
					}

					List<GwtXmlParAccountChange> changes = response.body().getChanges();
					if (recycler.getAdapter() != null)
						((AccountAdapter) recycler.getAdapter()).setChanges(changes);
				}

				@Override
				public void onFailure(Call<GwtXmlParAccountChangeList> call, Throwable t) {
					progress.setVisibility(View.GONE);
					if (getContext() == null)
						return;
					// On failure the list is emptied, so results from the previous filter do not
					// stay on screen under the new one.
					if (recycler.getAdapter() != null)
						((AccountAdapter) recycler.getAdapter()).setChanges(new ArrayList<>());
					UIUtils.showError(getActivity(), R.string.error, R.string.error_request);
				}
			});
	}

	@Override
	public void onButtonClick(int button) {

	}

	@Override
	public void onChangeClick(GwtXmlParAccountChange change) {
		if (getActivity() == null)
			return;

		PaymentFragment paymentFragment = PaymentFragment.newInstance(change, account);
		((MenuActivity) getActivity()).addFragment(paymentFragment, getString(R.string.payment_detail), "PaymentFragment");
	}

	@Override
	public void onPolicyClick(PolicyCacheEntry policyClicked) {
		if (getActivity() == null)
			return;

		PaymentsFragment paymentFragment = PaymentsFragment.newInstance(policyClicked.getId(), account);
		((MenuActivity) getActivity()).addFragment(paymentFragment, policyClicked.getName(), "PaymentsFragment");
	}

	@Override
	public void onPoliciesChange(PolicyCacheEntry policy) {
	}

	@Override
	public void onPoliciesInitStarted() {
	}

	@Override
	public void onPoliciesInitFinished() {
		// Redraws every row once the policy cache finishes. myPolicies is not re-read here and
		// keeps the value taken in onCreateView.
		if (recycler.getAdapter() != null)
			recycler.getAdapter().notifyDataSetChanged();
	}

	private void unselect() {
		// Resets all three toggles to their unselected look and hides the wheel. Each page handler
		// then highlights its own button.
		buttonAll.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));
		buttonIncoming.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));
		buttonOutgoing.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));

		buttonAll.setBackgroundResource(R.drawable.toggle_unsel_left);
		buttonIncoming.setBackgroundResource(R.drawable.toggle_unsel);
		buttonOutgoing.setBackgroundResource(R.drawable.toggle_unsel_right);
		wheelLayout.setVisibility(View.GONE);
	}

	@OnClick(R.id.account_search_all)
	public void all() {
		page = PAGE_ALL;
		unselect();
		buttonAll.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));
		buttonAll.setBackgroundResource(R.drawable.toggle_sel_left);
		// INVISIBLE keeps the incoming button's space in the layout, while the outgoing button is
		// set to GONE.
		buttonIncomingWhat.setVisibility(View.INVISIBLE);
		buttonOutgoingWhat.setVisibility(View.GONE);
		getAccountChanges();
	}

	@OnClick(R.id.account_search_incoming)
	public void incoming() {
		page = PAGE_INCOMING;
		unselect();
		buttonIncoming.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));
		buttonIncoming.setBackgroundResource(R.drawable.toggle_sel);
		buttonIncomingWhat.setVisibility(View.VISIBLE);
		buttonOutgoingWhat.setVisibility(View.GONE);
		getAccountChanges();
	}

	@OnClick(R.id.account_search_outgoing)
	public void other() {
		page = PAGE_OUTGOING;
		unselect();
		buttonOutgoing.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));
		buttonOutgoing.setBackgroundResource(R.drawable.toggle_sel_right);
		buttonIncomingWhat.setVisibility(View.GONE);
		buttonOutgoingWhat.setVisibility(View.VISIBLE);
		getAccountChanges();
	}

	@OnClick(R.id.account_search_date)
	public void date() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		List<String> dates = new ArrayList<>();
		// The order of this list must match the branches in getAccountChanges: 30 days, 90 days,
		// last year, this year, the year before, then all.
		dates.add(getString(R.string.last_30_days));
		dates.add(getString(R.string.last_90_days));
		dates.add(getString(R.string.last_year));
		dates.add(Integer.toString(year));
		dates.add(Integer.toString(year - 1));
		dates.add(getString(R.string.all));

		// Displayed values are cleared first, so an array left by another picker of a different
		// length never clashes with the new min and max while they are being set.
		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		wheel.setMaxValue(dates.size() - 1);
		wheel.setValue(selectedDate);
		wheel.setDisplayedValues(dates.toArray(new String[]{}));
		wheelLayout.setVisibility(View.VISIBLE);
		// The confirm listener is replaced every time the wheel opens, so the picker shown last
		// decides what the search button saves.
		wheelSearch.setOnClickListener(v -> {
			buttonDate.setText(dates.get(wheel.getValue()));
			selectedDate = wheel.getValue();
			wheelLayout.setVisibility(View.GONE);
			getAccountChanges();
		});
	}

	private void showIncomingWhat() {
		List<String> items = new ArrayList<>();
		items.add(getString(R.string.all));
		// Only the first character of the resource string is made upper case.
		items.add(getString(R.string.from_account).substring(0, 1).toUpperCase() + getString(R.string.from_account).substring(1));
		items.add(getString(R.string.overpayment));
		items.add(getString(R.string.from_policies));
		items.add(getString(R.string.bonus));

		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		wheel.setMaxValue(items.size() - 1);
		wheel.setValue(selectedIncomingWhat);
		wheel.setDisplayedValues(items.toArray(new String[]{}));
		wheelLayout.setVisibility(View.VISIBLE);
		wheelSearch.setOnClickListener(v -> {
			buttonIncomingWhat.setText(items.get(wheel.getValue()));
			selectedIncomingWhat = wheel.getValue();
			wheelLayout.setVisibility(View.GONE);
			getAccountChanges();
		});
	}

	private void showOutgoingWhat() {
		List<String> items = new ArrayList<>();
		items.add(getString(R.string.all));
		items.add(getString(R.string.to_account).substring(0, 1).toUpperCase() + getString(R.string.to_account).substring(1));
		items.add(getString(R.string.to_policies));
		// Policy items are inserted between the fixed items and bonus, in the order of myPolicies.
		// The confirm listener relies on this order to map an index back to a policy.
		for (PolicyCacheEntry policyCacheEntry : myPolicies)
			items.add(policyCacheEntry.getName() + " (" + policyCacheEntry.getId() + ")");
		items.add(getString(R.string.bonus));

		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		wheel.setMaxValue(items.size() - 1);
		wheel.setValue(selectedOutgoingWhat);
		wheel.setDisplayedValues(items.toArray(new String[]{}));
		wheelLayout.setVisibility(View.VISIBLE);
		wheelSearch.setOnClickListener(v -> {
			// Subtracting 3 from the index gives the policy position; for example, index 4 picks
			// myPolicies.get(1). The button then shows only the policy name, without the id that
			// the wheel shows in parentheses.
			if (wheel.getValue() > 2 && wheel.getValue() < (myPolicies.size() + 3)) {
				PolicyCacheEntry pce = myPolicies.get(wheel.getValue() - 3);
				policyObjId = pce.getObjId();
				buttonOutgoingWhat.setText(pce.getName());
			} else {
				buttonOutgoingWhat.setText(items.get(wheel.getValue()));
			}
			selectedOutgoingWhat = wheel.getValue();
			wheelLayout.setVisibility(View.GONE);
			getAccountChanges();
		});
	}

	@OnClick(R.id.account_search_incoming_what)
	public void incomingWhat() {
		showIncomingWhat();
	}

	@OnClick(R.id.account_search_outgoing_what)
	public void outgoingWhat() {
		// showOutgoingWhat iterates myPolicies, so it opens only when the cache could be read in
		// onCreateView.
		if (myPolicies != null) {
			showOutgoingWhat();
		} else {
			UIUtils.showError(getActivity(), R.string.error, R.string.error_policy_not_initialized);
		}
	}

	private List<PolicyCacheEntry> getMyPolicies() {
		PolicyCacheList cache = PolicyCacheList.getInstance();

		List<PolicyCacheEntry> my = new ArrayList<>();
		try {
			// Only policies that are valid or are offers are kept; other cache entries are
			// skipped.
			for (PolicyCacheEntry p : cache.keys())
				if (p.isPolicyValid() || p.isOffer())
					my.add(p);
		}
		catch (NotInitializedException e) {
			UIUtils.showError(getActivity(), R.string.error, R.string.error_policy_not_initialized);
			// An uninitialized cache shows an error and returns null, not an empty list, and
			// outgoingWhat tests for that null.
			return null;
		}

		return my;
	}

	private void getNGOs() {
		// The code list gives each NGO's name and code. Then one request per NGO fills the bank
		// and account number into the placeholder at the same index.
		Api.getService(getContext()).getNGOs(Prefs.getRestUid(getContext())).enqueue(new Callback<GwtXmlCodelistEntries>() {
			@Override
			public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
				if (!response.isSuccessful() || getContext() == null)
					return;

				GwtXmlCodelistEntries ngos = response.body();
				int i = 0;
				// The list is replaced on every successful response. If there are no entries, the
				// adapter receives an empty list.
				ngoBankAccounts = new ArrayList<>();
				if (ngos != null && ngos.getEntry() != null) {
					for (GwtXmlCodelistEntry ngo : ngos.getEntry()) {
						String ngoCode = ngo.getStringValue("KOD");
						String ngoName = ngo.getStringValue("NAZ");

						GwtXmlBankAccount ngoAccount = new GwtXmlBankAccount();
						ngoAccount.setName(ngoName);
						ngoBankAccounts.add(ngoAccount);

						// The index ties each later response to its own placeholder, since the
						// per-NGO responses can arrive in any order.
						getNGOBankAccount(ngoCode, i);
						++i;
					}
				}

				if (recycler.getAdapter() != null)
					((AccountAdapter) recycler.getAdapter()).setNgoAccounts(ngoBankAccounts);
			}

			@Override
			public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {

			}
		});
	}

	private void getNGOBankAccount(String ngoCode, int index) {

		Api.getService(getContext()).getNGOBankAccount(Prefs.getRestUid(getContext()), ngoCode).enqueue(new Callback<GwtXmlBankAccount>() {
			@Override
			public void onResponse(Call<GwtXmlBankAccount> call, Response<GwtXmlBankAccount> response) {
				if (!response.isSuccessful() || getContext() == null)
					return;

				GwtXmlBankAccount ngoAccount = response.body();
				if (ngoAccount != null) {
					// Only the bank and account number are copied; the name stays as it came from
					// the code list. The whole list is handed to the adapter again after each
					// arrival.
					ngoBankAccounts.get(index).setBank(ngoAccount.getBank());
					ngoBankAccounts.get(index).setAccountNumber(ngoAccount.getAccountNumber());
					if (recycler.getAdapter() != null)
						((AccountAdapter) recycler.getAdapter()).setNgoAccounts(ngoBankAccounts);
				}
			}

			@Override
			public void onFailure(Call<GwtXmlBankAccount> call, Throwable t) {

			}
		});
	}
}

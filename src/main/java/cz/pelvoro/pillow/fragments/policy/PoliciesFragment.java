/*
 * Shows the user's policies in one list with three tabs (valid policies, offers and invalid
 * policies), built from the shared PolicyCacheList singleton and filtered against a product
 * codelist fetched from the API. onCreateView registers the fragment as a cache listener and
 * starts the products, account and minimum-payment requests. When products arrive and the cache is
 * initialized, getAll builds all three lists and a tab is chosen; each later
 * onPoliciesInitFinished rebuilds them through refresh. Issue buttons reported by the adapter go
 * through onButton to other fragments, to activities started for result, or to a debt bottom
 * sheet. Paying from the wallet chains authorization way, optional PIN, AuthorizeActivity and
 * PayActivity through onActivityResult, using payAmount and payPolicyId saved when the sheet
 * opened.
 */
package cz.pelvoro.pillow.fragments.policy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.account.PayActivity;
import cz.pelvoro.pillow.activities.authorize.AuthorizeActivity;
import cz.pelvoro.pillow.activities.authorize.AuthorizePinActivity;
import cz.pelvoro.pillow.activities.cancel.CancelConfirmActivity;
import cz.pelvoro.pillow.activities.cancel.DoneActivity;
import cz.pelvoro.pillow.activities.change.PolicyChangeActivity;
import cz.pelvoro.pillow.activities.change.PolicyConfirmActivity;
import cz.pelvoro.pillow.activities.change.SpzActivity;
import cz.pelvoro.pillow.activities.change.SpzConfirmActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.adapters.policy.PoliciesAdapter;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.fragments.account.QrFragment;
import cz.pelvoro.pillow.fragments.car.BaseFragment;
import cz.pelvoro.pillow.fragments.car.CarsFragment;
import cz.pelvoro.pillow.fragments.car.KmsFragment;
import cz.pelvoro.pillow.fragments.workflow.TaskFragment;
import cz.pelvoro.pillow.models.account.GwtXmlParMyInsuranceAccount;
import cz.pelvoro.pillow.models.account.ProposalPayAccRequest;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.models.authorize.GwtXmlParamStringList;
import cz.pelvoro.pillow.models.authorize.GwtXmlPortalAuthorizationToken;
import cz.pelvoro.pillow.models.authorize.GwtXmlPortalAuthorizationWay;
import cz.pelvoro.pillow.models.car.ResponseCode;
import cz.pelvoro.pillow.models.change.GwtXmlParPolicyChange;
import cz.pelvoro.pillow.models.login.GwtXmlCodelistEntry;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicyIssue;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the adapter's listener for row taps and issue buttons, as the swipe-refresh listener,
 * and as a PolicyCacheList listener. It is registered with the cache only from onCreateView until
 * onDestroyView.
 */
public class PoliciesFragment extends BaseFragment implements PoliciesAdapter.PoliciesListener, SwipeRefreshLayout.OnRefreshListener,
                                                              PolicyCacheList.PolicyCacheListener {

    public static final String TAG = "PoliciesFragment";

    /**
     * Request codes let onActivityResult tell which started activity is returning; REQUEST_CALL is
     * used for the phone permission request instead.
     */
    private static final int REQUEST_PHOTO_CAR = 100;
    private static final int REQUEST_PHOTO_KM = 101;
    private static final int REQUEST_AUTHORIZE = 102;
    private static final int REQUEST_CALL = 103;
    private static final int REQUEST_PROPOSAL_PAY_ACC = 104;
    private static final int REQUEST_PIN = 105;
    private static final int REQUEST_CANCEL_CONFIRM = 106;
    private static final int REQUEST_CANCEL_CHANGE = 107;
    private static final int REQUEST_SPZ_CHANGE = 108;
    private static final int REQUEST_CONTINUE_CHANGE = 109;
    private static final int REQUEST_CHANGE_CONFIRM = 110;
    private static final int REQUEST_SPZ_CONFIRM = 111;

    /**
     * Values stored in page so that refresh can redraw the tab that was open; page is set to -1
     * when the tab should be chosen again automatically.
     */
    private static final int PAGE_VALID = 0;
    private static final int PAGE_OFFERS = 1;
    private static final int PAGE_INVALID = 2;

    /**
     * Action name handed to AuthorizeActivity for the wallet debt payment; getAuthorizationWay
     * sends the same literal.
     */
    public static final String ACTION_PROPOSAL_PAY_ACC_REQ = "PROPOSAL_PAY_ACC_REQ";

    @BindView(R.id.progress)
    RelativeLayout progress;
    @BindView(R.id.policies_refresh)
    SwipeRefreshLayout layoutRefresh;
    @BindView(R.id.policies_recycler)
    RecyclerView recycler;
    @BindView(R.id.policies_invalid)
    LinearLayout buttonInvalid;
    @BindView(R.id.policies_valid)
    LinearLayout buttonValid;
    @BindView(R.id.policies_offers)
    LinearLayout buttonOffers;
    @BindView(R.id.policies_invalid_text)
    TextView textInvalid;
    @BindView(R.id.policies_valid_text)
    TextView textValid;
    @BindView(R.id.policies_offers_text)
    TextView textOffers;
    @BindView(R.id.policies_invalid_count)
    TextView textInvalidCount;
    @BindView(R.id.policies_valid_count)
    TextView textValidCount;
    @BindView(R.id.policies_offers_count)
    TextView textOffersCount;
    @BindView(R.id.new_policy_bottom_sheet)
    LinearLayout layoutSheetNew;

    @BindView(R.id.debt_bottom_sheet)
    LinearLayout layoutSheetPay;
    @BindView(R.id.debt_wallet_layout)
    LinearLayout layoutDebtWallet;
    @BindView(R.id.policies_empty_recycler)
    TextView textEmptyRecycler;
    @BindView(R.id.new_policy_web_label)
    TextView textNewPolicyWeb;

    /**
     * Product codelist; it stays null until getProducts succeeds. Each list builder returns early
     * while it is null, because isProductValid iterates over it.
     */
    private GwtXmlCodelistEntries products;

    /**
     * A null list means it has not been built yet. refresh nulls all three to force a rebuild, and
     * addPolicyToList keeps each one ordered.
     */
    private List<PolicyCacheEntry> validPolicies = null;
    private List<PolicyCacheEntry> offers = null;
    private List<PolicyCacheEntry> invalidPolicies = null;

    /**
     * One of the PAGE_ constants, or -1 when the cache was not ready on the first products
     * response.
     */
    private int page;

    /**
     * Behaviors of the new-policy sheet and the debt-payment sheet; onResume and every tab switch
     * hide both.
     */
    private BottomSheetBehavior sheetNew;
    private BottomSheetBehavior sheetPay;

    /**
     * payAmount and payPolicyId are captured in onButton when the debt sheet opens, and are read
     * later by debtQr, authorize and the authorization result. payAmount is a decimal string taken
     * from the issue's parameters.
     */
    private String payAmount = null;
    private String minOnlinePaymentAmount = null;
    private String payPolicyId = null;

    /**
     * Fetched on every view creation. While it is null, the wallet option stays hidden and debtQr
     * does nothing.
     */
    private GwtXmlParMyInsuranceAccount account;
    /**
     * Last authorization-way response; authorize forwards it to AuthorizeActivity.
     */
    private GwtXmlPortalAuthorizationWay authorizationWay;

    /**
     * Phone number text kept between the call dialog and the permission result. The permission
     * callback clears it after dialing, so a later result does not dial again.
     */
    private String number;

    public static PoliciesFragment newInstance() {
        return new PoliciesFragment(); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_policies, container, false);
        ButterKnife.bind(this, view);

        // String.replace swaps every "%" in the label text for the web name of whichever variant
        // the Prefs company flag selects.
        String webName = getString(Prefs.isCompanyPillowSk(getContext()) ? R.string.web_sk : R.string.web_cz);
        textNewPolicyWeb.setText(getString(R.string.new_policy_web).replace("%", webName));

        // Swipes reach onRefresh, which reloads the cache rather than the list directly.
        layoutRefresh.setOnRefreshListener(this);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));

        sheetNew = BottomSheetBehavior.from(layoutSheetNew);
        sheetPay = BottomSheetBehavior.from(layoutSheetPay);

        // Removed again in onDestroyView, so cache events never reach the views after they are
        // gone.
        PolicyCacheList.getInstance().addListener(this);

        // The lists are fields and can outlive a view. Products are requested again only when at
        // least one list has not been built.
        if (validPolicies == null || invalidPolicies == null || offers == null) {
            getProducts();
        }

        // Account and minimum amount are requested independently of products and on every view
        // creation; their callbacks only store the result.
        getAccount();
        getMinOnlinePaymentAmount();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PolicyCacheList.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both sheets are hidden again whenever the fragment resumes, for example when returning
        // from one of the started activities.
        sheetPay.setState(BottomSheetBehavior.STATE_HIDDEN);
        sheetNew.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @OnClick(R.id.new_policy_close)
    public void newClose() {
        sheetNew.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Takes a string resource id: the resolved text goes into the number field and the id itself
     * becomes the dialog title. With CALL_PHONE already granted it dials at once; otherwise it
     * requests the permission, and onRequestPermissionsResult dials the stored number.
     */
    private void phoneDialog(int number) {

        PoliciesFragment.this.number = getString(number);

        new AlertDialog.Builder(getContext())
            .setTitle(number)
            .setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (checkCallPermission()) {
                        // ACTION_CALL places the call directly rather than opening the dialer,
                        // which is why CALL_PHONE is required.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + PoliciesFragment.this.number));
                        startActivity(intent);
                    }
                    else
                        requestCallPermission();
                }
            })
            .setNegativeButton(R.string.cancel, null)
        .show();
    }

    @OnClick(R.id.new_policy_phone)
    public void phone() {

        phoneDialog(Prefs.isCompanyPillowSk(getContext()) ? R.string.new_policy_phone_number_sk : R.string.new_policy_phone_number_cz);
    }

    @OnClick(R.id.new_policy_web)
    public void web() {

        String url = getString(Prefs.isCompanyPillowSk(getContext()) ? R.string.calculator_url_sk : R.string.calculator_url_cz);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void requestCallPermission() {

        // The request is made through the hosting activity with REQUEST_CALL as its code.
        ActivityCompat.requestPermissions(getActivity(), new String[]{ Manifest.permission.CALL_PHONE }, REQUEST_CALL);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // The request code and grant results are not inspected; the permission is checked again
        // and a call is placed only if a number is still pending.
        if (checkCallPermission() && number != null) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            startActivity(intent);
            number = null;
        }
    }

    private boolean checkCallPermission() {

        return ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows progress while fetching. On success it stores the codelist, builds the lists and opens
     * the offers tab only when no valid policy has issues and some offer does. For example, valid
     * policies without issues plus one offer with an issue open offers. If the cache is
     * uninitialized, the lists stay null, validPoliciesHasNoIssues returns false and the valid tab
     * opens.
     */
    private void getProducts() {

        progress.setVisibility(View.VISIBLE);
        Api.getService(getContext()).getProducts(Prefs.getRestUid(getContext())).enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {

                progress.setVisibility(View.GONE);
                // The response can arrive after the fragment is detached; getContext() is then
                // null and the result is dropped.
                if (response.isSuccessful() && getContext() != null) {
                    products = response.body();
                    getAll();

                    if (validPoliciesHasNoIssues() && offersHasIssues())
                        showOffers();
                    else
                        showValidPolicies();

                    // The valid tab just shown has no data yet. Setting -1 lets the refresh after
                    // cache init choose the tab again by the same rule.
                    if (!PolicyCacheList.getInstance().isInitialized())
                        page = -1;
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {

                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns false for a null list but true for an empty one. On a null list, the initial tab
     * choice therefore falls back to valid policies.
     */
    private boolean validPoliciesHasNoIssues() {

        if (validPolicies != null) {
            for (PolicyCacheEntry policy : validPolicies)
                if (policy.hasIssues())
                    return false;
            return true;
        }
        else
            return false;
    }

    /**
     * Returns true as soon as one offer has issues; a null or empty list gives false.
     */
    private boolean offersHasIssues() {

        if (offers != null) {
            for (PolicyCacheEntry offer : offers)
                if (offer.hasIssues())
                    return true;
        }
        return false;
    }

    /**
     * Builds nothing until the cache is initialized, leaving the lists as they were. The next
     * onPoliciesInitFinished rebuilds them through refresh.
     */
    private void getAll() {

        if (PolicyCacheList.getInstance().isInitialized()) {
            getValidPolicies();
            getInvalidPolicies();
            getOffers();

            showAllCount();
        }
    }

    /**
     * Sums getIssuesCount over every cache entry, not just the filtered lists, and shows the total
     * on the host, which is cast to MenuActivity. If the cache is not initialized, the badge is
     * left unchanged.
     */
    private void showAllCount() {

        if (getActivity() != null) {
            try {
                int count = 0;
                List<PolicyCacheEntry> policies = PolicyCacheList.getInstance().keys();
                for (PolicyCacheEntry policy : policies)
                    count += policy.getIssuesCount();

                ((MenuActivity) getActivity()).setPoliciesCount(count);
            } catch (NotInitializedException e) { }
        }
    }

    /**
     * Drops all three lists and rebuilds them, then redraws the remembered tab. With page -1 the
     * tab is chosen by the same issue rule as getProducts. If products is still null, the lists
     * stay null and the tab shows its empty text.
     */
    private void refresh() {
        if (getContext() != null) {
            validPolicies = null;
            invalidPolicies = null;
            offers = null;

            getAll();

            if (page == -1) {
                if (validPoliciesHasNoIssues() && offersHasIssues())
                    showOffers();
                else
                    showValidPolicies();
            }
            else if (page == PAGE_VALID)
                showValidPolicies();
            else if (page == PAGE_OFFERS)
                showOffers();
            else if (page == PAGE_INVALID)
                showInvalidPolicies();
        }
    }

    /**
     * Starts a cache reload, whose outcome arrives through onPoliciesInitStarted and
     * onPoliciesInitFinished. Without a context or network the spinner is stopped right away.
     * onActivityResult also calls this after a completed flow.
     */
    @Override
    public void onRefresh() {

        if (getContext() != null && ApiUtils.isNetworkAvailable(getContext()))
            PolicyCacheList.getInstance().refresh(getContext());
        else
            layoutRefresh.setRefreshing(false);
    }

    /**
     * Marks the valid tab as selected: its label takes textToggleSel and its count takes base
     * color on a white circle, while the other counts use red circles. The list is built on
     * demand, and a new adapter is set on every switch.
     */
    @OnClick(R.id.policies_valid)
    public void showValidPolicies() {

        sheetPay.setState(BottomSheetBehavior.STATE_HIDDEN);
        sheetNew.setState(BottomSheetBehavior.STATE_HIDDEN);

        textValid.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));
        textOffers.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));
        textInvalid.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));

        textValidCount.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));
        textOffersCount.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));
        textInvalidCount.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));

        textValidCount.setBackgroundResource(R.drawable.white_circle);
        textOffersCount.setBackgroundResource(R.drawable.red_circle);
        textInvalidCount.setBackgroundResource(R.drawable.red_circle);

        buttonValid.setBackgroundResource(R.drawable.toggle_sel_left);
        buttonOffers.setBackgroundResource(R.drawable.toggle_unsel);
        buttonInvalid.setBackgroundResource(R.drawable.toggle_unsel_right);

        if (validPolicies == null)
            getValidPolicies();

        // The list may still be null here (products missing or cache uninitialized); the empty
        // text below covers both null and empty.
        recycler.setAdapter(new PoliciesAdapter(validPolicies, products, this));
        textEmptyRecycler.setVisibility(validPolicies != null && !validPolicies.isEmpty() ? View.GONE : View.VISIBLE);

        page = PAGE_VALID;
    }

    /**
     * Linear scan of the codelist comparing each entry's "PRODUKT" value with the code; any match
     * gives true. Callers must ensure products is not null.
     */
    private boolean isProductValid(String poductCode) {

        boolean validProduct = false;
        for (GwtXmlCodelistEntry product : products.getEntry()) {
            if (product.getStringValue("PRODUKT").equals(poductCode))
                validProduct = true;
        }
        return validProduct;
    }

    /**
     * Keeps cache entries that are the user's, belong to a listed product and are valid. The count
     * badge is hidden at zero. If keys() throws, the list is not replaced and progress stays
     * visible until the cache finishes.
     */
    private void getValidPolicies() {
        if (products == null)
            return;

        try {
            List<PolicyCacheEntry> policies = PolicyCacheList.getInstance().keys();

            validPolicies = new ArrayList<>();

            for (PolicyCacheEntry policy : policies)
                if (policy.isMyPolicy() && isProductValid(policy.getProductCode()) && policy.isPolicyValid())
                    addPolicyToList(policy, validPolicies);

            textValidCount.setText(Integer.toString(validPolicies.size()));
            textValidCount.setVisibility(validPolicies.size() > 0 ? View.VISIBLE : View.GONE);

            showAllCount();
        } catch (NotInitializedException e ) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Insertion into an already ordered list: entries with issues come before those without, and
     * each group runs from the highest getBeginValue down. For example, [A issues begin 5, B none
     * begin 9] plus C (issues, begin 7) gives [C, A, B]. Adding D (no issues, begin 3) appends it.
     * Equal begin values, or a null getParPolicy on either side, never move the new entry ahead,
     * so it lands after such items.
     */
    private void addPolicyToList(PolicyCacheEntry policy, List<PolicyCacheEntry> list) {

        int index = 0;
        for (PolicyCacheEntry item : list) {

            if (policy.hasIssues() && !item.hasIssues()) {
                list.add(index, policy);
                return;
            }
            else if (policy.hasIssues() && item.hasIssues() && item.getParPolicy() != null && policy.getParPolicy() != null && item.getParPolicy().getBeginValue() < policy.getParPolicy().getBeginValue()) {
                list.add(index, policy);
                return;
            }
            else if (!policy.hasIssues() && !item.hasIssues() && item.getParPolicy() != null && policy.getParPolicy() != null && item.getParPolicy().getBeginValue() < policy.getParPolicy().getBeginValue()) {
                list.add(index, policy);
                return;
            }

            index++;
        }

        list.add(policy);
    }

    /**
     * Same styling as showValidPolicies with the offers tab selected; it builds the offers on
     * demand and records PAGE_OFFERS.
     */
    @OnClick(R.id.policies_offers)
    public void showOffers() {

        sheetPay.setState(BottomSheetBehavior.STATE_HIDDEN);
        sheetNew.setState(BottomSheetBehavior.STATE_HIDDEN);

        textValid.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));
        textOffers.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));
        textInvalid.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));

        textValidCount.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));
        textOffersCount.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));
        textInvalidCount.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));

        textValidCount.setBackgroundResource(R.drawable.red_circle);
        textOffersCount.setBackgroundResource(R.drawable.white_circle);
        textInvalidCount.setBackgroundResource(R.drawable.red_circle);

        buttonValid.setBackgroundResource(R.drawable.toggle_unsel_left);
        buttonOffers.setBackgroundResource(R.drawable.toggle_sel);
        buttonInvalid.setBackgroundResource(R.drawable.toggle_unsel_right);

        if (offers == null)
            getOffers();

        recycler.setAdapter(new PoliciesAdapter(offers, products, this));
        textEmptyRecycler.setVisibility(offers != null && !offers.isEmpty() ? View.GONE : View.VISIBLE);

        page = PAGE_OFFERS;
    }

    /**
     * Same filter as getValidPolicies, except isOffer replaces isPolicyValid; count and progress
     * are handled the same way.
     */
    private void getOffers() {
        if (products == null)
            return;

        try {
            List<PolicyCacheEntry> policies = PolicyCacheList.getInstance().keys();

            offers = new ArrayList<>();

            for (PolicyCacheEntry policy : policies)
                if (policy.isMyPolicy() && isProductValid(policy.getProductCode()) && policy.isOffer())
                    addPolicyToList(policy, offers);

            textOffersCount.setText(Integer.toString(offers.size()));
            textOffersCount.setVisibility(offers.size() > 0 ? View.VISIBLE : View.GONE);

            showAllCount();
        } catch (NotInitializedException e ) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same styling with the invalid tab selected; it builds that list on demand and records
     * PAGE_INVALID.
     */
    @OnClick(R.id.policies_invalid)
    public void showInvalidPolicies() {

        sheetPay.setState(BottomSheetBehavior.STATE_HIDDEN);
        sheetNew.setState(BottomSheetBehavior.STATE_HIDDEN);

        textValid.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));
        textOffers.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));
        textInvalid.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));

        textValidCount.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));
        textOffersCount.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));
        textInvalidCount.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));

        textValidCount.setBackgroundResource(R.drawable.red_circle);
        textOffersCount.setBackgroundResource(R.drawable.red_circle);
        textInvalidCount.setBackgroundResource(R.drawable.white_circle);

        buttonValid.setBackgroundResource(R.drawable.toggle_unsel_left);
        buttonOffers.setBackgroundResource(R.drawable.toggle_unsel);
        buttonInvalid.setBackgroundResource(R.drawable.toggle_sel_right);

        if (invalidPolicies == null)
            getInvalidPolicies();

        recycler.setAdapter(new PoliciesAdapter(invalidPolicies, products, this));
        textEmptyRecycler.setVisibility(invalidPolicies != null && !invalidPolicies.isEmpty() ? View.GONE : View.VISIBLE);

        page = PAGE_INVALID;
    }

    /**
     * Keeps the user's entries of a listed product that are neither valid nor offers, and also
     * drops entries whose state is "R". Entries that are both invalid and offers therefore appear
     * only under offers.
     */
    private void getInvalidPolicies() {

        if (products == null)
            return;

        try {
            List<PolicyCacheEntry> policies = PolicyCacheList.getInstance().keys();

            invalidPolicies = new ArrayList<>();
            for (PolicyCacheEntry policy : policies) {
                if (policy.isMyPolicy() && isProductValid(policy.getProductCode()) && !policy.isPolicyValid() &&
                        !policy.isOffer() && !policy.getState().equals("R"))
                    addPolicyToList(policy, invalidPolicies);

            }
            textInvalidCount.setText(Integer.toString(invalidPolicies.size()));
            textInvalidCount.setVisibility(invalidPolicies.size() > 0 ? View.VISIBLE : View.GONE);

            showAllCount();
        } catch (NotInitializedException e ) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing without a host or without getParPolicy. The product code picks the detail
     * fragment: "AP1"/"AP2" titled by entry name, "RP1" titled by the role "8" party's person name
     * or else the entry name, "PM1" titled by the user description. Other codes are ignored; all
     * three use the tag "PolicyFragment".
     */
    @Override
    public void onSelect(PolicyCacheEntry entry) {

        if (getActivity() != null && entry.getParPolicy() != null)
            if ("AP1".equals(entry.getProductCode()) || "AP2".equals(entry.getProductCode())) {
                String title = entry.getName();
                ((MenuActivity) getActivity()).addFragment(PolicyAPFragment.newInstance(entry.getId()), title, "PolicyFragment");
            }
            else if ("RP1".equals(entry.getProductCode())) {
                GwtXmlParParty policyHolder = entry.getParPolicy().getPartyByRole("8");
                String title = policyHolder != null ? policyHolder.getPersonName() : entry.getName();
                ((MenuActivity) getActivity()).addFragment(PolicyRP1Fragment.newInstance(entry.getId()), title, "PolicyFragment");
            }
            else if ("PM1".equals(entry.getProductCode())) {
                String title = entry.getParPolicy().getUserDescription();
                ((MenuActivity) getActivity()).addFragment(PolicyPM1Fragment.newInstance(entry.getId()), title, "PolicyFragment");
            }
    }

    /**
     * type identifies which issue button the adapter reported. Cases that need issue parameters
     * check their count first and otherwise do nothing. The contact number is resolved up front
     * but only case 4 uses it.
     */
    @Override
    public void onButton(PolicyCacheEntry entry, GwtXmlParPolicyIssue issue, int type) {

        if (getActivity() != null) {

            MenuActivity menuActivity = (MenuActivity) getActivity();

            int contactNumber = Prefs.isCompanyPillowSk(getContext()) ? R.string.contact_phone_number_sk : R.string.contact_phone_number_cz;

            // type is the issue button kind reported by the adapter
            switch (type) {
                    case 1:
                        menuActivity.addFragment(KmsFragment.newInstance(entry.getId()), getString(R.string.km_photo), "KmsFragment");
                        break;
                    case 2:
                        menuActivity.addFragment(CarsFragment.newInstance(entry.getId()), getString(R.string.car_photo), "CarsFragment");
                        break;
                    case 3:
                        // The second parameter is the amount owed. The wallet option is shown only
                        // when the account's balance covers it; for example, owing "150.50"
                        // against a balance of 200 shows it, against 100 hides it. Because showing
                        // it requires a non-null account, debtWallet and authorize can rely on
                        // account.
                        if (issue.getParameters() != null && issue.getParameters().size() >= 2) {

                            payAmount = issue.getParameters().get(1);
                            boolean enough = account != null && account.getStateValue() != null && Double.parseDouble(payAmount) <= account.getStateValue().doubleValue();
                            payPolicyId = entry.getId();
                            layoutDebtWallet.setVisibility(enough ? View.VISIBLE : View.GONE);
                            if (minOnlinePaymentAmount != null) {
                                double payAmountDouble = Double.parseDouble(payAmount);
                                double minOnlinePaymentAmountDouble = Double.parseDouble(minOnlinePaymentAmount);
                            }

                            Prefs.isCompanyPillowSk(getContext());

                            // The sheet's QR, wallet and close buttons act on payAmount and
                            // payPolicyId set just above.
                            sheetPay.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                        break;
                    // The first parameter is the cancel id and the second is parsed to an int type
                    // for CancelConfirmActivity. Its result refreshes the cache whatever the
                    // result code.
                    case 7:
                        if (issue.getParameters() != null && issue.getParameters().size() >= 2) {
                            String cancelId = issue.getParameters().get(0);
                            int type1 = Integer.parseInt(issue.getParameters().get(1));
                            startActivityForResult(CancelConfirmActivity.newIntent(getContext(), entry.getId(), type1, cancelId, false), REQUEST_CANCEL_CONFIRM);
                        }
                        break;
                    // The change id comes from the first parameter; the fetched change's type then
                    // decides between continuing and rejecting.
                    case 5:
                        if (issue.getParameters() != null && issue.getParameters().size() >= 1) {
                            int changeId = Integer.parseInt(issue.getParameters().get(0));
                            getChangeForChange(changeId, entry.getId());
                        }
                        break;
                    // Opens SpzActivity for this policy; an OK result refreshes the cache.
                    case 8:
                        startActivityForResult(SpzActivity.newIntent(getContext(), entry.getId()), REQUEST_SPZ_CHANGE);
                        break;
                    // Offers to call the contact number of the current variant.
                    case 4:
                        phoneDialog(contactNumber);
                        break;
                    // Like case 5, but the fetched change is routed to one of the confirmation
                    // activities.
                    case 6:
                        if (issue.getParameters() != null && issue.getParameters().size() >= 1) {
                            int changeId = Integer.parseInt(issue.getParameters().get(0));
                            getChangeForConfirm(changeId, entry.getId());
                        }
                        break;
                    case 9:
                        ((MenuActivity) getActivity()).wallet();
                        break;
                }
            }
    }

    /**
     * Fetches the change. "POLICY_CHANGE_REQ" continues editing in PolicyChangeActivity and
     * "POLICY_LIC_PL_CH_REQ" is rejected on the server. Any other type, or a failed call, only
     * hides the progress.
     */
    private void getChangeForChange(int changeId, String policyId) {

        progress.setVisibility(View.VISIBLE);
        Api.getService(getContext()).getPolicyChange(Prefs.getRestUid(getContext()), policyId, changeId).enqueue(new Callback<GwtXmlParPolicyChange>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicyChange> call, Response<GwtXmlParPolicyChange> response) {

                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    GwtXmlParPolicyChange change = response.body();

                    switch (change.getType()) {
                        case "POLICY_CHANGE_REQ":
                            continueChange(policyId, change);
                            break;
                        case "POLICY_LIC_PL_CH_REQ":
                            rejectChange(policyId, change);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicyChange> call, Throwable t) {

                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same fetch as getChangeForChange, but "POLICY_CHANGE_REQ" opens PolicyConfirmActivity and
     * "POLICY_LIC_PL_CH_REQ" opens SpzConfirmActivity.
     */
    private void getChangeForConfirm(int changeId, String policyId) {

        progress.setVisibility(View.VISIBLE);
        Api.getService(getContext()).getPolicyChange(Prefs.getRestUid(getContext()), policyId, changeId).enqueue(new Callback<GwtXmlParPolicyChange>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicyChange> call, Response<GwtXmlParPolicyChange> response) {

                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    GwtXmlParPolicyChange change = response.body();

                    switch (change.getType()) {
                        case "POLICY_CHANGE_REQ":
                            confirmChange(policyId, change);
                            break;
                        case "POLICY_LIC_PL_CH_REQ":
                            confirmChangeSPZ(policyId, change);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicyChange> call, Throwable t) {

                progress.setVisibility(View.GONE);
            }
        });
    }

    private void continueChange(String policyId, GwtXmlParPolicyChange change) {

        startActivityForResult(PolicyChangeActivity.newIntent(getContext(), policyId, change), REQUEST_CONTINUE_CHANGE);
    }

    /**
     * Rejects the change by its object id. On success DoneActivity is shown, and its OK result
     * refreshes the cache. An HTTP 400 shows a dialog whose negative button opens a TaskFragment
     * for the policy. Other errors only hide the progress.
     */
    private void rejectChange(String policyId, GwtXmlParPolicyChange change) {

        progress.setVisibility(View.VISIBLE);
        Api.getService(getContext()).rejectPolicyChange(Prefs.getRestUid(getContext()), policyId, change.getObjId()).enqueue(new Callback<GwtXmlParPolicyChange>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicyChange> call, Response<GwtXmlParPolicyChange> response) {

                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    startActivityForResult(DoneActivity.newIntent(getContext(), R.string.change_cancel, R.drawable.ic_check_ok_big, R.string.done, R.string.change_canceled, R.string.back_to_overview), REQUEST_CANCEL_CHANGE);
                } else if (response.code() == 400 && getContext() != null) {
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.cant_continue_change)
                            .setMessage(R.string.cant_continue_change_message)
                            .setPositiveButton(R.string.wait_till_tomorrow, null)
                            .setNegativeButton(R.string.contact_service, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (getActivity() != null)
                                        ((MenuActivity) getActivity()).addFragment(TaskFragment.newInstance(policyId), getString(R.string.new_task), "TaskFragment");
                                }
                            })
                        .show();
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicyChange> call, Throwable t) {

                progress.setVisibility(View.GONE);
            }
        });
    }

    private void confirmChange(String policyId, GwtXmlParPolicyChange change) {

        startActivityForResult(PolicyConfirmActivity.newIntent(getContext(), policyId, change, false), REQUEST_CHANGE_CONFIRM);
    }

    private void confirmChangeSPZ(String policyId, GwtXmlParPolicyChange change) {

        startActivityForResult(SpzConfirmActivity.newIntent(getContext(), policyId, change), REQUEST_SPZ_CONFIRM);
    }

    /**
     * Toggles the new-policy sheet: opened if in any other state, hidden if already expanded.
     */
    @Override
    public void onNew() {

        if (sheetNew.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            sheetNew.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        else
            sheetNew.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * The cache finished loading, so the lists are rebuilt and the current tab redrawn.
     */
    @Override
    public void onPoliciesInitFinished() {

        progress.setVisibility(View.GONE);
        refresh();
    }

    /**
     * The progress overlay takes over from the swipe spinner while the cache loads.
     */
    @Override
    public void onPoliciesInitStarted() {

        progress.setVisibility(View.VISIBLE);
        layoutRefresh.setRefreshing(false);
    }

    @Override
    public void onPoliciesChange(PolicyCacheEntry entry) {
    }

    /**
     * Builds a QR payment screen from payAmount and the account's bank account, currency and
     * variable symbol. Nothing happens without an account or bank account, and an amount that does
     * not parse is swallowed, leaving only the sheet closed.
     */
    @OnClick(R.id.debt_qr)
    public void debtQr() {
        sheetPay.setState(BottomSheetBehavior.STATE_HIDDEN);

        if (getActivity() != null && account != null && account.getInsuranceCompanyBankAccount() != null) {
            try {
                String accountNumber = account.getInsuranceCompanyBankAccount().getAccountWithBank(getContext());
                String currency = account.getCurrency();
                String variableSymbol = account.getVariableSymbol();

                QrFragment fragment = QrFragment.newInstance(Double.parseDouble(payAmount), accountNumber, variableSymbol, currency);
                ((MenuActivity) getActivity()).addFragment(fragment, getString(R.string.pay_the_debt), "QrFragment");
            } catch (NumberFormatException e) {}
        }
    }

    /**
     * Starts the wallet payment chain: authorization way, then PIN if required, then
     * AuthorizeActivity and finally PayActivity.
     */
    @OnClick(R.id.debt_wallet)
    public void debtWallet() {

        sheetPay.setState(BottomSheetBehavior.STATE_HIDDEN);
        getAuthorizationWay();
    }

    @OnClick(R.id.debt_close)
    public void debtClose() {

        sheetPay.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Asks how the payment must be authorized. When isAuthPassword is true a PIN screen comes
     * first, and its result reaches authorize through onActivityResult; otherwise authorization
     * starts immediately.
     */
    private void getAuthorizationWay() {

        progress.setVisibility(View.VISIBLE);
        Api.getService(getContext()).getAuthorizationWay(Prefs.getRestUid(getContext()), "PROPOSAL_PAY_ACC_REQ").enqueue(new Callback<GwtXmlPortalAuthorizationWay>() {
            @Override
            public void onResponse(Call<GwtXmlPortalAuthorizationWay> call, Response<GwtXmlPortalAuthorizationWay> response) {

                progress.setVisibility(View.GONE);
                if (response.isSuccessful() && getContext() != null) {

                    authorizationWay = response.body();
                    if (authorizationWay != null) {

                        if (authorizationWay.isAuthPassword())
                            startActivityForResult(AuthorizePinActivity.newIntent(getContext()), REQUEST_PIN);
                        else
                            authorize();
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlPortalAuthorizationWay> call, Throwable t) {

                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Passes AMOUNT and POLICYID from the values saved when the debt sheet opened, plus the
     * account currency. account is non-null here because the wallet button is only visible when it
     * was loaded.
     */
    private void authorize() {

        GwtXmlParamStringList params = new GwtXmlParamStringList();
        String currency = account.getCurrency();

        params.addParam("AMOUNT", payAmount);
        params.addParam("POLICYID", payPolicyId);

        startActivityForResult(AuthorizeActivity.newIntent(getContext(), ACTION_PROPOSAL_PAY_ACC_REQ, authorizationWay, params, currency), REQUEST_AUTHORIZE);
    }

    /**
     * Continues the payment chain and refreshes after completed flows. PIN with pin_ok true leads
     * to authorize; authorization leads to PayActivity; the other listed codes reload the cache.
     * REQUEST_CANCEL_CONFIRM refreshes on any result code, the rest only on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_PIN && resultCode == Activity.RESULT_OK && data != null) {

            boolean pinOk = data.getBooleanExtra("pin_ok", false);
            if (pinOk)
                authorize();
        }
        else if (requestCode == REQUEST_AUTHORIZE && resultCode == Activity.RESULT_OK && data != null) {

            Gson gson = new Gson();
            // The token comes back as a JSON string extra and is turned back into the token model
            // with Gson before it goes into the payment request.
            GwtXmlPortalAuthorizationToken token = gson.fromJson(data.getStringExtra("token"), GwtXmlPortalAuthorizationToken.class);

            // Uses payAmount and payPolicyId from the field state, so they must still hold the
            // values from when the sheet was opened.
            ProposalPayAccRequest request = new ProposalPayAccRequest(payAmount, payPolicyId, token);
            startActivityForResult(PayActivity.newIntent(getContext(), request), REQUEST_PROPOSAL_PAY_ACC);
        }
        else if (requestCode == REQUEST_PROPOSAL_PAY_ACC && resultCode == Activity.RESULT_OK && getActivity() != null) {
            onRefresh();
        }
        else if (requestCode == REQUEST_CANCEL_CHANGE && resultCode == Activity.RESULT_OK && getActivity() != null) {
            onRefresh();
        }
        else if (requestCode == REQUEST_CONTINUE_CHANGE && resultCode == Activity.RESULT_OK && getActivity() != null) {
            onRefresh();
        }
        else if (requestCode == REQUEST_CHANGE_CONFIRM && resultCode == Activity.RESULT_OK && getActivity() != null) {
            onRefresh();
        }
        else if (requestCode == REQUEST_CANCEL_CONFIRM && getActivity() != null) {
            onRefresh();
        }
        else if (requestCode == REQUEST_SPZ_CHANGE && resultCode == Activity.RESULT_OK && getActivity() != null) {
            onRefresh();
        }
        else if (requestCode == REQUEST_SPZ_CONFIRM && resultCode == Activity.RESULT_OK && getActivity() != null) {
            onRefresh();
        }
    }

    /**
     * On failure or an unsuccessful response, account keeps its previous value, which is null on a
     * fresh instance; the wallet option then stays hidden and debtQr does nothing.
     */
    private void getAccount() {

        Api.getService(getContext()).getAccount(Prefs.getRestUid(getContext())).enqueue(new Callback<GwtXmlParMyInsuranceAccount>() {
            @Override
            public void onResponse(Call<GwtXmlParMyInsuranceAccount> call, Response<GwtXmlParMyInsuranceAccount> response) {
                if (response.isSuccessful() && getContext() != null) {
                    account = response.body();
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParMyInsuranceAccount> call, Throwable t) { }
        });
    }

    /**
     * Stores the code string of a successful response as the minimum online payment amount;
     * failures leave it unchanged.
     */
    private void getMinOnlinePaymentAmount() {

        Api.getService(getContext()).getMinOnlinePaymentAmount(Prefs.getRestUid(getContext())).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                if (response.isSuccessful() && getContext() != null) {
                    minOnlinePaymentAmount = response.body().getCode();
                }
            }

            @Override
            public void onFailure(Call<ResponseCode> call, Throwable t) { }
        });
    }
}

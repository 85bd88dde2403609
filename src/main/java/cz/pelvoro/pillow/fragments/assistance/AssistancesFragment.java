/*
 * Shows the user's assistance cases in a swipe-to-refresh list and offers help actions (phone
 * calls, location sharing, callback requests) from a bottom sheet. On creation, when Prefs reports
 * the Cz company, three requests run in a chain: first the refresh period, then the maximum case
 * age, then the case list. The case list is loaded as a list of ids, and each case is then fetched
 * on its own and filtered by age. A Handler re-runs onRefresh after each load, so the list keeps
 * polling until onDestroy removes the pending callback. The history and present toggles only swap
 * what the adapter shows; the loaded cases stay in assistanceCases.
 */
package cz.pelvoro.pillow.fragments.assistance;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.assistance.OnlineLocationActivity;
import cz.pelvoro.pillow.activities.assistance.WebActivity;
import cz.pelvoro.pillow.activities.car.CrashInfoActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.adapters.assistance.AssistanceAdapter;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.fragments.car.BaseFragment;
import cz.pelvoro.pillow.models.account.GwtXmlBt;
import cz.pelvoro.pillow.models.account.GwtXmlBtList;
import cz.pelvoro.pillow.models.assistance.GwtXmlParGACase;
import cz.pelvoro.pillow.models.car.ResponseCode;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AssistancesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AssistanceAdapter.AssistanceListener,
        PolicyCacheList.PolicyCacheListener {
    public static final String TAG = "AssistancesFragment";
    public static AssistancesFragment newInstance() {
        return new AssistancesFragment();
    }

    /**
     * Values for page; only PAGE_PRESENT lets loaded cases reach the adapter.
     */
    public static final int PAGE_HISTORY = 0;
    public static final int PAGE_PRESENT = 1;

    /**
     * Request codes; only REQUEST_CALL is passed to a permission request, and the two
     * activity-result codes are only sent with startActivityForResult.
     */
    private static final int REQUEST_CALL = 100;
    private static final int REQUEST_CALLBACK = 101;
    private static final int REQUEST_LOCATION = 102;

    @BindView(R.id.assistance_recycler)
    RecyclerView recycler;
    @BindView(R.id.assistance_refresh)
    SwipeRefreshLayout layoutRefresh;
    @BindView(R.id.assistance_bottom_sheet)
    LinearLayout assistanceBottomSheet;
    @BindView(R.id.assistance_history)
    TextView buttonHistory;
    @BindView(R.id.assistance_present)
    TextView buttonPresent;
    @BindView(R.id.assistance_empty_recycler)
    TextView textEmptyRecycler;
    @BindView(R.id.assistance_location_callback)
    LinearLayout layoutLocationCallback;
    @BindView(R.id.assistance_property_call_layout)
    LinearLayout layoutPropertyCallLayout;
    @BindView(R.id.progress)
    RelativeLayout progress;

    private BottomSheetBehavior sheetBehavior;

    private GwtXmlCodelistEntries products;
    private List<GwtXmlParGACase> assistanceCases;
    /**
     * Cases older than this are hidden unless they carry a tracking link; the server value from
     * getAssistanceAge replaces the default.
     */
    private int age = 24; // in hours
    /**
     * Delay between automatic reloads; the default applies when a manual refresh runs before
     * getAssistanceRefresh has replaced it.
     */
    private int refreshPeriodInMinutes = 5;
    /**
     * Number of per-case requests in the current batch; progress hides once readCasesCount reaches
     * it.
     */
    private int allCasesCount;
    private int readCasesCount;
    private int page = PAGE_PRESENT;
    /**
     * Phone number kept while the call permission is requested, so the call can be placed when the
     * result arrives.
     */
    private String number;

    private Handler handlerRefresh;

    /**
     * Posted by getAssistanceCases; running onRefresh loads again, and that load posts this
     * runnable again, which gives periodic polling.
     */
    Runnable runnableRefresh = new Runnable() {
        @Override
        public void run() {
            onRefresh();
        }
    };

    /**
     * Binds views, wires the adapter and bottom sheet, and starts loading. getAssistanceRefresh
     * must come first so the period and age are set before the first case load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assistances, container, false);
        ButterKnife.bind(this, view);

        layoutRefresh.setOnRefreshListener(this);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(new AssistanceAdapter(this));
        sheetBehavior = BottomSheetBehavior.from(assistanceBottomSheet);

        // Registered here and removed in onDestroy, so the cache stops calling back into a
        // destroyed fragment.
        PolicyCacheList.getInstance().addListener(this);

        if (Prefs.isCompanyPillowCz(getContext()))
            getAssistanceRefresh();

        getProducts();

        // Hidden by default; setLocationCallbackVisibility shows it only after a successful server
        // answer.
        layoutLocationCallback.setVisibility(View.GONE);
        if (Prefs.isCompanyPillowCz(getContext()))
            setLocationCallbackVisibility();

        layoutPropertyCallLayout.setVisibility(Prefs.isCompanyPillowCz(getContext()) ? View.VISIBLE : View.GONE);

        return view;
    }

    /**
     * Removing runnableRefresh stops the polling loop; without this, a pending post would call
     * onRefresh after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        if (handlerRefresh != null) {
            handlerRefresh.removeCallbacks(runnableRefresh);
            handlerRefresh = null;
        }
        PolicyCacheList.getInstance().removeListener(this);

        super.onDestroy();
    }

    /**
     * Re-binds every row once the policy cache has finished loading, so rows drawn earlier are
     * redrawn with the cache in its loaded state.
     */
    @Override
    public void onPoliciesInitFinished() {
        if (recycler.getAdapter() != null)
            recycler.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onPoliciesInitStarted() {

    }

    @Override
    public void onPoliciesChange(PolicyCacheEntry policy) {

    }

    /**
     * Triggered both by the swipe gesture and by runnableRefresh. When Prefs does not report the
     * Cz company, nothing loads, so the spinner is stopped at once.
     */
    @Override
    public void onRefresh() {
        if (Prefs.isCompanyPillowCz(getContext()))
            getAssistanceCases();
        else
            layoutRefresh.setRefreshing(false);

        if (Prefs.isCompanyPillowCz(getContext()))
            setLocationCallbackVisibility();
    }

    /**
     * First step of the startup chain: the response code is parsed as whole minutes, then
     * getAssistanceAge runs. On any failure the chain stops and the default period stays.
     */
    private void getAssistanceRefresh() {
        layoutRefresh.setRefreshing(false);
        progress.setVisibility(View.VISIBLE);

        Api.getService(getContext()).getAssistanceRefresh(Prefs.getRestUid(getContext())).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                // The getContext check stops the chain once the fragment is detached; the code
                // must be a decimal integer string, as parseInt requires.
                if (response.isSuccessful() && getContext() != null) {
                    refreshPeriodInMinutes = Integer.parseInt(response.body().getCode());
                    getAssistanceAge();
                } else {
                    progress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ResponseCode> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Second step: reads the age limit in hours, then loads the cases, so the first load already
     * filters with the server's age.
     */
    private void getAssistanceAge() {
        layoutRefresh.setRefreshing(false);
        progress.setVisibility(View.VISIBLE);

        Api.getService(getContext()).getAssistanceAge(Prefs.getRestUid(getContext())).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                if (response.isSuccessful() && getContext() != null) {
                    age = Integer.parseInt(response.body().getCode());
                    getAssistanceCases();
                } else {
                    progress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ResponseCode> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Queries cases for status "1" only to decide visibility: the layout shows on HTTP 200 and
     * hides on any other code or on a network failure. The response body is not read.
     */
    private void setLocationCallbackVisibility() {
        Api.getService(getContext()).getAssistanceCases(Prefs.getRestUid(getContext()), Arrays.asList("1")).enqueue(new Callback<GwtXmlBtList>() {
            @Override
            public void onResponse(Call<GwtXmlBtList> call, Response<GwtXmlBtList> response) {
                layoutLocationCallback.setVisibility(response.code() == 200 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<GwtXmlBtList> call, Throwable t) {
                layoutLocationCallback.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reschedules the next poll before loading, replacing any pending one, so only one refresh is
     * ever queued. With the default of 5 minutes the delay is 5 * 60 * 1000L = 300000 ms.
     */
    private void getAssistanceCases() {
        if (handlerRefresh != null)
            handlerRefresh.removeCallbacks(runnableRefresh);
        handlerRefresh = new Handler();
        handlerRefresh.postDelayed(runnableRefresh, refreshPeriodInMinutes * 60 * 1000L);

        layoutRefresh.setRefreshing(false);
        progress.setVisibility(View.VISIBLE);

        Api.getService(getContext()).getAssistanceCases(Prefs.getRestUid(getContext()), Arrays.asList("1", "0", "3")).enqueue(new Callback<GwtXmlBtList>() {
            @Override
            public void onResponse(Call<GwtXmlBtList> call, Response<GwtXmlBtList> response) {
                if (response.isSuccessful()) {
                    GwtXmlBtList btList = response.body();

                    // A fresh list object marks a new batch; per-case callbacks from an older
                    // batch compare their captured list against it and drop their results.
                    assistanceCases = new ArrayList<>();
                    if (page == PAGE_PRESENT && recycler.getAdapter() != null)
                        ((AssistanceAdapter) recycler.getAdapter()).setAssistanceCases(assistanceCases);

                    // Counters reset per batch; for example, 3 ids give allCasesCount 3, and
                    // progress hides after the third per-case callback.
                    if (btList != null && btList.getItems() != null && btList.getItems().size() > 0) {
                        allCasesCount = btList.getItems().size();
                        readCasesCount = 0;
                        for (GwtXmlBt bt : btList.getItems()) {
                            getAssistanceCase(bt.getObjId());
                        }
                    } else {
                        progress.setVisibility(View.GONE);
                        textEmptyRecycler.setVisibility(View.VISIBLE);
                    }
                } else {
                    progress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlBtList> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches one case and appends it to the shared list if it passes the filter. The adapter is
     * updated after each accepted case, so rows appear as responses arrive, in arrival order
     * rather than id order.
     */
    private void getAssistanceCase(int objId) {
        // Captures the batch this request belongs to; see the check in each callback.
        final List<GwtXmlParGACase> cases = assistanceCases;
        Api.getService(getContext()).getAssistanceCase(Prefs.getRestUid(getContext()), objId).enqueue(new Callback<GwtXmlParGACase>() {
            @Override
            public void onResponse(Call<GwtXmlParGACase> call, Response<GwtXmlParGACase> response) {
                // A stale response must not touch the new list or its counters, or readCasesCount
                // could reach allCasesCount early.
                if (cases != assistanceCases)
                    return;
                if (response.isSuccessful()) {
                    GwtXmlParGACase gacase = response.body();
                    if (gacase != null && recycler.getAdapter() != null) {
                        // Keeps a case if it has a tracking link, or if its hours are known and
                        // below age. For example, with age 24: hours 23 is kept, hours 30 without
                        // a link is dropped, and null hours without a link is dropped.
                        if (!TextUtils.isEmpty(gacase.getTrackingHttpLink()) || (gacase.getHours() != null && gacase.getHours() < age)) {
                            assistanceCases.add(gacase);
                            if (page == PAGE_PRESENT)
                                ((AssistanceAdapter) recycler.getAdapter()).setAssistanceCases(assistanceCases);
                        }
                    }
                }

                // Counted whether or not the case was accepted or the response succeeded, so
                // progress still hides when some requests return errors.
                readCasesCount++;
                if (readCasesCount == allCasesCount)
                    progress.setVisibility(View.GONE);
                if (page == PAGE_PRESENT)
                    textEmptyRecycler.setVisibility(assistanceCases.size() <= 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<GwtXmlParGACase> call, Throwable t) {
                if (cases != assistanceCases)
                    return;
                // Failures count toward completion too; otherwise a single lost request would
                // leave the progress view showing.
                readCasesCount++;
                if (readCasesCount == allCasesCount)
                    progress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onMapClick(GwtXmlParGACase gacase) {
        startActivity(WebActivity.newIntent(getContext(), gacase.getTrackingHttpLink(), getString(R.string.help_on_way)));
    }

    @Override
    public void onButtonClick() {
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onWhenAccidentClick() {
        startActivity(CrashInfoActivity.newIntent(getContext(), Prefs.isCompanyPillowSk(getContext())));
    }

    @Override
    public void onAssistanceClick(GwtXmlParGACase gacase) {
        if (getActivity() != null)
            ((MenuActivity) getActivity()).addFragment(CaseFragment.newInstance(gacase), getString(R.string.help_on_way), CaseFragment.tag);
    }

    /**
     * Loads the product codelist once and passes it to the adapter; a failure leaves the adapter
     * without products, and nothing retries.
     */
    private void getProducts() {
        Api.getService(getContext()).getProducts(Prefs.getRestUid(getContext())).enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                if (response.isSuccessful()) {
                    products = response.body();
                    if (products != null && recycler.getAdapter() != null)
                        ((AssistanceAdapter) recycler.getAdapter()).setProducts(products);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
            }
        });
    }

    /**
     * Switches the page and shows an empty list with the empty text; assistanceCases is kept so
     * present can restore it without a reload.
     */
    @OnClick(R.id.assistance_history)
    public void history() {
        page = PAGE_HISTORY;

        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        buttonHistory.setTextColor(ContextCompat.getColor(getActivity(), R.color.textToggleSel));
        buttonPresent.setTextColor(Utils.getAttrColor(getActivity(), R.attr.baseColor));
        buttonHistory.setBackgroundResource(R.drawable.toggle_sel_right);
        buttonPresent.setBackgroundResource(R.drawable.toggle_unsel_left);

        if (recycler.getAdapter() != null)
            ((AssistanceAdapter) recycler.getAdapter()).setAssistanceCases(new ArrayList<>());
        textEmptyRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the loaded cases; assistanceCases can still be null before the first load, which
     * the empty-text check covers.
     */
    @OnClick(R.id.assistance_present)
    public void present() {
        page = PAGE_PRESENT;

        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        buttonHistory.setTextColor(Utils.getAttrColor(getActivity(), R.attr.baseColor));
        buttonPresent.setTextColor(ContextCompat.getColor(getActivity(), R.color.textToggleSel));
        buttonHistory.setBackgroundResource(R.drawable.toggle_unsel_right);
        buttonPresent.setBackgroundResource(R.drawable.toggle_sel_left);

        if (recycler.getAdapter() != null)
            ((AssistanceAdapter) recycler.getAdapter()).setAssistanceCases(assistanceCases);
        textEmptyRecycler.setVisibility(assistanceCases == null || assistanceCases.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.assistance_vehicle_call)
    public void vehicleCall() {
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        askCall(getString(Prefs.isCompanyPillowSk(getContext()) ? R.string.assistance_phone_number_sk : R.string.assistance_phone_number_cz));
    }

    @OnClick(R.id.assistance_property_call)
    public void propertyCall() {
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        askCall(getString(R.string.property_phone_number_cz));
    }

    /**
     * The string argument tells OnlineLocationActivity which mode to open; location passes "2" for
     * the other mode.
     */
    @OnClick(R.id.assistance_callback)
    public void callback() {
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        startActivityForResult(OnlineLocationActivity.newIntent(getContext(), "3"), REQUEST_CALLBACK);
    }

    @OnClick(R.id.assistance_location)
    public void location() {
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        startActivityForResult(OnlineLocationActivity.newIntent(getContext(), "2"), REQUEST_LOCATION);
    }

    @OnClick(R.id.assistance_damage)
    public void damage() {
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        askCall(getString(Prefs.isCompanyPillowSk(getContext()) ? R.string.damage_phone_number_sk : R.string.damage_phone_number_cz));
    }

    @OnClick(R.id.assistance_close)
    public void close() {
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Confirms before dialing. With the permission granted, ACTION_CALL dials at once; otherwise
     * the number is kept and the permission is requested, and the call is placed in
     * onRequestPermissionsResult.
     */
    public void askCall(final String phone) {
        new AlertDialog.Builder(getContext())
                .setTitle(phone)
                .setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (checkCallPermission()) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                            startActivity(intent);
                        } else {
                            number = phone;
                            requestCallPermission();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void requestCallPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{ Manifest.permission.CALL_PHONE }, REQUEST_CALL);
    }

    /**
     * Does not check requestCode; it dials only if the permission is now granted and a number is
     * pending. Clearing number afterwards stops a later permission result from calling again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (checkCallPermission() && number != null) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
            number = null;
        }
    }

    private boolean checkCallPermission() {
        return ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
    }
}

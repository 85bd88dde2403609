/*
 * Shows a filterable list of workflow messages. Three toggle buttons choose all, policy-linked or
 * other messages, and a shared NumberPicker overlay chooses a date range or a policy filter. Every
 * change ends in loadMessages, which turns the fields type, selectedDate and selectedWhat into
 * request arguments and fetches the list asynchronously. Each response replaces the RecyclerView
 * adapter, and onBindMessage, reached through the adapter's listener interface, fetches one
 * message's documents and redraws that row. The fragment registers with the PolicyCacheList
 * singleton in onCreateView and unregisters in onDestroyView.
 */
package cz.pelvoro.pillow.fragments.workflow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.adapters.workflow.MessagesAdapter;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.fragments.car.BaseFragment;
import cz.pelvoro.pillow.models.docs.GwtXmlDocumentList;
import cz.pelvoro.pillow.models.workflow.GwtXmlWofMessage;
import cz.pelvoro.pillow.models.workflow.GwtXmlWofMessageList;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;
import cz.pelvoro.pillow.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageSearchFragment extends BaseFragment implements MessagesAdapter.MessagesListener, PolicyCacheList.PolicyCacheListener {

    public static final String TAG = "MessageSearchFragment";

    /**
     * Argument key under which newInstance(String) stores the policy id that onCreateView
     * preselects.
     */
    private static final String POLICY_ID = "policy_id";
    private static final int REQUEST_MESSAGE = 100;

    /**
     * Values of the type field, read by onResume to re-run the active filter and by loadMessages
     * to choose the boolean filter flag.
     */
    private static final int TYPE_ALL = 0;
    private static final int TYPE_POLICY = 1;
    private static final int TYPE_OTHER = 3;

    @BindView(R.id.message_search_recycler)
    RecyclerView recycler;

    @BindView(R.id.message_search_all)
    Button buttonAll;
    @BindView(R.id.message_search_policy)
    Button buttonPolicy;
    @BindView(R.id.message_search_other)
    Button buttonOther;

    @BindView(R.id.message_search_date)
    Button buttonDate;
    @BindView(R.id.message_search_what)
    Button buttonWhat;

    @BindView(R.id.message_search_wheel)
    NumberPicker wheel;
    @BindView(R.id.message_search_wheel_layout)
    LinearLayout wheelLayout;
    @BindView(R.id.message_search_wheel_search)
    TextView wheelSearch;

    @BindView(R.id.progress)
    RelativeLayout progress;

    /**
     * Index into the date wheel built in date(): 0 last 30 days, 1 last 90 days, 2 last year, 3
     * current year, 4 previous year, 5 all; it starts on 2.
     */
    private int selectedDate = 2;
    /**
     * Index into the wheel built in showWhat: 0 all policies, 1 current, 2 finished, and 3 or more
     * picks myPolicies at selectedWhat - 3.
     */
    private int selectedWhat = 0;
    /**
     * Sent to the server only while selectedWhat is above 2; a fixed filter choice leaves the old
     * value here, but loadMessages then ignores it.
     */
    private String policyId = null;

    private int type = TYPE_ALL;

    /**
     * The list most recently handed to the adapter; onMessageClick changes items in place.
     */
    private List<GwtXmlWofMessage> messages;

    public static MessageSearchFragment newInstance() {
        MessageSearchFragment fragment = new MessageSearchFragment();

        return fragment;
    }

    /**
     * Puts the id in the arguments, so it survives fragment re-creation and onCreateView can
     * preselect that policy.
     */
    public static MessageSearchFragment newInstance(String policyId) {
        MessageSearchFragment fragment = new MessageSearchFragment();

        Bundle args = new Bundle();
        args.putString(POLICY_ID, policyId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_search, container, false);

        ButterKnife.bind(this, view);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recycler.setLayoutManager(manager);

        // Lets onPoliciesInitFinished redraw the list once the policy cache is ready.
        PolicyCacheList.getInstance().addListener(this);

        if (getArguments() != null && getArguments().containsKey(POLICY_ID)) {
            String policyId = getArguments().getString(POLICY_ID);

            // the wheel lists three fixed filters before the individual policies
            int index = 2;
            // Null when the cache is not initialized; getMyPolicies has then already shown an
            // error, and no policy is preselected.
            List<PolicyCacheEntry> policies = getMyPolicies();
            if (policies != null) {
                for (PolicyCacheEntry policyOption : policies) {
                    // Incrementing before the comparison gives the first policy index 3, the same
                    // offset showWhat uses; the second policy gets 4, and showWhat maps that back
                    // to myPolicies.get(1).
                    index++;
                    if (policyOption.getId().equals(policyId)) {

                        this.policyId = policyId;
                        selectedWhat = index;
                        buttonWhat.setText(policyOption.getName());

                        // Index 5 is the All entry of the date wheel, so a preselected policy
                        // starts with no date bounds.
                        selectedDate = 5;
                        buttonDate.setText(R.string.all);

                        // Sets type to TYPE_POLICY and loads; onResume then calls policy() once
                        // more for the same filter.
                        policy();
                        break;
                    }
                }
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        PolicyCacheList.getInstance().removeListener(this);
    }

    @Override
    public void onPoliciesInitStarted() {

    }

    @Override
    public void onPoliciesInitFinished() {
        // The adapter is null until the first successful load.
        if (recycler.getAdapter() != null)
            recycler.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onPoliciesChange(PolicyCacheEntry policy) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-runs the current filter each time the fragment resumes, for example after returning
        // from a MessageFragment.
        if (type == TYPE_ALL)
            all();
        else if (type == TYPE_POLICY)
            policy();
        else if (type == TYPE_OTHER)
            other();
    }

    /**
     * Resets all toggles, highlights this one and hides the policy chooser; INVISIBLE keeps its
     * space so the layout does not shift. selectedWhat is kept but has no effect outside policy
     * mode.
     */
    @OnClick(R.id.message_search_all)
    public void all() {
        type = TYPE_ALL;
        unselect();

        buttonAll.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));
        buttonAll.setBackgroundResource(R.drawable.toggle_sel_left);

        buttonWhat.setVisibility(View.INVISIBLE);

        loadMessages();
    }

    /**
     * The only mode that shows the policy chooser and sends the what and state filters.
     */
    @OnClick(R.id.message_search_policy)
    public void policy() {
        type = TYPE_POLICY;
        unselect();

        buttonPolicy.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));
        buttonPolicy.setBackgroundResource(R.drawable.toggle_sel);

        buttonWhat.setVisibility(View.VISIBLE);

        loadMessages();
    }

    @OnClick(R.id.message_search_other)
    public void other() {
        type = TYPE_OTHER;
        unselect();

        buttonOther.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));
        buttonOther.setBackgroundResource(R.drawable.toggle_sel_right);

        buttonWhat.setVisibility(View.INVISIBLE);

        loadMessages();
    }

    @OnClick(R.id.message_search_date)
    public void date() {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);

        final List<String> items = new ArrayList<>();
        items.add(getString(R.string.last_30_days));
        items.add(getString(R.string.last_90_days));
        items.add(getString(R.string.last_year));
        // Indices 3 and 4 hold the current and previous year; loadMessages turns them into whole
        // calendar years.
        items.add(Integer.toString(currentYear));
        items.add(Integer.toString(currentYear - 1));
        items.add(getString(R.string.all));

        // Clearing the labels first lets the range change without the old label array, which may
        // be shorter, being read against the new range.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(items.size() - 1);
        wheel.setValue(selectedDate);
        wheel.setDisplayedValues(items.toArray(new String[0]));
        wheelLayout.setVisibility(View.VISIBLE);

        // wheelSearch has one listener shared with showWhat, so the confirm button applies
        // whichever picker was opened last.
        wheelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonDate.setText(items.get(wheel.getValue()));
                selectedDate = wheel.getValue();
                wheelLayout.setVisibility(View.GONE);
                loadMessages();
            }
        });
    }

    /**
     * Keeps cache entries whose product code starts with "AP" or equals "RP1" or "PM1". The three
     * checks cannot match the same code, so each entry is added at most once. The result order
     * follows the cache keys, and that order fixes the wheel positions from index 3 on.
     */
    private List<PolicyCacheEntry> getMyPolicies() {
        PolicyCacheList policies = PolicyCacheList.getInstance();

        List<PolicyCacheEntry> myPolicies = new ArrayList<>();
        try {
            for (PolicyCacheEntry policy : policies.keys()) {
                if (policy.getProductCode().startsWith("AP"))
                    myPolicies.add(policy);
                if ("RP1".equals(policy.getProductCode()))
                    myPolicies.add(policy);
                if ("PM1".equals(policy.getProductCode()))
                    myPolicies.add(policy);
            }
        } catch (NotInitializedException e) {
            // Returns null instead of an empty list, so callers can tell an uninitialized cache
            // from having no matching policies.
            UIUtils.showError(getActivity(), R.string.error, R.string.error_policy_not_initialized);
            return null;
        }

        return myPolicies;
    }

    @OnClick(R.id.message_search_what)
    public void what() {
        List<PolicyCacheEntry> myPolicies = getMyPolicies();
        if (myPolicies != null)
            showWhat(myPolicies);
    }

    /**
     * The listener captures myPolicies, so a confirmed position maps back to the same list that
     * built the labels.
     */
    private void showWhat(List<PolicyCacheEntry> myPolicies) {
        final List<String> items = new ArrayList<>();
        items.add(getString(R.string.all_policies));
        items.add(getString(R.string.current_policies));
        items.add(getString(R.string.finished_policies));

        for (PolicyCacheEntry myPolicy : myPolicies) {
            items.add(myPolicy.getName() + " (" + myPolicy.getId() + ")");
        }

        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(items.size() - 1);
        wheel.setValue(selectedWhat);
        wheel.setDisplayedValues(items.toArray(new String[0]));
        wheelLayout.setVisibility(View.VISIBLE);

        wheelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions above 2 are policies. Position 3 gives myPolicies.get(0), and its
                // name, without the id suffix, becomes the button text.
                if (wheel.getValue() > 2) {
                    PolicyCacheEntry myPolicy = myPolicies.get(wheel.getValue() - 3);
                    policyId = myPolicy.getId();
                    buttonWhat.setText(myPolicy.getName());
                } else {
                    // A fixed filter shows its label. policyId is left unchanged, because
                    // loadMessages reads it only when selectedWhat is above 2.
                    buttonWhat.setText(items.get(wheel.getValue()));
                }
                selectedWhat = wheel.getValue();
                wheelLayout.setVisibility(View.GONE);
                loadMessages();
            }
        });
    }

    /**
     * Closes the picker without changing any selection or reloading.
     */
    @OnClick(R.id.message_search_wheel_cancel)
    public void cancel() {
        wheelLayout.setVisibility(View.GONE);
    }

    /**
     * Closes any open picker as well, so switching mode never leaves a date or policy wheel
     * showing.
     */
    private void unselect() {
        buttonAll.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));
        buttonOther.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));
        buttonPolicy.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));
        buttonAll.setBackgroundResource(R.drawable.toggle_unsel_left);
        buttonPolicy.setBackgroundResource(R.drawable.toggle_unsel);
        buttonOther.setBackgroundResource(R.drawable.toggle_unsel_right);
        wheelLayout.setVisibility(View.GONE);
    }

    /**
     * Builds ISO-like local date-time bounds from selectedDate and filter arguments from type and
     * selectedWhat, then enqueues the request with the progress overlay shown.
     */
    private void loadMessages() {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        calendar = Calendar.getInstance();
        // The default bounds span today from midnight to 23:59:59. Choices 0 to 2 keep this dateTo
        // and move only dateFrom.
        String dateFrom = dateFormat.format(calendar.getTime()) + "T00:00:00";
        String dateTo = dateFormat.format(calendar.getTime()) + "T23:59:59";

        if (selectedDate == 0) {
            // For example, 30 days before today at midnight through the end of today.
            calendar.add(Calendar.DAY_OF_YEAR, -30);
            dateFrom = dateFormat.format(calendar.getTime()) + "T00:00:00";
        } else if (selectedDate == 1) {
            calendar.add(Calendar.DAY_OF_YEAR, -90);
            dateFrom = dateFormat.format(calendar.getTime()) + "T00:00:00";
        } else if (selectedDate == 2) {
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM-dd", Locale.getDefault());
            // The same month and day in the previous year, combined with today's end as dateTo,
            // gives a rolling twelve months.
            dateFrom = (currentYear - 1) + "-" + dateFormat2.format(calendar.getTime()) + "T00:00:00";
        } else if (selectedDate == 3) {
            // Choices 3 and 4 cover whole calendar years, from January 1 to December 31 of the
            // chosen year.
            dateFrom = currentYear + "-01-01T00:00:00";
            dateTo = currentYear + "-12-31T23:59:59";
        } else if (selectedDate == 4) {
            dateFrom = (currentYear - 1) + "-01-01T00:00:00";
            dateTo = (currentYear - 1) + "-12-31T23:59:59";
        } else if (selectedDate == 5) {
            // The All choice sends both bounds as null.
            dateFrom = null;
            dateTo = null;
        }

        String what = null;
        String state = null;

        // what and state stay null outside policy mode. In policy mode, selectedWhat 0 leaves both
        // null, 1 and 2 send only a state, and 3 or more send only the policy id.
        if (type == TYPE_POLICY) {
            if (selectedWhat == 1)
                state = "VALID";
            else if (selectedWhat == 2)
                state = "INVALID";

            if (selectedWhat > 2)
                what = policyId;
        }

        progress.setVisibility(View.VISIBLE);

        String restUid = Prefs.getRestUid(getContext());
        // The flag before what and state is true for the policy filter, false for the other
        // filter and null for all messages. Results are sorted by state ascending, then newest
        // created first.
        Api.getService(getContext()).getMessages(restUid, true, false, null, null, dateFrom, dateTo, "SML_VZN", null, Arrays.asList("state,ASC", "created,DESC"), type == TYPE_POLICY ? Boolean.TRUE : type == TYPE_OTHER ? Boolean.FALSE : null, what, state)
                .enqueue(new Callback<GwtXmlWofMessageList>() {
                    @Override
                    public void onResponse(Call<GwtXmlWofMessageList> call, Response<GwtXmlWofMessageList> response) {
                        progress.setVisibility(View.GONE);
                        // A null context means the fragment is no longer attached, so the result
                        // is dropped rather than bound to views.
                        if (response.isSuccessful() && getContext() != null) {
                            messages = response.body().getItems();
                            // A body with no items becomes an empty list, so the adapter always
                            // receives a non-null list.
                            if (messages == null)
                                messages = new ArrayList<>();
                            // A new adapter replaces the old one on every load.
                            recycler.setAdapter(new MessagesAdapter(messages, MessageSearchFragment.this, false));
                        } else {
                            // Errors are reported only through ApiUtils; the old list stays on
                            // screen.
                            ApiUtils.checkForKnownErrors(getActivity(), response);
                        }
                    }

                    @Override
                    public void onFailure(Call<GwtXmlWofMessageList> call, Throwable t) {
                        progress.setVisibility(View.GONE);
                        UIUtils.showError(getActivity(), R.string.error, R.string.error_request);
                    }
                });
    }

    /**
     * i is the adapter position from onBindMessage. The fetched documents are stored on the
     * message object, and only that row is redrawn.
     */
    private void getMessageDocuments(int i, final GwtXmlWofMessage message) {
        String restUid = Prefs.getRestUid(getContext());
        Api.getService(getContext()).getMessageDocuments(restUid, message.getObjId())
                .enqueue(new Callback<GwtXmlDocumentList>() {
                    @Override
                    public void onResponse(Call<GwtXmlDocumentList> call, Response<GwtXmlDocumentList> response) {
                        if (response.isSuccessful() && getContext() != null) {
                            GwtXmlDocumentList list = response.body();
                            if (list != null) {
                                message.setDocuments(list.getDocuments());
                                if (recycler.getAdapter() != null)
                                    recycler.getAdapter().notifyItemChanged(i);
                            } else {
                                // A null body stores an empty list and does not redraw the row.
                                message.setDocuments(new ArrayList<>());
                            }
                        }
                    }

                    // A failed request leaves the message's documents as they were and shows no
                    // error.
                    @Override
                    public void onFailure(Call<GwtXmlDocumentList> call, Throwable t) {
                    }
                });
    }

    @Override
    public void onNewMessage() {

    }

    /**
     * Assumes the host activity is a MenuActivity. The message is opened in a MessageFragment, its
     * state is set to "P" in memory only, and the whole list is redrawn.
     */
    @Override
    public void onMessageClick(GwtXmlWofMessage message) {
        if (getActivity() != null) {
            ((MenuActivity) getActivity()).addFragment(MessageFragment.newInstance(message), getString(R.string.message), "MessageFragment");

            message.setState("P");
            if (recycler.getAdapter() != null)
                recycler.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Each bind starts a separate documents request for that row.
     */
    @Override
    public void onBindMessage(int i, GwtXmlWofMessage message) {
        getMessageDocuments(i, message);
    }
}

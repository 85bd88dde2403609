/*
 * Shows the user's reminders in one list with three tabs: enabled reminders sorted by time,
 * disabled reminders, and templates. onCreateView binds the views, starts two independent requests
 * and selects the enabled tab. Each request's callback stores its list in a field and, if the tab
 * it feeds is the one recorded in page, redraws that tab and updates the tab badges. The tab
 * methods only filter the cached lists, so they can run before any data arrives and then show the
 * empty text. Edits and new reminders go through ReminderActivity, and both a return from it and a
 * successful mark-as-done reload everything.
 */
package cz.pelvoro.pillow.fragments.reminder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.reminder.ReminderActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.adapters.reminder.RemindersAdapter;
import cz.pelvoro.pillow.fragments.car.BaseFragment;
import cz.pelvoro.pillow.models.login.GwtXmlCodelistEntry;
import cz.pelvoro.pillow.models.reminder.GwtXmlReminder;
import cz.pelvoro.pillow.models.reminder.GwtXmlReminderList;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;
import cz.pelvoro.pillow.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemindersFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RemindersAdapter.RemindersListener {
    public static final String TAG = "NotificationsFragment";

    /**
     * Argument key for the object id of the reminder to scroll to the first time the enabled tab
     * shows data.
     */
    private static final String ITEM_ID = "item_id";
    private static final int REQUEST_EDIT = 100;
    private static final int REQUEST_NEW = 101;

    /**
     * Tab indices stored in page; the request callbacks compare against them to decide which tab
     * to redraw.
     */
    private static final int PAGE_ON = 0;
    private static final int PAGE_OFF = 1;
    private static final int PAGE_TEMPLETE = 2;

    @BindView(R.id.reminders_recycler)
    RecyclerView recycler;
    @BindView(R.id.reminders_on_text)
    TextView textOn;
    @BindView(R.id.reminders_off_text)
    TextView textOff;
    @BindView(R.id.reminders_templates_text)
    TextView textTemplates;
    @BindView(R.id.reminders_on_count)
    TextView textOnCount;
    @BindView(R.id.reminders_off_count)
    TextView textOffCount;
    @BindView(R.id.reminders_templates_count)
    TextView textTemplatesCount;
    @BindView(R.id.reminders_on)
    LinearLayout buttonOn;
    @BindView(R.id.reminders_off)
    LinearLayout buttonOff;
    @BindView(R.id.reminders_templates)
    LinearLayout buttonTemplates;
    @BindView(R.id.reminders_refresh)
    SwipeRefreshLayout layoutRefresh;
    @BindView(R.id.progress)
    RelativeLayout progress;
    @BindView(R.id.reminders_empty_recycler)
    TextView textEmptyRecycler;

    /**
     * Currently selected tab, one of the PAGE_ constants; it starts at 0 (PAGE_ON) and each tab
     * method sets it.
     */
    private int page;
    /**
     * All reminders from the server, enabled and disabled together; null until the first
     * successful response, which the tab and count methods treat as empty.
     */
    private List<GwtXmlReminder> reminders;
    /**
     * Templates from the server; null until loaded and shown only on the templates tab.
     */
    private List<GwtXmlReminder> reminderTemplates;
    /**
     * Object id to scroll to, read from the arguments; set to -1 after the scroll so later
     * refreshes keep the user's position.
     */
    private int itemId;

    /**
     * onCreateView reads the arguments without a null check, so instances must be created here.
     */
    public static RemindersFragment newInstance(int itemId) {
        RemindersFragment fragment = new RemindersFragment();
        Bundle args = new Bundle();
        args.putInt(ITEM_ID, itemId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reminders, container, false);

        ButterKnife.bind(this, view);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is set once; the tab methods only swap its data through setReminders.
        recycler.setAdapter(new RemindersAdapter(this));

        itemId = getArguments().getInt(ITEM_ID);

        layoutRefresh.setOnRefreshListener(this);

        // Both loads are asynchronous, so remindersOn below first runs with null lists and shows
        // the empty text until the reminder callback redraws the tab.
        getReminders();
        getReminderTemplates();

        remindersOn();

        return view;
    }

    /**
     * Restarts both loads; the spinner is stopped at once rather than when the responses arrive,
     * and the callbacks update the list later.
     */
    @Override public void onRefresh() {
        getReminders();
        getReminderTemplates();
        layoutRefresh.setRefreshing(false);
    }

    @OnClick(R.id.reminders_on)
    void remindersOn() {
        page = PAGE_ON;
        // The selected label takes textToggleSel and the others baseColor; the badges invert this,
        // so the selected tab's count is baseColor on a white circle and the others are
        // textToggleSel on red.
        textOn.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));
        textOff.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));
        textTemplates.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));

        textOnCount.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));
        textOffCount.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));
        textTemplatesCount.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));

        textOnCount.setBackgroundResource(R.drawable.white_circle);
        textOffCount.setBackgroundResource(R.drawable.red_circle);
        textTemplatesCount.setBackgroundResource(R.drawable.red_circle);

        buttonOn.setBackgroundResource(R.drawable.toggle_sel_left);
        buttonOff.setBackgroundResource(R.drawable.toggle_unsel);
        buttonTemplates.setBackgroundResource(R.drawable.toggle_unsel_right);

        if(reminders != null) {
            List<GwtXmlReminder> filtered = new ArrayList<>();
            for(GwtXmlReminder reminder : reminders) {
                if(reminder.getEnabled()) {
                    filtered.add(reminder);
                }
            }

            // Sorts ascending by getTimeInMillis; Long.compare avoids the overflow that
            // subtracting two longs and casting to int could hit.
            Collections.sort(filtered, new Comparator<GwtXmlReminder>() {
                @Override public int compare(GwtXmlReminder o1, GwtXmlReminder o2) {
                    return Long.compare(o1.getTimeInMillis(), o2.getTimeInMillis());
                }
            });

            // Pokusi se zjistit na jakou pozici ma reminder odskrolovat
            Integer selectedItemPosition = null;
            for (int i = 0; i < filtered.size(); i++) {
                GwtXmlReminder r = filtered.get(i);
                // A match stores i + 1, one past its index in filtered, and the loop does not
                // stop, so the last match wins; for example, a match at index 2 scrolls to
                // position 3.
                if (itemId == r.getObjId().intValue()) {
                    selectedItemPosition = i + 1;
                }
            }

            ((RemindersAdapter)recycler.getAdapter()).setReminders(filtered);

            if(selectedItemPosition != null) {
                recycler.getLayoutManager().scrollToPosition(selectedItemPosition);
                // Cleared so the scroll happens once, not on every later refresh or tab switch.
                itemId = -1;
            }

            // The empty text shows when no reminder is enabled, even if disabled ones exist.
            textEmptyRecycler.setVisibility(filtered.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            ((RemindersAdapter)recycler.getAdapter()).setReminders(new ArrayList<GwtXmlReminder>());
            textEmptyRecycler.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.reminders_off)
    void remindersOff() {
        page = PAGE_OFF;
        textOn.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));
        textOff.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));
        textTemplates.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));

        textOnCount.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));
        textOffCount.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));
        textTemplatesCount.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));

        textOnCount.setBackgroundResource(R.drawable.red_circle);
        textOffCount.setBackgroundResource(R.drawable.white_circle);
        textTemplatesCount.setBackgroundResource(R.drawable.red_circle);

        buttonOn.setBackgroundResource(R.drawable.toggle_unsel_left);
        buttonOff.setBackgroundResource(R.drawable.toggle_sel);
        buttonTemplates.setBackgroundResource(R.drawable.toggle_unsel_right);

        // Keeps the server's order; unlike the enabled tab, this list is neither sorted nor
        // scrolled to itemId.
        if(reminders != null) {
            List<GwtXmlReminder> filtered = new ArrayList<>();
            for(GwtXmlReminder reminder : reminders) {
                if(!reminder.getEnabled()) {
                    filtered.add(reminder);
                }
            }
            ((RemindersAdapter)recycler.getAdapter()).setReminders(filtered);
            textEmptyRecycler.setVisibility(filtered.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            ((RemindersAdapter)recycler.getAdapter()).setReminders(new ArrayList<GwtXmlReminder>());
            textEmptyRecycler.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.reminders_templates)
    void remindersTemplates() {
        page = PAGE_TEMPLETE;
        textOn.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));
        textOff.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));
        textTemplates.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));

        textOnCount.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));
        textOffCount.setTextColor(ContextCompat.getColor(getContext(), R.color.textToggleSel));
        textTemplatesCount.setTextColor(Utils.getAttrColor(getContext(), R.attr.baseColor));

        textOnCount.setBackgroundResource(R.drawable.red_circle);
        textOffCount.setBackgroundResource(R.drawable.red_circle);
        textTemplatesCount.setBackgroundResource(R.drawable.white_circle);

        buttonOn.setBackgroundResource(R.drawable.toggle_unsel_left);
        buttonOff.setBackgroundResource(R.drawable.toggle_unsel);
        buttonTemplates.setBackgroundResource(R.drawable.toggle_sel_right);

        buttonTemplates.setBackgroundResource(R.drawable.toggle_sel_right);

        // The cached template list is handed to the adapter as is, without filtering or a new
        // list.
        if(reminderTemplates != null) {
            ((RemindersAdapter)recycler.getAdapter()).setReminders(reminderTemplates);
            textEmptyRecycler.setVisibility(reminderTemplates.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            ((RemindersAdapter)recycler.getAdapter()).setReminders(new ArrayList<GwtXmlReminder>());
            textEmptyRecycler.setVisibility(View.VISIBLE);
        }
    }

    // ====================================================================================================
    // Reminders
    // ====================================================================================================

    private void getReminders() {
        // Loads all reminders for the stored REST uid. On success it caches them and redraws the
        // current tab only if that is the enabled or disabled tab, leaving the templates tab
        // alone, then refreshes the badges and the menu count.
        String uid = Prefs.getRestUid(getContext());
        Call<GwtXmlReminderList> call = Api.getService(getContext()).getReminders(uid);
        call.enqueue(new Callback<GwtXmlReminderList>() {
            @Override public void onResponse(Call<GwtXmlReminderList> call, Response<GwtXmlReminderList> response) {
                // getContext() is null once the fragment is detached, so late responses are
                // dropped; body() is assumed non-null whenever the response is successful.
                if (response.isSuccessful() && getContext() != null) {
                    reminders = response.body().getItems();
                    if (page == PAGE_ON) {
                        remindersOn();
                    } else if (page == PAGE_OFF) {
                        remindersOff();
                    }
                    showRemindersPagesCount();
                    showRemindersCount();
                }
            }

            // Failures are ignored, so the cached list and the list on screen stay as they were.
            @Override public void onFailure(Call<GwtXmlReminderList> call, Throwable t) {
            }
        });
    }

    /**
     * Updates the three tab badges from the cached lists and hides a badge when its count is zero
     * or its list is not loaded. Both callbacks call it, so either list may still be null.
     */
    private void showRemindersPagesCount() {
        if (reminderTemplates != null) {
            textTemplatesCount.setText(Integer.toString(reminderTemplates.size()));
            textTemplatesCount.setVisibility(reminderTemplates.size() > 0 ? View.VISIBLE : View.GONE);
        } else {
            textTemplatesCount.setVisibility(View.GONE);
        }

        if (reminders != null) {
            int countOn = 0;
            int countOff = 0;
            // For example, five reminders with three enabled give an enabled badge of 3 and a
            // disabled badge of 2.
            for(GwtXmlReminder reminder : reminders) {
                if(reminder.getEnabled()) {
                    countOn++;
                } else {
                    countOff++;
                }
            }

            textOffCount.setText(Integer.toString(countOff));
            textOffCount.setVisibility(countOff > 0 ? View.VISIBLE : View.GONE);
            textOnCount.setText(Integer.toString(countOn));
            textOnCount.setVisibility(countOn > 0 ? View.VISIBLE : View.GONE);
        } else {
            textOffCount.setVisibility(View.GONE);
            textOnCount.setVisibility(View.GONE);
        }
    }

    /**
     * Counts reminders whose showDone() is true and passes the total to the host activity, which
     * must be a MenuActivity or the cast fails; with no data loaded the count is 0.
     */
    private void showRemindersCount() {
        int count = 0;
        if (reminders != null) {
            for (GwtXmlReminder reminder : reminders) {
                if (reminder.showDone()) {
                    count++;
                }
            }
        }
        if (getActivity() != null) {
            ((MenuActivity) getActivity()).setRemindersCount(count);
        }
    }

    private void getReminderTemplates() {
        // Uses the OBLAST value of the stored insurance company's codelist entry, or null when no
        // entry matches the stored company.
        GwtXmlCodelistEntry entry = Prefs.getInsuranceCompanies(getContext()).getEntryById(Prefs.getInsuranceCompany(getContext()));
        String oblast = entry != null ? entry.getStringValue("OBLAST") : null;
        String uid = Prefs.getRestUid(getContext());
        Call<GwtXmlReminderList> call = Api.getService(getContext()).getReminderTemplates(uid, oblast);
        call.enqueue(new Callback<GwtXmlReminderList>() {
            @Override public void onResponse(Call<GwtXmlReminderList> call, Response<GwtXmlReminderList> response) {
                if (response.isSuccessful() && getContext() != null) {
                    reminderTemplates = response.body().getItems();
                    // Only the templates tab is redrawn, and only when it is current; the menu
                    // count depends on reminders alone and is not touched here.
                    if (page == PAGE_TEMPLETE) {
                        remindersTemplates();
                    }
                    showRemindersPagesCount();
                }
            }

            // Failures are ignored here as well.
            @Override public void onFailure(Call<GwtXmlReminderList> call, Throwable t) {
            }
        });
    }

    /**
     * Reloads after any return from ReminderActivity, whatever the request or result code, so a
     * cancelled edit also triggers a reload.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onRefresh();
    }

    @Override public void onReminderSelect(GwtXmlReminder reminder) {
        // Opens the chosen reminder for editing; onActivityResult reloads the lists on return.
        startActivityForResult(ReminderActivity.newIntent(getContext(), reminder), REQUEST_EDIT);
    }

    @Override public void onNewReminder() {
        // Opens an empty reminder form; onActivityResult reloads the lists on return.
        startActivityForResult(ReminderActivity.newIntent(getContext()), REQUEST_EDIT);
    }

    @Override public void onReminderDone(final GwtXmlReminder reminder) {
        // Only Yes sends the request; No has no listener and just closes the dialog.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.done_question)
                .setMessage(R.string.mark_as_done)
                .setPositiveButton(R.string.yes_cz, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        reminderDone(reminder);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Sends the reminder and its id to be marked accomplished while the progress overlay is shown.
     * The overlay is hidden on every outcome: success reloads both lists, a server error goes to
     * ApiUtils.checkForKnownErrors, and a network failure shows a generic error dialog.
     */
    private void reminderDone(GwtXmlReminder reminder) {
        progress.setVisibility(View.VISIBLE);

        Call<ResponseBody> call = Api.getService(getContext()).setReminderAccomplished(Prefs.getRestUid(getContext()), reminder.getObjId(), reminder);
        call.enqueue(new Callback<ResponseBody>() {
            @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful() && getContext() != null) {
                    onRefresh();
                } else {
                    ApiUtils.checkForKnownErrors(getActivity(), response);
                }
            }

            @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(getActivity(), R.string.error, R.string.error_request);
            }
        });
    }
}

/*
 * Edits one reminder through a list of rows, then sends it to the server or deletes it there.
 * onCreate builds the working reminder, either from a JSON intent extra or as a new object, and
 * hands it to ReminderAdapter. Row taps come back through onSelect, which opens a date or time
 * dialog, opens a bottom-sheet wheel for the period or notice days, or starts the send or delete
 * request. Each editor writes into the shared reminder field and then pushes it back to the
 * adapter so the rows redraw. The period and notify editors share the sheet and its two
 * NumberPickers, and each one rebinds the complete button's listener whenever it opens.
 */
package cz.pelvoro.pillow.activities.reminder;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.adapters.reminder.ReminderAdapter;
import cz.pelvoro.pillow.models.reminder.GwtXmlReminder;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReminderActivity
        extends LoginBaseActivity
        implements ReminderAdapter.ReminderListener {

    @BindView(R.id.reminder_recycler)
    RecyclerView recycler;

    @BindView(R.id.reminder_wheel1)
    NumberPicker wheel1;
    @BindView(R.id.reminder_wheel2)
    NumberPicker wheel2;

    @BindView(R.id.reminder_wheel_complete)
    TextView textComplete;
    @BindView(R.id.reminder_wheel_cancel)
    TextView textCancel;

    @BindView(R.id.reminder_bottom_sheet)
    LinearLayout layoutSheet;
    @BindView(R.id.progress)
    RelativeLayout progress;

    /**
     * Intent extra key that holds the reminder as JSON; newIntent writes it and onCreate reads it
     * back.
     */
    private static final String REMINDER = "reminder";

    /**
     * Request code that onActivityResult matches to recognise the icon picker's answer.
     */
    private static final int REQUEST_ICON = 100;

    /**
     * The reminder being edited. Every editor and both server requests use it, and onChange or a
     * successful send replaces it.
     */
    private GwtXmlReminder reminder;
    /**
     * True when no reminder was passed in, or when the passed one is a template. The adapter
     * receives it at construction.
     */
    private boolean newReminder;
    /**
     * Behavior of layoutSheet. Its state is checked so that a second wheel editor cannot open
     * while one is already expanded.
     */
    private BottomSheetBehavior sheet;

    public static Intent newIntent(Context context) {
        return new Intent(context, ReminderActivity.class);
    }

    /**
     * Gson turns the reminder into a JSON string so it fits in an extra, and onCreate parses it
     * back with the same key.
     */
    public static Intent newIntent(Context context, GwtXmlReminder reminder) {
        Intent returnIntent = new Intent(context, ReminderActivity.class);
        returnIntent.putExtra(REMINDER, new Gson().toJson(reminder));
        return returnIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);
        ButterKnife.bind(this);

        if (getIntent().hasExtra(REMINDER)) {
            reminder = new Gson().fromJson(getIntent().getStringExtra(REMINDER), GwtXmlReminder.class);
            newReminder = reminder.getTemplate();
            // A template with no date defaults to today at midnight, in the same "yyyy-MM-dd" +
            // "T00:00:00" form that showDate writes. Its time defaults to 9 * 60 = 540, which is
            // 09:00, because times are minutes after midnight (see showTime).
            if (reminder.getTemplate() && reminder.getDate() == null) {
                String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                reminder.setDate(today + "T00:00:00");
                reminder.setTime(9 * 60);
            }
        } else {
            // Without an extra, editing starts from an empty reminder that is treated as new.
            reminder = new GwtXmlReminder();
            newReminder = true;
        }

        // Must run after ButterKnife.bind, since layoutSheet is only set by the binding.
        sheet = BottomSheetBehavior.from(layoutSheet);

        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(new ReminderAdapter(reminder, newReminder, this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the sheet on every resume, which also covers its first appearance. A sheet left
        // open while the icon picker was on top is closed on return.
        sheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /*
     * ReminderListener
     */

    @Override
    public void onSelect(int position) {
        // position of the selected row in the reminder adapter
        switch (position) {
            // Row positions come from the adapter's layout. Any position not listed here is
            // ignored.
            case 3:
                showDate();
                break;
            case 4:
                showTime();
                break;
            case 6:
                showPeriod();
                break;
            case 7:
                showNotify();
                break;
            case 9:
                sendReminder();
                break;
            case 10:
                removeReminder();
                break;
        }
    }

    @Override
    public void onIcon() {
        // The chosen icon id arrives later in onActivityResult under REQUEST_ICON.
        startActivityForResult(ReminderIconActivity.newIntent(this), REQUEST_ICON);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick that carries data changes the icon. Backing out of the picker
        // leaves the reminder as it was.
        if (requestCode == REQUEST_ICON && resultCode == RESULT_OK && data != null) {
            String iconId = data.getStringExtra(ReminderIconActivity.ICON_ID);
            reminder.setIconId(iconId);
            if (recycler.getAdapter() != null) {
                ((ReminderAdapter) recycler.getAdapter()).setReminder(reminder);
            }
        }
    }

    /**
     * Deletes the reminder on the server by its objId under the stored REST uid, with the progress
     * overlay shown. On success it returns RESULT_OK and closes. A non-success response or a
     * failure only hides the overlay.
     */
    private void removeReminder() {
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).deleteReminder(Prefs.getRestUid(this), reminder.getObjId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The adapter reports edits made in its rows here. Later dialogs and sendReminder then work on
     * the adapter's instance.
     */
    @Override
    public void onChange(GwtXmlReminder reminder) {
        this.reminder = reminder;
    }

    private void sendReminder() {
        // A template is sent as a separate reminder, without its template flag and without the
        // template's id.
        if (reminder.getTemplate()) {
            reminder.setTemplate(false);
            reminder.setObjId(null);
        }
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).sendReminder(Prefs.getRestUid(this), reminder).enqueue(new Callback<GwtXmlReminder>() {
            @Override
            public void onResponse(Call<GwtXmlReminder> call, Response<GwtXmlReminder> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // From here on the server's copy replaces the edited one.
                    reminder = response.body();

                    // Drops any stored rows with the same obj_id before saving, so the local store
                    // keeps a single row for this server id.
                    GwtXmlReminder.deleteAll(GwtXmlReminder.class, "obj_id=?", Long.toString(reminder.getObjId().intValue()));
                    // The saved copy is stamped with the current login and code from Prefs.
                    reminder.setLogin(Prefs.getUsername(ReminderActivity.this));
                    reminder.setCode(Prefs.getCode(ReminderActivity.this));
                    reminder.save();

                    // An alarm is set only for an enabled reminder that lies in the future.
                    // Otherwise any existing alarm for it is stopped, so disabling the reminder or
                    // moving it into the past cancels the alarm.
                    if (reminder.getEnabled() && reminder.inFuture()) {
                        reminder.startAlarm(ReminderActivity.this);
                    } else {
                        reminder.stopAlarm(ReminderActivity.this);
                    }

                    setResult(RESULT_OK);
                    finish();
                } else {
                    // The error is handed to ApiUtils and the activity stays open so the user can
                    // retry.
                    ApiUtils.checkForKnownErrors(ReminderActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlReminder> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(ReminderActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    private void showDate() {
        // The dialog opens on the reminder's current date.
        Date date = reminder.getDateDate();
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);
        int year = dateCalendar.get(Calendar.YEAR);
        int month = dateCalendar.get(Calendar.MONTH);
        int day = dateCalendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                        // getInstance carries the current time of day, but only year, month and
                        // day are formatted, and the time part is always T00:00:00. DatePicker and
                        // Calendar both count months from 0, so selectedMonth passes straight
                        // through.
                        Calendar selectedCalendar = Calendar.getInstance();
                        selectedCalendar.set(Calendar.YEAR, selectedYear);
                        selectedCalendar.set(Calendar.MONTH, selectedMonth);
                        selectedCalendar.set(Calendar.DAY_OF_MONTH, selectedDay);

                        reminder.setDate(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(selectedCalendar.getTime()) + "T00:00:00");
                        if (recycler.getAdapter() != null) {
                            ((ReminderAdapter) recycler.getAdapter()).setReminder(reminder);
                        }
                    }
                }, year, month, day);
        dialog.show();
    }

    private void showTime() {
        // The picker opens on the stored time and runs in 24-hour mode (last argument true).
        int hours = reminder.getTimeHours();
        int minutes = reminder.getTimeMinutes();

        TimePickerDialog dialog = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        // Stored as minutes after midnight: 14:30 becomes 14 * 60 + 30 = 870.
                        reminder.setTime(hourOfDay * 60 + minute);
                        if (recycler.getAdapter() != null) {
                            ((ReminderAdapter) recycler.getAdapter()).setReminder(reminder);
                        }
                    }
                }, hours, minutes, true);
        dialog.show();
    }

    private void showNotify() {
        if (sheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            return;
        }

        List<String> notifyWheel = new ArrayList<>();
        int selected = 0;

        // Labels come from reminder_notify_days. A value of 0 shows not_remind, 1 uses day, 2 to 4
        // use days_two, and 5 or more use days_five. For example [0, 1, 3, 7] gives the not_remind
        // text, "1 …day", "3 …days_two" and "7 …days_five". The wheel starts on the entry equal to
        // the current notifyDays, or on index 0 if none matches.
        int[] notifyDays = getResources().getIntArray(R.array.reminder_notify_days);
        for (int i = 0; i < notifyDays.length; i++) {
            int days = notifyDays[i];
            if (days == 0) {
                notifyWheel.add(getString(R.string.not_remind));
            } else if (days == 1) {
                notifyWheel.add(days + " " + getString(R.string.day));
            } else if (days < 5) {
                notifyWheel.add(days + " " + getString(R.string.days_two));
            } else {
                notifyWheel.add(days + " " + getString(R.string.days_five));
            }

            // The null check keeps the Integer from being unboxed when notify days are unset.
            if (reminder.getNotifyDays() != null && reminder.getNotifyDays() == days) {
                selected = i;
            }
        }

        // NumberPicker rejects a range larger than its displayed-values array. Clearing the period
        // editor's labels first lets the max value change safely.
        wheel1.setDisplayedValues(null);
        wheel1.setMinValue(0);
        wheel1.setMaxValue(notifyWheel.size() - 1);
        wheel1.setDisplayedValues(notifyWheel.toArray(new String[0]));
        wheel1.setValue(selected);
        // Removes the period editor's listener, which would otherwise rewrite wheel2's unit
        // labels.
        wheel1.setOnValueChangedListener(null);

        wheel2.setVisibility(View.GONE);

        sheet.setState(BottomSheetBehavior.STATE_EXPANDED);

        // Replaces any complete-listener the period editor set, so Complete always applies the
        // editor that is currently open.
        textComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel value is an index into this same array, so index 2 maps back to the
                // third configured day count.
                int[] notifyDays = getResources().getIntArray(R.array.reminder_notify_days);

                int selection = wheel1.getValue();
                Integer days = notifyDays[selection];
                reminder.setNotifyDays(days);
                if (recycler.getAdapter() != null) {
                    ((ReminderAdapter) recycler.getAdapter()).setReminder(reminder);
                }

                sheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
    }

    /**
     * Cancel hides the sheet and writes nothing into the reminder.
     */
    @OnClick(R.id.reminder_wheel_cancel)
    void cancelWheel() {
        sheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Unit labels follow the grammar of the chosen number. wheel1 index 0 (count 1) gives singular
     * labels, indices 1 to 3 (counts 2 to 4) give the *_two forms, and 4 or more (counts 5 to 12)
     * give the *_five forms. selection keeps the unit index unchanged across these relabels.
     */
    private void showPeriodUnit(int selection) {
        wheel2.setVisibility(View.VISIBLE);

        List<String> periodWheel = new ArrayList<>();

        if (wheel1.getValue() == 0) {
            periodWheel.add(getString(R.string.day));
            periodWheel.add(getString(R.string.week));
            periodWheel.add(getString(R.string.month));
            periodWheel.add(getString(R.string.year));
        } else if (wheel1.getValue() < 4) {
            periodWheel.add(getString(R.string.days_two));
            periodWheel.add(getString(R.string.weeks_two));
            periodWheel.add(getString(R.string.months_two));
            periodWheel.add(getString(R.string.years_two));
        } else {
            periodWheel.add(getString(R.string.days_five));
            periodWheel.add(getString(R.string.weeks_five));
            periodWheel.add(getString(R.string.months_five));
            periodWheel.add(getString(R.string.years_five));
        }

        wheel2.setDisplayedValues(periodWheel.toArray(new String[0]));
        wheel2.setMinValue(0);
        wheel2.setMaxValue(periodWheel.size() - 1);
        wheel2.setValue(selection);
    }

    private void showPeriod() {
        if (sheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            return;
        }

        List<String> numberWheel = new ArrayList<>();
        // Starts at 1, but the switch below always overwrites it.
        int selected = 1;
        for (int i = 1; i <= 12; i++) {
            numberWheel.add(Integer.toString(i));
        }

        wheel1.setDisplayedValues(null);
        wheel1.setMinValue(0);
        wheel1.setMaxValue(numberWheel.size() - 1);
        wheel1.setDisplayedValues(numberWheel.toArray(new String[0]));
        // Multipliers 1 to 12 sit at indices 0 to 11. A multiplier of 3 selects index 2, and a
        // null multiplier selects index 0, which is 1.
        wheel1.setValue(reminder.getPeriodMultiplier() == null ? 0 : reminder.getPeriodMultiplier() - 1);

        // Period codes map to unit indices 0 to 3, in the same order as the labels in
        // showPeriodUnit. Any unrecognised code falls to index 0.
        switch (reminder.getPeriod()) {
            case "TYDENNE":
                selected = 1;
                break;
            case "MESICNE":
                selected = 2;
                break;
            case "ROCNE":
                selected = 3;
                break;
            case "DENNE":
            default:
                selected = 0;
                break;
        }
        showPeriodUnit(selected);

        sheet.setState(BottomSheetBehavior.STATE_EXPANDED);

        textComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts the index back to a count: index 4 stores multiplier 5.
                reminder.setPeriodMultiplier(wheel1.getValue() + 1);
                switch (wheel2.getValue()) {
                    case 0:
                        reminder.setPeriod("DENNE");
                        break;
                    case 1:
                        reminder.setPeriod("TYDENNE");
                        break;
                    case 2:
                        reminder.setPeriod("MESICNE");
                        break;
                    case 3:
                        reminder.setPeriod("ROCNE");
                        break;
                }

                if (recycler.getAdapter() != null) {
                    ((ReminderAdapter) recycler.getAdapter()).setReminder(reminder);
                }

                sheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        // Changing the number redraws the unit labels for the new count and keeps the same unit
        // selected.
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showPeriodUnit(wheel2.getValue());
            }
        });
    }
}

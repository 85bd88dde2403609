package cz.pelvoro.pillow.jobs.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.car.NotificationActivity;
import cz.pelvoro.pillow.models.reminder.GwtXmlReminder;
import cz.pelvoro.pillow.receivers.AlarmReceiver;
import cz.pelvoro.pillow.activities.reminder.ReminderActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.fragments.reminder.RemindersFragment;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** J78–J82: the reminders tab, creating, editing, deleting and marking reminders as done. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private MenuActivity menu;
    private RecyclerView list;

    @Before
    public void setUp() {
        Session.server();
        menu = Session.loginWithPassword();
        Screens.click(menu, R.id.menu_reminders);
        RemindersFragment fragment = Screens.fragment(menu, RemindersFragment.class);
        list = fragment.getView().findViewById(R.id.reminders_recycler);
        // header + the two enabled seeded reminders
        Screens.waitUntil("reminders", () -> Rows.count(list) == 3);
    }

    private String name(int position) {
        return ((TextView) Rows.row(list, position).findViewById(R.id.holder_reminder_name)).getText().toString();
    }

    /** Opens the row in ReminderActivity (the fragment starts it for a result). */
    private ReminderActivity open(View row) {
        row.performClick();
        Intent started = shadowOf(menu).peekNextStartedActivity();
        ReminderActivity reminder = Screens.next(menu, ReminderActivity.class);
        reminder.getIntent().putExtra("started", started);
        return reminder;
    }

    /** Clicks a row of the reminder form and, when the screen closes, hands its result back to the list. */
    private void submit(ReminderActivity reminder, int position) {
        RecyclerView form = reminder.findViewById(R.id.reminder_recycler);
        Rows.row(form, position).findViewById(R.id.holder_orange_button_button).performClick();
        Screens.waitUntil("reminder screen to close", reminder::isFinishing);
        shadowOf(menu).receiveResult(reminder.getIntent().getParcelableExtra("started"), Activity.RESULT_OK, null);
    }

    @Test
    public void listsTabsAndMarksDone() {
        assertEquals("2", Screens.text(menu, R.id.reminders_on_count));
        assertEquals("1", Screens.text(menu, R.id.reminders_off_count));
        // the tax reminder, due two days ago, comes first and offers "done"
        assertEquals("Daň z nemovitosti", name(1));
        View done = Rows.row(list, 1).findViewById(R.id.holder_reminder_button);
        assertTrue(done.isShown());

        Screens.click(menu, R.id.reminders_off);
        assertEquals(2, Rows.count(list));
        assertEquals("Prohlídka u zubaře", name(1));
        Screens.click(menu, R.id.reminders_templates);
        Screens.waitUntil("templates", () -> Rows.count(list) > 1);

        Screens.click(menu, R.id.reminders_on);
        Rows.row(list, 1).findViewById(R.id.holder_reminder_button).performClick();
        assertNotNull(Screens.dialog());
        Screens.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // a yearly reminder moves to next year: now last, without the done button
        Screens.waitUntil("tax reminder moved", () -> Rows.count(list) == 3 && name(2).equals("Daň z nemovitosti"));
        assertEquals(View.GONE, Rows.row(list, 2).findViewById(R.id.holder_reminder_button).getVisibility());
    }

    /** J79 from a template, its alarm and notification (J83); J79 blank, first sent without a name. */
    @Test
    public void createsFromTemplateAndBlank() throws Exception {
        Screens.click(menu, R.id.reminders_templates);
        Screens.waitUntil("templates", () -> Rows.count(list) > 1);
        String template = name(1);
        ReminderActivity reminder = open(Rows.row(list, 1));
        submit(reminder, 9);
        Screens.click(menu, R.id.reminders_on);
        Screens.waitUntil("new reminder listed", () -> Rows.count(list) == 4);

        // stored for this user, with its alarm set
        List<GwtXmlReminder> stored = GwtXmlReminder.find(GwtXmlReminder.class, "name=?", template);
        assertEquals(1, stored.size());
        assertEquals(Session.LOGIN, stored.get(0).getLogin());
        AlarmManager alarms = (AlarmManager) menu.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            Intent fires = shadowOf(a.operation).getSavedIntent();
            if (String.valueOf(fires.getStringExtra(AlarmReceiver.REMINDER)).contains(template)) {
                alarm = a;
            }
        }
        assertNotNull(alarm);
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

        // the alarm goes off: a notification in the reminder channel names the reminder
        alarm.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(stored.get(0).getObjId().intValue());
        assertNotNull(notification);
        assertEquals("ReminderChannel", notification.getChannelId());
        assertEquals(template, shadowOf(notification).getContentTitle().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());

        // a blank reminder: sending it without a name is refused, the screen stays
        Rows.row(list, 0).findViewById(R.id.list_header_new).performClick();
        Intent started = shadowOf(menu).peekNextStartedActivity();
        reminder = Screens.next(menu, ReminderActivity.class);
        reminder.getIntent().putExtra("started", started);
        RecyclerView form = reminder.findViewById(R.id.reminder_recycler);
        Rows.row(form, 9).findViewById(R.id.holder_orange_button_button).performClick();
        Screens.waitUntil("error dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!reminder.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        ((TextView) Rows.row(form, 1).findViewById(R.id.holder_edit_value)).setText("Pojistka domácnosti");

        Rows.row(form, 3).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 2);
        picker.updateDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        submit(reminder, 9);
        Screens.waitUntil("blank reminder listed", () -> Rows.count(list) == 5 && name(4).equals("Pojistka domácnosti"));
    }

    /** J80 renames a reminder, J81 deletes another. */
    @Test
    public void editsAndDeletes() {
        ReminderActivity reminder = open(Rows.row(list, 2));
        RecyclerView form = reminder.findViewById(R.id.reminder_recycler);
        ((TextView) Rows.row(form, 1).findViewById(R.id.holder_edit_value)).setText("STK Octavia 2");
        submit(reminder, 9);
        Screens.waitUntil("renamed", () -> name(2).equals("STK Octavia 2"));

        reminder = open(Rows.row(list, 1));
        submit(reminder, 10);
        Screens.waitUntil("deleted", () -> Rows.count(list) == 2 && name(1).equals("STK Octavia 2"));
    }
}

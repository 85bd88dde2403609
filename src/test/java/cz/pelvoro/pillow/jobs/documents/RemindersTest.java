/*
 * Robolectric tests that drive the reminders tab of the menu screen after a password login, using
 * row clicks, dialogs and the reminder form, then check list counts, stored records, scheduled
 * alarms and notifications. setUp opens the tab and waits for the header plus two rows. The
 * helpers open and submit work as a pair: open keeps the intent the fragment started, and submit
 * replays it as an OK result to the menu once the form closes. After that, each test waits for the
 * list to show the change.
 */
package cz.pelvoro.pillow.jobs.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** J78–J82: the reminders tab, creating, editing, deleting and marking reminders as done. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * Logged in during setUp and shared by the helpers, which read started activities, deliver
     * results and fetch system services through it.
     */
    private MenuActivity menu;
    /**
     * The same view serves the on, off and templates tabs, so a count read from it depends on the
     * tab clicked last.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        Session.server();
        // notifications allowed, so the home screen does not ask
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        menu = Session.loginWithPassword();
        Screens.click(menu, R.id.menu_reminders);
        RemindersFragment fragment = Screens.fragment(menu, RemindersFragment.class);
        list = fragment.getView().findViewById(R.id.reminders_recycler);
        // header + the two enabled seeded reminders
        Screens.waitUntil("reminders", () -> Rows.count(list) == 3);
    }

    /**
     * Position 0 is the header row, so reminders start at position 1.
     */
    private String name(int position) {
        return ((TextView) Rows.row(list, position).findViewById(R.id.holder_reminder_name)).getText().toString();
    }

    /** Opens the row in ReminderActivity (the fragment starts it for a result). */
    private ReminderActivity open(View row) {
        row.performClick();
        // Captured before Screens.next takes the new activity, so the request intent is still
        // there for submit to route the result back.
        Intent started = shadowOf(menu).peekNextStartedActivity();
        ReminderActivity reminder = Screens.next(menu, ReminderActivity.class);
        // Parked as an extra on the reminder's own intent, where submit reads it back for
        // receiveResult.
        reminder.getIntent().putExtra("started", started);
        return reminder;
    }

    /** Clicks a row of the reminder form and, when the screen closes, hands its result back to the list. */
    private void submit(ReminderActivity reminder, int position) {
        RecyclerView form = reminder.findViewById(R.id.reminder_recycler);
        // In these tests, form row 9 holds the save button and row 10 holds the delete button, as
        // editsAndDeletes shows.
        Rows.row(form, position).findViewById(R.id.holder_orange_button_button).performClick();
        // Robolectric does not hand an activity's result to its caller by itself, so the result is
        // delivered by hand only after the screen finishes.
        Screens.waitUntil("reminder screen to close", reminder::isFinishing);
        shadowOf(menu).receiveResult(reminder.getIntent().getParcelableExtra("started"), Activity.RESULT_OK, null);
    }

    @Test
    public void listsTabsAndMarksDone() {
        // The seed data holds two enabled reminders and one switched off.
        assertEquals("2", Screens.text(menu, R.id.reminders_on_count));
        assertEquals("1", Screens.text(menu, R.id.reminders_off_count));
        // the tax reminder, due two days ago, comes first and offers "done"
        assertEquals("Daň z nemovitosti", name(1));
        View done = Rows.row(list, 1).findViewById(R.id.holder_reminder_button);
        assertTrue(done.isShown());

        Screens.click(menu, R.id.reminders_off);
        // Two rows: the header plus the single disabled reminder.
        assertEquals(2, Rows.count(list));
        assertEquals("Prohlídka u zubaře", name(1));
        Screens.click(menu, R.id.reminders_templates);
        // Templates arrive asynchronously, so the test waits until more than the header shows.
        Screens.waitUntil("templates", () -> Rows.count(list) > 1);

        Screens.click(menu, R.id.reminders_on);
        // Row 1 on the on tab is the overdue tax reminder, whose done button asks for confirmation
        // first.
        Rows.row(list, 1).findViewById(R.id.holder_reminder_button).performClick();
        assertNotNull(Screens.dialog());
        Screens.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // a yearly reminder moves to next year: now last, without the done button
        Screens.waitUntil("tax reminder moved", () -> Rows.count(list) == 3 && name(2).equals("Daň z nemovitosti"));
        // The button must be GONE, not merely hidden, once the reminder is no longer due.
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
        // Four rows: the header, the two seeded reminders and the one just made from the template.
        Screens.waitUntil("new reminder listed", () -> Rows.count(list) == 4);

        // stored for this user, with alarms at its time and, for its 7 days' notice, a week before
        List<GwtXmlReminder> stored = GwtXmlReminder.find(GwtXmlReminder.class, "name=?", template);
        // Exactly one stored record shows the template was saved once, as a new reminder.
        assertEquals(1, stored.size());
        assertEquals(Session.LOGIN, stored.get(0).getLogin());
        long time = stored.get(0).getTimeInMillis();
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms(template);
        assertEquals(2, set.size());
        Collections.sort(set);
        // 7 × 86400000 ms is 604800000 ms, seven days. After sorting, the earlier notice alarm
        // comes first and the due-time alarm second.
        assertEquals(time - 7 * 86400000L, set.get(0).getTriggerAtMs());
        assertEquals(time, set.get(1).getTriggerAtMs());
        ShadowAlarmManager.ScheduledAlarm alarm = set.get(0);

        // the alarm goes off: a notification in the reminder channel names the reminder
        alarm.operation.send();
        // Sending the pending intent queues the broadcast, and idling the main looper lets the
        // receiver post the notification.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the stored reminder's object id.
        Notification notification = shadowOf(notifications).getNotification(stored.get(0).getObjId().intValue());
        assertNotNull(notification);
        assertEquals("ReminderChannel", notification.getChannelId());
        assertEquals(template, shadowOf(notification).getContentTitle().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());

        // a blank reminder: sending it without a name is refused, the screen stays
        Rows.row(list, 0).findViewById(R.id.list_header_new).performClick();
        // Same steps as open, written out because this screen starts from the header's "new"
        // button rather than a row click.
        Intent started = shadowOf(menu).peekNextStartedActivity();
        reminder = Screens.next(menu, ReminderActivity.class);
        reminder.getIntent().putExtra("started", started);
        RecyclerView form = reminder.findViewById(R.id.reminder_recycler);
        Rows.row(form, 9).findViewById(R.id.holder_orange_button_button).performClick();
        Screens.waitUntil("error dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The refused save leaves the form open, so the user can fill in the name.
        assertTrue(!reminder.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        ((TextView) Rows.row(form, 1).findViewById(R.id.holder_edit_value)).setText("Pojistka domácnosti");

        // Row 3 opens a date picker, and the chosen date lies two months from today.
        Rows.row(form, 3).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 2);
        picker.updateDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        submit(reminder, 9);
        // Five rows: the header, three enabled reminders and the new one, expected last at
        // position 4.
        Screens.waitUntil("blank reminder listed", () -> Rows.count(list) == 5 && name(4).equals("Pojistka domácnosti"));
    }

    /** The alarms set for a reminder (its time and the advance notice). */
    private List<ShadowAlarmManager.ScheduledAlarm> alarms(String name) {
        AlarmManager manager = (AlarmManager) menu.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            Intent fires = shadowOf(alarm.operation).getSavedIntent();
            // String.valueOf turns a missing extra into "null", which never matches. Quoting the
            // name stops it from matching a longer name that contains it.
            if (String.valueOf(fires.getStringExtra(AlarmReceiver.REMINDER)).contains("\"" + name + "\"")) {
                found.add(alarm);
            }
        }
        return found;
    }

    /** J80 renames a reminder (its alarm set), then switches it off (alarm cancelled); J81 deletes another. */
    @Test
    public void editsAndDeletes() {
        // Row 2 is the second enabled seeded reminder, since the tax reminder sits at row 1.
        ReminderActivity reminder = open(Rows.row(list, 2));
        RecyclerView form = reminder.findViewById(R.id.reminder_recycler);
        ((TextView) Rows.row(form, 1).findViewById(R.id.holder_edit_value)).setText("STK Octavia 2");
        submit(reminder, 9);
        Screens.waitUntil("renamed", () -> name(2).equals("STK Octavia 2"));
        assertTrue(!alarms("STK Octavia 2").isEmpty());

        reminder = open(Rows.row(list, 2));
        form = reminder.findViewById(R.id.reminder_recycler);
        // Row 2 of the form holds the enabled switch, and clicking it turns the reminder off.
        Rows.row(form, 2).findViewById(R.id.settings_switch).performClick();
        submit(reminder, 9);
        // Two rows left: the header and the other enabled reminder.
        Screens.waitUntil("switched off", () -> Rows.count(list) == 2);
        assertTrue(alarms("STK Octavia 2").isEmpty());
        Screens.click(menu, R.id.reminders_off);
        // Three rows: the header, the seeded disabled reminder and the one just switched off.
        assertEquals(3, Rows.count(list));

        Screens.click(menu, R.id.reminders_on);
        reminder = open(Rows.row(list, 1));
        submit(reminder, 10);
        // Only the header remains once the last enabled reminder is deleted.
        Screens.waitUntil("deleted", () -> Rows.count(list) == 1);
    }
}

/*
 * Robolectric tests for work the app does in the background: syncing reminders and offline
 * documents when the app starts, showing those documents behind the PIN, and the alarms the syncs
 * leave behind. Each test logs in so that a user and a device code are stored. It then either
 * starts the login screen again or fires a recorded alarm's PendingIntent directly, and waits on
 * the database until the sync's effect appears. alarmFor reads the alarms Robolectric recorded and
 * returns the last one set for a given receiver.
 */
package cz.pelvoro.pillow.jobs.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.car.GreenActivity;
import cz.pelvoro.pillow.activities.documents.DocumentActivity;
import cz.pelvoro.pillow.activities.login.LoginActivity;
import cz.pelvoro.pillow.models.docs.OfflineDoc;
import cz.pelvoro.pillow.models.reminder.GwtXmlReminder;
import cz.pelvoro.pillow.models.users.User;
import cz.pelvoro.pillow.receivers.AlarmSyncReceiver;
import cz.pelvoro.pillow.receivers.OfflineDocSyncReceiver;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;
import cz.pelvoro.pillow.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.List;

/** J84 and J85: reminders and offline documents synced in the background at app start, shown offline (J48). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {

    @Before
    public void setUp() {
        // Called only to set up the server. The returned server is not needed in these tests.
        Session.server();
        // notifications allowed, so the home screen does not ask
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void appStartSyncsRemindersAndOfflineDocuments() throws Exception {
        // a user stored on the device by a login; the app is started again later
        Session.loginWithPassword().finish();
        // The device code stored by the login ties reminders to this user. The stale reminder gets
        // the same code, so only the sync can remove it.
        String code = Prefs.getCode(Session.addedDevice());
        GwtXmlReminder stale = new GwtXmlReminder();
        stale.setName("stale");
        stale.setObjId(4999);
        stale.setCode(code);
        stale.save();

        // Building the login screen again stands for the app starting anew. The waits below pass
        // only if that start runs both syncs.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.waitUntil("reminders synced", () -> GwtXmlReminder.find(GwtXmlReminder.class, "code=?", code).size() == 3);
        // A count of three could still include the stale reminder, so its removal is checked by
        // name.
        assertTrue(GwtXmlReminder.find(GwtXmlReminder.class, "name=?", "stale").isEmpty());
        // the newest green card (ZK) or certificate of each valid AP1, AP2 and PM1 policy: 101, 102, 103
        Screens.waitUntil("offline documents synced", () -> OfflineDoc.count(OfflineDoc.class) == 3);
        List<OfflineDoc> docs = OfflineDoc.listAll(OfflineDoc.class);
        for (OfflineDoc doc : docs) {
            // Each document's content is a file path, and that path is the failure message.
            assertTrue(doc.getDocContent(), new File(doc.getDocContent()).isFile());
        }

        Screens.click(login, R.id.main_green);
        GreenActivity green = Screens.next(login, GreenActivity.class);
        Screens.type(green, R.id.green_pin, Session.PIN);
        RecyclerView list = green.findViewById(R.id.green_recycler);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The list is expected to hold one row more than the stored documents.
        assertEquals(docs.size() + 1, Rows.count(list));
        Rows.row(list, 1).performClick();
        DocumentActivity document = Screens.next(green, DocumentActivity.class);
        assertTrue(Screens.shown(document, R.id.document_pdf));

        // the daily alarm left by the offline document sync: once the user is gone, it removes the documents
        ShadowAlarmManager.ScheduledAlarm daily = alarmFor(OfflineDocSyncReceiver.class);
        // More than 23 hours ahead, that is over 82,800,000 ms after now, which tells a daily
        // alarm apart from one due soon.
        assertTrue(daily.getTriggerAtMs() > System.currentTimeMillis() + 23 * 3600 * 1000L);
        // With every user removed, the alarm's run finds no owner for the documents and is
        // expected to delete both the rows and their files.
        User.deleteAll(User.class);
        daily.operation.send();
        Screens.waitUntil("documents of the removed user deleted", () -> OfflineDoc.count(OfflineDoc.class) == 0);
        for (OfflineDoc doc : docs) {
            assertFalse(new File(doc.getDocContent()).exists());
        }
    }

    /** J84 from the logged-in home: the sync alarm set with the server's interval runs the sync and sets itself again. */
    @Test
    public void syncAlarmRunsAndRearms() throws Exception {
        Session.loginWithPassword();
        Context context = RuntimeEnvironment.getApplication();
        // The interval, in minutes, is used only once it is above 0, meaning the login's sync has
        // stored it.
        Screens.waitUntil("refresh interval", () -> Prefs.getRemindersRefresh(context) > 0);
        int minutes = Prefs.getRemindersRefresh(context);
        ShadowAlarmManager.ScheduledAlarm sync = alarmFor(AlarmSyncReceiver.class);
        String code = Prefs.getCode(context);
        // Emptying the reminders means the count of three below can only come from the alarm's
        // run.
        GwtXmlReminder.deleteAll(GwtXmlReminder.class);

        // Taken before the send so it is a lower bound for the rearmed alarm. With 30 minutes,
        // that alarm must trigger at least 1,800,000 ms after this instant.
        long before = System.currentTimeMillis();
        sync.operation.send();
        Screens.waitUntil("reminders synced", () -> GwtXmlReminder.find(GwtXmlReminder.class, "code=?", code).size() == 3);
        // alarmFor keeps the last match, so this is the alarm set by the run just fired.
        ShadowAlarmManager.ScheduledAlarm next = alarmFor(AlarmSyncReceiver.class);
        // The long factor keeps minutes * 60000 out of int overflow, which would otherwise begin
        // above 35,791 minutes.
        assertTrue(next.getTriggerAtMs() >= before + minutes * 60000L);
    }

    /** The last alarm set that would start the given receiver. */
    private static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm found = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Alarms without a PendingIntent are skipped. For the rest, the class named in the
            // saved intent's component decides the match.
            if (alarm.operation != null
                    && receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                // Later matches replace earlier ones, so the most recently set alarm is the one
                // returned.
                found = alarm;
            }
        }
        assertNotNull("alarm for " + receiver.getSimpleName(), found);
        return found;
    }
}

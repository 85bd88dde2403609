package cz.pelvoro.pillow.jobs.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.car.NotificationActivity;
import cz.pelvoro.pillow.activities.login.DontKnowActivity;
import cz.pelvoro.pillow.activities.login.LoginActivity;
import cz.pelvoro.pillow.activities.login.LoginTroublesActivity;
import cz.pelvoro.pillow.activities.login.LoginEmailActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.fragments.reminder.RemindersFragment;
import cz.pelvoro.pillow.receivers.AlarmReceiver;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;
import cz.pelvoro.pillow.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.util.Locale;

/**
 * J2, J3, J5–J8 on the start screen of a device that holds a user: biometrics, the PIN and its miss counter,
 * a reminder notification, the no-connection screen, the language sheet and the "don't know" help.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginMethodsTest {

    private Context context;
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        Session.server();
        context = Session.addedDevice();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private static LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** J2: with biometric login on, the prompt opens by itself and a recognised finger logs in. */
    @Test
    public void biometricLogin() {
        Prefs.setTouchLogin(context, true);
        LoginActivity login = start();
        Screens.waitUntil("biometric prompt", () -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Screens.next(login, MenuActivity.class);
        assertEquals(1, Prefs.getLoginCount(context));
    }

    /** J3: a wrong PIN shows the attempts left, the right one logs in and starts the count again. */
    @Test
    public void pinLogin() {
        LoginActivity login = start();
        assertTrue(Screens.shown(login, R.id.login_pin));
        Screens.type(login, R.id.login_pin, "9999");
        assertEquals(context.getString(R.string.error_pin) + " 9", Dialogs.message());
        Dialogs.press(DialogInterface.BUTTON_NEUTRAL);
        Screens.type(login, R.id.login_pin, Session.PIN);
        Screens.next(login, MenuActivity.class);
        assertEquals(0, Prefs.getPinCounter(context));
    }

    /** J3 rule: misses count across starts of the screen; the tenth erases the PIN and hides the method. */
    @Test
    public void tenthMissErasesPin() {
        LoginActivity login = start();
        for (int miss = 1; miss <= 9; miss++) {
            Screens.type(login, R.id.login_pin, "000" + (miss % 10));
            Dialogs.press(DialogInterface.BUTTON_NEUTRAL);
        }
        login = start();
        Screens.type(login, R.id.login_pin, "5555");
        assertEquals(context.getString(R.string.error_pin_10), Dialogs.message());
        Dialogs.press(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(Screens.shown(login, R.id.login_method_pin));
        assertEquals("", Prefs.getPin(context));
        assertTrue(Screens.shown(start(), R.id.login_password));
    }

    /** J5: a reminder's notification, tapped after the session ended, leads through login to the reminders. */
    @Test
    public void reminderNotificationOpensReminders() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Session.loginWithPassword().finish();
        // The next start of the app synchronises the reminders of the users stored on the device.
        start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm[] reminder = new ShadowAlarmManager.ScheduledAlarm[1];
        Screens.waitUntil("a reminder alarm", () -> {
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
                if (intent != null && intent.getComponent() != null
                        && AlarmReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                    reminder[0] = alarm;
                    return true;
                }
            }
            return false;
        });
        alarms.fireAlarm(reminder[0]);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Screens.waitUntil("notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

        NotificationActivity notification = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        LoginActivity login = Screens.next(notification, LoginActivity.class);
        Screens.type(login, R.id.login_pin, Session.PIN);
        MenuActivity menu = Screens.next(login, MenuActivity.class);
        assertNotNull(Screens.fragment(menu, RemindersFragment.class));
    }

    /** J6: without a network the start screen waits for one; a retry while offline says so; the network coming and going swaps the screens. */
    @Test
    public void noConnectionAndRetry() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity login = start();
        assertTrue(Screens.shown(login, R.id.login_try_again));
        Screens.click(login, R.id.login_try_again);
        assertEquals(context.getString(R.string.missing_internet), Dialogs.message());
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);

        shadowOf(cm).setActiveNetworkInfo(online);
        Screens.click(login, R.id.login_try_again);
        assertFalse(Screens.shown(login, R.id.login_try_again));
        assertTrue(Screens.shown(login, R.id.login_pin));

        // While the screen shows, losing and regaining the network swaps the two layouts.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(cm.getActiveNetwork());
        }
        Screens.settle();
        assertTrue(Screens.shown(login, R.id.login_try_again));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        Screens.settle();
        assertTrue(Screens.shown(login, R.id.login_pin));
    }

    /**
     * J7: the language chosen in the language sheet is stored and the next screens run in it: in Slovak the
     * start screen, a registration step and the tabs after login; then Czech, listed first; then English again.
     */
    @Test
    public void switchLanguage() {
        LoginActivity login = start();
        Screens.click(login, R.id.main_language);
        assertEquals(context.getString(R.string.english), Screens.text(login, R.id.language_1));
        Screens.click(login, R.id.language_3);
        assertEquals("sk", Prefs.getLanguageAndroid(context));

        // Without a token the start screen offers registration.
        Prefs.setToken(context, "");
        LoginActivity slovak = start();
        assertEquals("sk", slovak.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Som klient", Screens.text(slovak, R.id.login_start_client));
        Screens.waitUntil("insurers and countries", () -> !Prefs.getInsuranceCompanies(context).getEntry().isEmpty() && Prefs.getCountries(context) != null);
        Screens.click(slovak, R.id.login_start_not_client);
        LoginEmailActivity step = Screens.next(slovak, LoginEmailActivity.class);
        assertEquals("Poisťovňa", Screens.text(step, R.id.login_email_insurance_text));
        assertEquals("Pokračovať", Screens.text(step, R.id.login_email_find));

        Session.addedDevice();
        login = start();
        Screens.click(login, R.id.login_problems);
        assertEquals("Problémy s prihlásením", Screens.title(Screens.next(login, LoginTroublesActivity.class)).getText().toString());
        Screens.type(login, R.id.login_pin, Session.PIN);
        MenuActivity menu = Screens.next(login, MenuActivity.class);
        assertEquals("Pripomienky", Screens.text(menu, R.id.menu_reminders_text));
        assertEquals("Asistencia", Screens.text(menu, R.id.menu_assistances_text));

        login = start();
        Screens.click(login, R.id.main_language);
        Screens.click(login, R.id.language_2);
        assertEquals("cs", Prefs.getLanguageAndroid(context));
        LoginActivity again = start();
        assertEquals("cs", again.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Jsem klient", Screens.text(again, R.id.login_start_client));
        Screens.click(again, R.id.main_language);
        assertEquals(context.getString(R.string.czech), Screens.text(again, R.id.language_1));

        Screens.click(again, R.id.language_3);
        assertEquals("I am a client", Screens.text(start(), R.id.login_start_client));
    }

    /** J8: "I don't know which to choose" opens the help text. */
    @Test
    public void dontKnowHelp() {
        Prefs.setToken(context, "");
        LoginActivity login = start();
        Screens.click(login, R.id.login_dont_know);
        DontKnowActivity help = Screens.next(login, DontKnowActivity.class);
        WebView web = help.findViewById(R.id.dont_know_web);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL() == null
                ? shadowOf(web).getLastLoadData().data.contains("Login troubles")
                : shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Login troubles"));
    }
}

package cz.pelvoro.pillow.jobs.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginActivity;
import cz.pelvoro.pillow.activities.user.UserActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/** J18: logging out by hand from the profile, after 30 minutes without a touch, and by shaking the phone. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private Context context;

    @Before
    public void setUp() {
        Session.server();
        context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** The login screen the logout opens, with the extras it was given. */
    private static LoginActivity loginAfterLogout(Activity from, boolean auto) {
        Intent[] started = new Intent[1];
        Screens.waitUntil("login screen", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(started[0].getBooleanExtra("logout", false));
        assertEquals(auto, started[0].getBooleanExtra("auto_logout", false));
        return Robolectric.buildActivity(LoginActivity.class, started[0]).setup().get();
    }

    /** Manual: profile, last row, confirm; the session ends on the server too, and no biometric prompt follows. */
    @Test
    public void logoutByHand() throws Exception {
        MenuActivity menu = Session.loginWithPassword();
        String uid = Prefs.getRestUid(context);
        Prefs.setTouchLogin(context, true);
        shadowOf(menu).clickMenuItem(android.R.id.home);
        UserActivity user = Screens.next(menu, UserActivity.class);
        RecyclerView rows = user.findViewById(R.id.user_recycler);
        int last = rows.getAdapter().getItemCount() - 1;
        rows.scrollToPosition(last);
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(last).itemView.performClick();
        assertEquals(context.getString(R.string.logout_message), Dialogs.message());
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);

        LoginActivity login = loginAfterLogout(user, false);
        assertFalse(Prefs.getIsLogged(context));
        assertNull(Dialogs.showing());
        // Right after a logout the biometric prompt does not open by itself, not even once the version check,
        // which a prompt waits for, has answered.
        Screens.waitForAnswers("version check");
        assertTrue(Screens.shown(login, R.id.login_method_touch));
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertEquals(401, Api.getService(context).getOperator(uid).execute().code());
    }

    /** Timeout: a touch restarts the 30 minutes; 30 minutes without one log out and the login screen says why. */
    @Test
    public void logoutAfterThirtyIdleMinutes() {
        MenuActivity menu = Session.loginWithPassword();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        menu.onUserInteraction();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        assertTrue(Prefs.getIsLogged(context));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertFalse(Prefs.getIsLogged(context));
        loginAfterLogout(menu, true);
        assertEquals(context.getString(R.string.auto_logout), Dialogs.message());
    }

    /** Timeout rule: back on the home screen more than 30 minutes after it went to the background, the user is logged out. */
    @Test
    public void logoutOnReturnAfterThirtyMinutes() {
        Session.addedDevice();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.type(login, R.id.login_pin, Session.PIN);
        Intent[] started = new Intent[1];
        Screens.waitUntil("home screen", () -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class, started[0]).setup();
        menu.pause().stop();
        // The app reads the wall clock, which the test cannot move: the timer start it stored moves back instead.
        Prefs.setLastTimerStart(context, Prefs.getLastTimerStart(context) - Duration.ofMinutes(31).toMillis());
        assertTrue(Prefs.getIsLogged(context));
        menu.restart().start().resume();
        loginAfterLogout(menu.get(), true);
        assertFalse(Prefs.getIsLogged(context));
    }

    /** Shake: with shake logout on, a light movement is ignored and a strong shake logs out. */
    @Test
    public void logoutByShaking() {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Prefs.setShakeLogout(context, true);
        MenuActivity menu = Session.loginWithPassword();

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{3f, 2f, 9.81f}).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Prefs.getIsLogged(context));
        assertNull(shadowOf(menu).peekNextStartedActivity());

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{20f, 20f, 9.81f}).build());
        loginAfterLogout(menu, false);
        assertFalse(Prefs.getIsLogged(context));

        // The closed home screen lets go of the shake sensor and of its 30-minute timer, which would end the next session.
        new Instrumentation().callActivityOnPause(menu);
        assertFalse(shadowOf(sensors).hasListener(menu));
        Prefs.setIsLogged(context, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertTrue(Prefs.getIsLogged(context));
    }
}

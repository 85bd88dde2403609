package cz.pelvoro.pillow.jobs.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginActivity;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;

import insurer.api.InsurerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** J1 version gate: the start screen asks the server about this Android version and the newest app version. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    private InsurerServer server;
    private Field checked;
    private boolean checkedBefore;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        checked = LoginActivity.class.getDeclaredField("versionAndApiChecked");
        checked.setAccessible(true);
        checkedBefore = checked.getBoolean(null);
    }

    /** Leaves the once-per-process flag as the other tests of this process had it. */
    @After
    public void tearDown() throws Exception {
        checked.setBoolean(null, checkedBefore);
    }

    /** An unsupported Android gets the old-Android message; a newer app version offers the store. */
    @Test
    public void oldAndroidAndNewVersion() throws Exception {
        server.setVersionCode("UNSUPPORTED");
        LoginActivity first = start();
        Screens.waitUntil("old android", () -> first.getString(R.string.old_android).equals(Screens.dialogMessage()));
        Screens.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        server.setVersionCode("100");
        LoginActivity login = start();
        Screens.waitUntil("new version", () -> login.getString(R.string.new_app_version).equals(Screens.dialogMessage()));
        Screens.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        Intent started;
        do {
            started = shadowOf(login).getNextStartedActivity();
        } while (started != null && !Intent.ACTION_VIEW.equals(started.getAction()));
        assertEquals("market://details?id=" + login.getPackageName(), started.getDataString());
    }

    /** Opens the start screen as on a fresh start of the app: its once-per-process version check runs again. */
    private LoginActivity start() throws Exception {
        checked.setBoolean(null, false);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }
}

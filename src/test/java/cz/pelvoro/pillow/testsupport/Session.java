package cz.pelvoro.pillow.testsupport;

import android.content.Context;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.utils.Prefs;

import insurer.api.InsurerServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The seeded client (stubs/api/seed.json) and this device: the insurer's API stand-in started with its seed,
 * the device state that adding this device to the account leaves, and a login through the app's own screens.
 */
public final class Session {

    public static final String LOGIN = "demo";
    public static final String PASSWORD = "Demo1234";
    public static final String DEVICE_TOKEN = "device-token-demo-0001";
    public static final String PIN = "1234";

    private Session() {
    }

    /** Starts the API stand-in (once per JVM) and loads its seed again. */
    public static InsurerServer server() {
        InsurerServer server = InsurerServer.startShared();
        server.reset();
        return server;
    }

    /** This device as added to the seeded account: its device token, the login name and a PIN. */
    public static Context addedDevice() {
        Context context = RuntimeEnvironment.getApplication();
        Prefs.setToken(context, DEVICE_TOKEN);
        Prefs.setUsername(context, LOGIN);
        Prefs.setPin(context, PIN);
        return context;
    }

    /** Logs in on the start screen with the seeded password and returns the home screen it opens. */
    public static MenuActivity loginWithPassword() {
        addedDevice();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.type(login, R.id.login_password, PASSWORD);
        Screens.click(login, R.id.login_login);
        return Screens.next(login, MenuActivity.class);
    }
}

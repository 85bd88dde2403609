/*
 * Drives the profile's security and settings screens through Robolectric, from logging in to the
 * final stored value. Each test logs in, walks from the profile list to a screen, types and
 * clicks, and hands each finished child's result back to its parent through Rows.back. The tests
 * then check Prefs, the rows shown and the local test server. Where an action needs a one-time
 * e-mail code, PersonalDataTest.confirm reads it from the server. Every step that waits on the app
 * or the server goes through Screens.waitUntil or Screens.settle, so the asserts only run once the
 * work has finished.
 */
package cz.pelvoro.pillow.jobs.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.CompoundButton;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.authorize.AuthorizeActivity;
import cz.pelvoro.pillow.activities.authorize.AuthorizePinActivity;
import cz.pelvoro.pillow.activities.login.LoginActivity;
import cz.pelvoro.pillow.activities.user.ChangePasswordActivity;
import cz.pelvoro.pillow.activities.user.ChangePinActivity;
import cz.pelvoro.pillow.activities.user.ChangeUsernameActivity;
import cz.pelvoro.pillow.activities.user.SecurityActivity;
import cz.pelvoro.pillow.activities.user.SettingsActivity;
import cz.pelvoro.pillow.activities.user.UserActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.fragments.policy.PoliciesFragment;
import cz.pelvoro.pillow.fragments.policy.PolicyAPFragment;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.Utils;

import insurer.api.InsurerServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * J98–J103 and J105: consents, letters and colour; PIN, password and login name (confirmed by PIN or password and
 * one-time codes); biometric login and shake-to-log-out; the rating question after a quick policy overview.
 */
@RunWith(RobolectricTestRunner.class)
public class SecuritySettingsTest {

    /**
     * Set afresh before each test; only the password and login-name tests use it, to read the
     * e-mail code that confirms the change.
     */
    private InsurerServer server;
    private Context context;

    /**
     * Runs before every test, so each test starts from the server and application that Session and
     * Robolectric give it.
     */
    @Before
    public void setUp() {
        server = Session.server();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * The security screen is row 3 of the profile list.
     */
    private SecurityActivity security() {
        UserActivity user = PersonalDataTest.openProfile(Session.loginWithPassword());
        SecurityActivity security = PersonalDataTest.row(user, R.id.user_recycler, 3, SecurityActivity.class);
        // Waits for more than 8 rows, so positions 0 to 8 exist; the tests use positions 1, 2, 4,
        // 6 and 8.
        Rows.filled(security, R.id.security_recycler, 8);
        return security;
    }

    /**
     * Rows.at lays the list out first, so the switch of a row far down the list can be found.
     */
    private static CompoundButton toggle(android.app.Activity activity, int list, int position) {
        return Rows.at(activity.findViewById(list), position).findViewById(R.id.settings_switch);
    }

    /** J100: a wrong PIN counts a try; the right one opens the change; the current PIN is refused; the new one is kept. */
    @Test
    public void changePin() {
        SecurityActivity security = security();
        // Row 1 asks for the PIN before the change; the screen opens on the password method, so
        // the PIN method is chosen by a click.
        AuthorizePinActivity pin = PersonalDataTest.row(security, R.id.security_recycler, 1, AuthorizePinActivity.class);
        assertTrue(Screens.shown(pin, R.id.authorize_password_layout));
        Screens.click(pin, R.id.authorize_pin_method_pin);
        Screens.type(pin, R.id.authorize_pin, "0000");
        // After the first wrong PIN the message ends in the tries left, 9, and the stored counter
        // reads 1.
        assertEquals(pin.getString(R.string.error_pin) + " 9", Screens.dialogMessage());
        assertEquals(1, Prefs.getPinCounter(context));
        // The neutral button closes the error dialog so the next PIN can be typed.
        Screens.dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Screens.type(pin, R.id.authorize_pin, Session.PIN);
        // Handing the PIN screen's result back to the security screen is what starts the PIN
        // change.
        Rows.back(security, pin);

        ChangePinActivity change = Screens.next(security, ChangePinActivity.class);
        Screens.type(change, R.id.change_pin_pin1, Session.PIN);
        Screens.type(change, R.id.change_pin_pin2, Session.PIN);
        Screens.click(change, R.id.change_pin_change);
        // The new PIN equal to the current one is refused.
        assertEquals(change.getString(R.string.error_same_items), Screens.dialogMessage());
        Screens.dialog().dismiss();
        Screens.type(change, R.id.change_pin_pin1, "5678");
        Screens.type(change, R.id.change_pin_pin2, "5678");
        Screens.click(change, R.id.change_pin_change);
        Rows.back(security, change);
        PersonalDataTest.outcome(security, R.string.pin_changed);
        assertEquals("5678", Prefs.getPin(context));
        // A successful change also resets the wrong-try counter to 0.
        assertEquals(0, Prefs.getPinCounter(context));
    }

    /** J100 rule: the security screen rebuilt (a rotation) while the PIN is asked still opens the PIN change. */
    @Test
    public void pinChangeSurvivesRotation() {
        SecurityActivity security = security();
        AuthorizePinActivity pin = PersonalDataTest.row(security, R.id.security_recycler, 1, AuthorizePinActivity.class);
        // The screen is rebuilt while the PIN screen is still open, and the result goes to the new
        // instance, not the old one.
        SecurityActivity turned = Screens.recreated(security);
        Screens.click(pin, R.id.authorize_pin_method_pin);
        Screens.type(pin, R.id.authorize_pin, Session.PIN);
        Rows.back(turned, pin);
        Screens.next(turned, ChangePinActivity.class);
    }

    /** J23 rules: the tenth wrong PIN erases it; then only the password confirms, and a wrong one is refused. */
    @Test
    public void tenthWrongPinLeavesPasswordOnly() {
        SecurityActivity security = security();
        AuthorizePinActivity pin = PersonalDataTest.row(security, R.id.security_recycler, 1, AuthorizePinActivity.class);
        Screens.click(pin, R.id.authorize_pin_method_pin);
        // Nine wrong PINs, each dialog closed, bring the counter to the edge; the tenth does not
        // bring back the usual PIN entry.
        for (int k = 0; k < 9; k++) {
            Screens.type(pin, R.id.authorize_pin, "9999");
            Screens.dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        }
        Screens.type(pin, R.id.authorize_pin, "9999");
        // After the tenth try the tenth-try view shows, the PIN entry hides and the stored PIN is
        // emptied.
        assertTrue(Screens.shown(pin, R.id.authorize_pin_10));
        assertFalse(Screens.shown(pin, R.id.authorize_pin));
        assertEquals("", Prefs.getPin(context));

        Screens.click(pin, R.id.authorize_pin_method_password);
        Screens.type(pin, R.id.authorize_password, "Spatne123");
        Screens.click(pin, R.id.authorize_pin_continue);
        // The wrong password is refused only after a wait, so the test polls for the message
        // instead of reading it at once.
        Screens.waitUntil("refused", () -> pin.getString(R.string.error_password).equals(Screens.dialogMessage()));
        Screens.dialog().dismiss();
        Screens.type(pin, R.id.authorize_password, Session.PASSWORD);
        Screens.click(pin, R.id.authorize_pin_continue);
        Screens.waitUntil("confirmed", pin::isFinishing);
        // The right password finishes the screen with PIN_OK set, the same result a right PIN
        // would give.
        assertTrue(shadowOf(pin).getResultIntent().getBooleanExtra(AuthorizePinActivity.PIN_OK, false));
    }

    /** J101: a weak new password is refused on the phone, a wrong old one by the server; a strong one is authorized. */
    @Test
    public void changePassword() {
        SecurityActivity security = security();
        ChangePasswordActivity change = PersonalDataTest.row(security, R.id.security_recycler, 6, ChangePasswordActivity.class);
        Screens.type(change, R.id.change_password_old, Session.PASSWORD);
        Screens.type(change, R.id.change_password_new1, "heslo");
        Screens.type(change, R.id.change_password_new2, "heslo");
        Screens.click(change, R.id.change_password_change);
        // The phone refuses the weak password, and the dialog repeats the error text shown under
        // the first new-password field.
        assertEquals(Screens.text(change, R.id.change_password_new1_error), Screens.dialogMessage());
        Screens.dialog().dismiss();

        Screens.type(change, R.id.change_password_new1, "Novak2026x");
        Screens.type(change, R.id.change_password_new2, "Novak2026x");
        Screens.type(change, R.id.change_password_old, "Spatne123");
        Screens.click(change, R.id.change_password_change);
        // This time the new password passes the phone's checks, so only the wrong old password is
        // left, and it is refused after the server has answered.
        Screens.waitUntil("old refused", () -> change.getString(R.string.error_invalid_password).equals(Screens.dialogMessage()));
        Screens.dialog().dismiss();
        Screens.type(change, R.id.change_password_old, Session.PASSWORD);
        Screens.click(change, R.id.change_password_change);
        Rows.back(security, change);
        // A password accepted by the server still needs the e-mail code on the authorize screen
        // before it counts as changed.
        AuthorizeActivity authorize = Screens.next(security, AuthorizeActivity.class);
        PersonalDataTest.confirm(server, authorize, PersonalDataTest.EMAIL, PersonalDataTest.EMAIL_BOXES);
        PersonalDataTest.outcome(authorize, R.string.password_changed);
    }

    /** J102: a login name of digits only is refused with its message; a new one is authorized and stored. */
    @Test
    public void changeLoginName() {
        SecurityActivity security = security();
        ChangeUsernameActivity change = PersonalDataTest.row(security, R.id.security_recycler, 4, ChangeUsernameActivity.class);
        // The change screen shows the current login name as the old one.
        assertEquals(Session.LOGIN, Screens.text(change, R.id.change_username_old));
        Screens.type(change, R.id.change_username_new, "12345");
        Screens.click(change, R.id.change_username_change);
        Screens.waitUntil("refused", () -> change.getString(R.string.error_login_number).equals(Screens.dialogMessage()));
        Screens.dialog().dismiss();

        Screens.type(change, R.id.change_username_new, "jan.novak");
        Screens.click(change, R.id.change_username_change);
        Rows.back(security, change);
        AuthorizeActivity authorize = Screens.next(security, AuthorizeActivity.class);
        PersonalDataTest.confirm(server, authorize, PersonalDataTest.EMAIL, PersonalDataTest.EMAIL_BOXES);
        // The outcome screen returns to the authorize screen, which then returns to the security
        // screen; only after both hand-backs does the row show the new name.
        Rows.back(authorize, PersonalDataTest.outcome(authorize, R.string.username_changed));
        Rows.back(security, authorize);
        assertEquals("jan.novak", Prefs.getUsername(context));
        assertEquals("jan.novak", Rows.text(security.findViewById(R.id.security_recycler), 4, R.id.settings_value));
    }

    /** J103: the biometric and shake switches are stored; with shaking on, a strong shake logs out. */
    @Test
    public void biometricAndShakeSwitches() {
        SensorManager sensors = context.getSystemService(SensorManager.class);
        // The accelerometer is added before the security screen is created, so the sensor exists
        // by the time the screen can register for it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        SecurityActivity security = security();
        assertFalse(Prefs.getTouchLogin(context));
        // Row 2 is the biometric switch and row 8 the shake switch.
        toggle(security, R.id.security_recycler, 2).performClick();
        toggle(security, R.id.security_recycler, 8).performClick();
        assertTrue(Prefs.getTouchLogin(context));
        assertTrue(Prefs.getShakeLogout(context));

        // The values give a force of about 29.9 m/s² (the square root of 20² + 20² + 9.81²), about
        // three times gravity.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{20f, 20f, 9.81f}).setTimestamp(1).build());
        // The shake starts the login screen with the logout extra set to true.
        assertTrue(Rows.started(security, LoginActivity.class).getBooleanExtra("logout", false));
    }

    /**
     * J98 and J99: consents and letters are saved without codes and shown again; the colour applies to new screens,
     * their title readable on the bar.
     */
    @Test
    public void consentsLettersAndColour() {
        UserActivity user = PersonalDataTest.openProfile(Session.loginWithPassword());
        SettingsActivity settings = PersonalDataTest.row(user, R.id.user_recycler, 2, SettingsActivity.class);
        // 4.5 is the usual minimum contrast ratio for normal text; it is checked before and after
        // the colour change.
        assertTrue(titleContrast(settings) > 4.5);
        // Waits until row 2 shows as on, which tells the test the saved values have loaded before
        // row 1 is read as off.
        Screens.waitUntil("party", () -> toggle(settings, R.id.settings_recycler, 2).isChecked());
        assertFalse(toggle(settings, R.id.settings_recycler, 1).isChecked());
        toggle(settings, R.id.settings_recycler, 1).performClick();
        // The progress view hides once a save has finished, so each toggle waits before the next
        // one.
        Screens.waitUntil("saved", () -> !Screens.shown(settings, R.id.progress));
        toggle(settings, R.id.settings_recycler, 4).performClick();
        Screens.waitUntil("saved", () -> !Screens.shown(settings, R.id.progress));
        // The radio in row 7 stores theme 1, which the later check matches against the blue
        // theme's base colour.
        Rows.at(settings.findViewById(R.id.settings_recycler), 7).findViewById(R.id.settings_radio).performClick();
        assertEquals(1, Prefs.getTheme(context));

        // A second settings screen, opened from the same profile, shows what was saved: row 1 now
        // on, row 4 now off.
        SettingsActivity again = PersonalDataTest.row(user, R.id.user_recycler, 2, SettingsActivity.class);
        Screens.waitUntil("party", () -> toggle(again, R.id.settings_recycler, 2).isChecked());
        assertTrue(toggle(again, R.id.settings_recycler, 1).isChecked());
        assertFalse(toggle(again, R.id.settings_recycler, 4).isChecked());
        assertEquals(Utils.getAttrColor(new android.view.ContextThemeWrapper(context, R.style.AppTheme_Blue), R.attr.baseColor),
                Utils.getAttrColor(again, R.attr.baseColor));
        assertTrue(titleContrast(again) > 4.5);
    }

    /** The action bar's title against the bar in the theme's colour. */
    private static double titleContrast(SettingsActivity screen) {
        // The title colour is the action bar title's text colour, not a theme attribute.
        int title = Screens.title(screen).getCurrentTextColor();
        // ColorUtils.calculateContrast needs an opaque background colour and throws otherwise.
        return ColorUtils.calculateContrast(title, Utils.getAttrColor(screen, R.attr.baseColor));
    }

    /** J105: after a quick policy overview the client is asked to rate the app once; the answer is stored. */
    @Test
    public void ratingQuestionAfterPolicyOverview() throws Exception {
        // Stored before logging in, so the login starts from a login count of 2 that is already
        // stored.
        Prefs.setLoginCount(context, 2);
        MenuActivity menu = Session.loginWithPassword();
        Screens.click(menu, R.id.menu_policies);
        PoliciesFragment policies = Screens.fragment(menu, PoliciesFragment.class);
        RecyclerView list = policies.getView().findViewById(R.id.policies_recycler);
        // Clicks the policy row by its text, waiting until the list holds it, which opens the
        // quick overview.
        Rows.clickText(list, "Moje Octavia");
        Screens.fragment(menu, PolicyAPFragment.class);
        Screens.waitUntil("question", () -> menu.getString(R.string.review_message).equals(Screens.dialogMessage()));
        Screens.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent store = Rows.nextIntent(menu);
        // Agreeing starts a market details address for the app's own package.
        assertEquals("market://details?id=" + menu.getPackageName(), store.getDataString());
        // The answer counts as stored once the server holds one review request for the client.
        Screens.waitUntil("stored", () -> requests() == 1);

        // Going back and waiting out the first overview's answers makes sure the second visit
        // starts with nothing from the first still pending.
        menu.onBackPressed();
        Screens.waitUntil("policies again", policies::isVisible);
        Screens.waitForAnswers("the first overview's answers");
        Rows.clickText(list, "Moje Octavia");
        Screens.fragment(menu, PolicyAPFragment.class);
        Screens.waitForAnswers("the overview's answers, the review period and requests last");
        // The second overview asks nothing and leaves the request count at 1, so the question is
        // asked only once.
        assertNull(Screens.dialog());
        assertEquals(1, requests());
    }

    /** The review requests the server holds for the client. */
    private int requests() {
        // Any failure, such as an error or a missing body, returns -1, so waitUntil keeps polling
        // instead of failing.
        try {
            return Api.getService(context).getReviewRequests(Prefs.getRestUid(context), 0, 10).execute().body().getItems().size();
        } catch (Exception e) {
            return -1;
        }
    }
}

/*
 * Walks the registration screens under Robolectric against the insurer server that
 * Session.server() provides. Each test opens the start screen through emailScreen, fills fields
 * with the Screens helpers and moves on with Screens.next. It waits either for a dialog message or
 * for a code the server has recorded, read with server.lastCode under the e-mail or phone it went
 * to. setUp assigns server and context before every test, and the helpers and assertions read
 * both.
 */
package cz.pelvoro.pillow.jobs.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.CheckEmailActivity;
import cz.pelvoro.pillow.activities.login.LoginActivity;
import cz.pelvoro.pillow.activities.login.LoginAddressActivity;
import cz.pelvoro.pillow.activities.login.LoginCreateActivity;
import cz.pelvoro.pillow.activities.login.LoginEmailActivity;
import cz.pelvoro.pillow.activities.login.LoginNameActivity;
import cz.pelvoro.pillow.activities.login.LoginPassActivity;
import cz.pelvoro.pillow.activities.login.LoginPinActivity;
import cz.pelvoro.pillow.activities.login.LoginThxActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.Utils;

import insurer.api.InsurerServer;

import android.app.Activity;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J9–J14: a new customer registers from the start screen (identifier, name and phone, address, e-mail and
 * SMS codes, login name and password, first PIN); the checks and server answers these steps rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * The server's recorded codes are looked up by these exact strings. PHONE is the key for the
     * SMS code after "777888999" is typed on the name screen.
     */
    private static final String EMAIL = "karel.dvorak@example.cz";
    private static final String PHONE = "+420777888999";

    /**
     * Kept so tests can read the codes and texts the server has sent, which the user would
     * otherwise get by e-mail or SMS.
     */
    private InsurerServer server;
    private Context context;

    @Before
    public void setUp() {
        server = Session.server();
        context = RuntimeEnvironment.getApplication();
    }

    /** The start screen, once it has the insurers and countries the registration screens offer. */
    private LoginEmailActivity emailScreen(boolean newUser) {
        // The wait below matters because the registration screens offer the stored insurers and
        // countries. Clicking on before they are stored could leave the spinners without them.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.waitUntil("insurers and countries", () -> !Prefs.getInsuranceCompanies(context).getEntry().isEmpty()
                && Prefs.getCountries(context) != null);
        // newUser chooses the not-a-client button; otherwise the existing-client button is
        // clicked. Both lead to the same e-mail screen.
        Screens.click(login, newUser ? R.id.login_start_not_client : R.id.login_start_client);
        return Screens.next(login, LoginEmailActivity.class);
    }

    /**
     * The code needs at least six characters, or substring throws. For "482913", "4" goes into the
     * first box and "3" into the sixth, and then continue is clicked.
     */
    private static void typeCode(Activity screen, String code) {
        int[] boxes = {R.id.check_email_code1, R.id.check_email_code2, R.id.check_email_code3,
                R.id.check_email_code4, R.id.check_email_code5, R.id.check_email_code6};
        for (int k = 0; k < boxes.length; k++) {
            Screens.type(screen, boxes[k], code.substring(k, k + 1));
        }
        Screens.click(screen, R.id.check_email_continue);
    }

    /** Picks the first insurer once the spinner offers the insurers (the blank first item chooses none). */
    private static void pickFirstInsurer(LoginEmailActivity email) {
        Spinner insurers = email.findViewById(R.id.login_email_insurance);
        // A count of 1 means only the blank first item is there, so the wait lasts until at least
        // one insurer follows it.
        Screens.waitUntil("insurers in the spinner", () -> insurers.getAdapter().getCount() > 1);
        insurers.setSelection(1);
    }

    @Test
    public void newCustomerRegistersAndSetsPin() {
        LoginEmailActivity email = emailScreen(true);
        Screens.type(email, R.id.login_email_email, EMAIL);
        Screens.type(email, R.id.login_email_number, "9203150000");
        pickFirstInsurer(email);
        Screens.click(email, R.id.login_email_find);

        LoginNameActivity name = Screens.next(email, LoginNameActivity.class);
        Screens.type(name, R.id.login_name_forename, "Karel");
        Screens.type(name, R.id.login_name_surname, "Dvořák");
        Screens.type(name, R.id.login_name_phone, "777888999");
        Screens.click(name, R.id.login_name_continue);

        LoginAddressActivity address = Screens.next(name, LoginAddressActivity.class);
        Screens.click(address, R.id.login_address_continue);
        // Continuing with an empty address first brings up the zip error. The dialog is dismissed
        // before the form is filled.
        assertEquals(context.getString(R.string.error_zip), Dialogs.message());
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);
        // The progress view hides once the cities are loaded. The zip is typed only after that, so
        // the city spinner can be checked for entries.
        Screens.waitUntil("cities loaded", () -> !Screens.shown(address, R.id.login_address_progress));
        Screens.type(address, R.id.address_zip, "11000");
        Spinner cities = address.findViewById(R.id.address_city_spinner);
        assertTrue(cities.getAdapter().getCount() > 0);
        Screens.type(address, R.id.address_street, "Vodičkova");
        Screens.type(address, R.id.address_number1, "12");
        Screens.click(address, R.id.login_address_continue);

        CheckEmailActivity check = Screens.next(address, CheckEmailActivity.class);
        // the screen starts below the action bar, whose title names it and reads dark on the bar's soft colour
        View bar = check.findViewById(androidx.appcompat.R.id.action_bar_container);
        // Window positions of the action bar and the screen's first content view.
        int[] barAt = new int[2];
        int[] screenAt = new int[2];
        bar.getLocationInWindow(barAt);
        ((ViewGroup) check.findViewById(android.R.id.content)).getChildAt(0).getLocationInWindow(screenAt);
        // The content must start at or below the bar's bottom edge. With the bar at y 0 and height
        // 56, the content's top must be 56 or more.
        assertTrue(bar.getHeight() > 0 && screenAt[1] >= barAt[1] + bar.getHeight());
        TextView title = Screens.title(check);
        assertEquals(context.getString(R.string.check_email_title), title.getText().toString());
        // A contrast ratio above 4.5 between the title's text colour and backSoftColor is what
        // "reads dark on the bar's soft colour" is tested as.
        assertTrue(ColorUtils.calculateContrast(title.getCurrentTextColor(), Utils.getAttrColor(check, R.attr.backSoftColor)) > 4.5);
        Screens.waitUntil("e-mail code", () -> server.lastCode(EMAIL) != null);
        typeCode(check, server.lastCode(EMAIL));
        // Typing the code before ticking agree gives a dialog whose message is the agree box's own
        // text. The same code is therefore typed again after the box is ticked.
        assertEquals(Screens.text(check, R.id.check_email_agree), Dialogs.message());
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);
        Screens.click(check, R.id.check_email_agree);
        typeCode(check, server.lastCode(EMAIL));
        // The SMS code is awaited only after the e-mail code has been accepted, and it goes into
        // the same six boxes.
        Screens.waitUntil("SMS code", () -> server.lastCode(PHONE) != null);
        typeCode(check, server.lastCode(PHONE));

        LoginCreateActivity create = Screens.next(check, LoginCreateActivity.class);
        Screens.type(create, R.id.login_create_username, "karel.d");
        Screens.type(create, R.id.login_create_password1, "Karel2024");
        Screens.type(create, R.id.login_create_password2, "Karel2024");
        Screens.click(create, R.id.login_create_create);
        Screens.waitUntil("welcome", () -> context.getString(R.string.ok_login).equals(Dialogs.message()));
        // The welcome dialog is dismissed with its neutral button, which leads to the PIN screen.
        Dialogs.press(DialogInterface.BUTTON_NEUTRAL);

        LoginPinActivity pin = Screens.next(create, LoginPinActivity.class);
        Screens.type(pin, R.id.login_pin_pin1, "4321");
        Screens.type(pin, R.id.login_pin_pin2, "4321");
        Screens.click(pin, R.id.login_pin_continue);
        Screens.next(pin, MenuActivity.class);
        // After the home screen opens, the login name and the PIN both have to be stored.
        assertEquals("karel.d", Prefs.getUsername(context));
        assertEquals("4321", Prefs.getPin(context));
    }

    /**
     * J9 rules: the local e-mail check, and the answers for a client the insurer cannot match, a company client with
     * a login, and a client who is too young.
     */
    @Test
    public void identifierChecksAndServerAnswers() {
        LoginEmailActivity email = emailScreen(false);
        Screens.type(email, R.id.login_email_email, "karel@");
        Screens.type(email, R.id.login_email_number, "9203150000");
        Screens.click(email, R.id.login_email_find);
        // A malformed e-mail is marked inline. No dialog shows for it, unlike the server's answers
        // that follow.
        assertTrue(Screens.shown(email, R.id.login_email_email_error));
        assertNull(Dialogs.showing());

        Screens.type(email, R.id.login_email_email, EMAIL);
        Screens.click(email, R.id.login_email_find);
        // With a valid e-mail, this birth number gets the not-found answer for an existing-client
        // search.
        Screens.waitUntil("not found", () -> context.getString(R.string.error_not_found).equals(Dialogs.message()));
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);

        // Eva is a client, but under another e-mail address.
        Screens.type(email, R.id.login_email_number, "9057083332");
        Screens.click(email, R.id.login_email_find);
        Screens.waitUntil("not found, create", () -> context.getString(R.string.error_not_found_create).equals(Dialogs.message()));
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);

        // The company client is found by its company ID and goes on to its login.
        ((Spinner) email.findViewById(R.id.login_email_type)).setSelection(3);
        Screens.type(email, R.id.login_email_email, "info@novakstavby.example.cz");
        Screens.type(email, R.id.login_email_number, "27082440");
        Screens.click(email, R.id.login_email_find);
        Screens.next(email, LoginPassActivity.class);

        LoginEmailActivity newEmail = emailScreen(true);
        ((Spinner) newEmail.findViewById(R.id.login_email_type)).setSelection(1);
        Screens.type(newEmail, R.id.login_email_email, EMAIL);
        Screens.click(newEmail, R.id.login_email_number);
        // A 2015 birth date makes the client under 18, which the search refuses.
        Dialogs.pickDate(2015, 1, 1);
        pickFirstInsurer(newEmail);
        Screens.click(newEmail, R.id.login_email_find);
        Screens.waitUntil("under 18", () -> context.getString(R.string.error_low_age_18).equals(Dialogs.message()));
    }

    /** J10 rules: the phone must be a mobile, and name and phone must match the insurer's client. */
    @Test
    public void namePhoneMustMatchTheClient() {
        LoginEmailActivity email = emailScreen(true);
        Screens.type(email, R.id.login_email_email, EMAIL);
        Screens.type(email, R.id.login_email_number, "8758210010");
        pickFirstInsurer(email);
        Screens.click(email, R.id.login_email_find);
        LoginNameActivity name = Screens.next(email, LoginNameActivity.class);
        Screens.type(name, R.id.login_name_forename, "Petra");
        Screens.type(name, R.id.login_name_surname, "Nováková");

        // A number refused as not a mobile is rejected before any match with the client is
        // checked.
        Screens.type(name, R.id.login_name_phone, "212345678");
        Screens.click(name, R.id.login_name_continue);
        Screens.waitUntil("not a mobile", () -> context.getString(R.string.error_mobile_phone).equals(Dialogs.message()));
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);

        // A mobile that is not the client's gives the phone error, although the name is the one in
        // use so far.
        Screens.type(name, R.id.login_name_phone, "777888999");
        Screens.click(name, R.id.login_name_continue);
        Screens.waitUntil("other phone", () -> context.getString(R.string.error_phone).equals(Dialogs.message()));
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);

        // This surname and mobile give the name error instead.
        Screens.type(name, R.id.login_name_surname, "Novotná");
        Screens.type(name, R.id.login_name_phone, "608987654");
        Screens.click(name, R.id.login_name_continue);
        Screens.waitUntil("other name", () -> context.getString(R.string.error_name).equals(Dialogs.message()));
    }

    /**
     * J9 → J13 → J14 for a client the insurer knows by e-mail: a wrong code is refused, the e-mail code alone
     * leads on, a taken login name is refused, and on a device that has a PIN the thank-you screen follows.
     */
    @Test
    public void clientProvesEmailAndCreatesLogin() {
        String petra = "petra.novakova@example.cz";
        // A stored PIN makes the flow end on the thank-you screen, not on the PIN screen.
        Prefs.setPin(context, "1234");
        LoginEmailActivity email = emailScreen(false);
        Screens.type(email, R.id.login_email_email, petra);
        Screens.type(email, R.id.login_email_number, "8758210010");
        Screens.click(email, R.id.login_email_find);

        CheckEmailActivity check = Screens.next(email, CheckEmailActivity.class);
        Screens.waitUntil("e-mail code", () -> server.lastCode(petra) != null);
        // Ticking agree before typing avoids the agree dialog seen in the full registration.
        Screens.click(check, R.id.check_email_agree);
        String code = server.lastCode(petra);
        // The wrong code always differs from the real one in its first digit. For a real code
        // "047215" the test types "111111"; for any code not starting with "0" it types "000000".
        typeCode(check, code.startsWith("0") ? "111111" : "000000");
        Screens.waitUntil("wrong code", () -> context.getString(R.string.error_invalid_code_2).equals(Dialogs.message()));
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);
        // The real code is accepted after a refused one, so a single wrong attempt does not void
        // it.
        typeCode(check, code);

        LoginCreateActivity create = Screens.next(check, LoginCreateActivity.class);
        Screens.type(create, R.id.login_create_username, "demo");
        Screens.type(create, R.id.login_create_password1, "petra2024");
        Screens.click(create, R.id.login_create_create);
        // "petra2024" is refused inline, while "Petra2024" is later accepted; the two differ only
        // in the capital letter.
        assertEquals(context.getString(R.string.error_password_format), Screens.text(create, R.id.login_create_password1_error));
        Screens.type(create, R.id.login_create_password1, "Petra2024");
        Screens.type(create, R.id.login_create_password2, "Petra2025");
        Screens.click(create, R.id.login_create_create);
        // Mismatching passwords are also marked inline, with no dialog.
        assertTrue(Screens.shown(create, R.id.login_create_password2_error));
        assertNull(Dialogs.showing());
        Screens.type(create, R.id.login_create_password2, "Petra2024");
        Screens.click(create, R.id.login_create_create);
        // "demo" is a login name the server already has.
        Screens.waitUntil("login taken", () -> context.getString(R.string.error_login_exists).equals(Dialogs.message()));
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);

        Screens.type(create, R.id.login_create_username, "petra.n");
        // Only the login name changes, and the passwords typed before are kept.
        Screens.click(create, R.id.login_create_create);
        Screens.click(Screens.next(create, LoginThxActivity.class), R.id.login_thx_continue);
        assertEquals("petra.n", Prefs.getUsername(context));
    }

    /** J12: a client with a login adds this device with login name and password; a wrong password is refused. */
    @Test
    public void clientAddsDeviceWithPassword() {
        LoginEmailActivity email = emailScreen(false);
        Screens.type(email, R.id.login_email_email, "jan.novak@example.cz");
        Screens.type(email, R.id.login_email_number, "8505120008");
        Screens.click(email, R.id.login_email_find);

        LoginPassActivity pass = Screens.next(email, LoginPassActivity.class);
        Screens.type(pass, R.id.login_pass_username, Session.LOGIN);
        Screens.type(pass, R.id.login_pass_pass, "Wrong1234");
        Screens.click(pass, R.id.login_pass_login);
        Screens.waitUntil("wrong password", () -> context.getString(R.string.error_username_password).equals(Dialogs.message()));
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);

        Screens.type(pass, R.id.login_pass_pass, Session.PASSWORD);
        Screens.click(pass, R.id.login_pass_login);
        Screens.waitUntil("welcome", () -> context.getString(R.string.ok_login).equals(Dialogs.message()));
        Dialogs.press(DialogInterface.BUTTON_NEUTRAL);
        LoginPinActivity pin = Screens.next(pass, LoginPinActivity.class);
        // A two-digit PIN is refused inline.
        Screens.type(pin, R.id.login_pin_pin1, "12");
        Screens.click(pin, R.id.login_pin_continue);
        assertTrue(Screens.shown(pin, R.id.login_pin_pin1_error));
        // The token and login name are already stored after the password login, before any PIN is
        // accepted.
        assertNotNull(Prefs.getToken(context));
        assertEquals(Session.LOGIN, Prefs.getUsername(context));
    }
}

/*
 * Robolectric tests of the profile screens: each test logs in, opens the profile from the menu's
 * home icon, taps a row into the personal data and then into a change screen. A change passes
 * through one or two AuthorizeActivity screens, whose code boxes are filled with the code the
 * server from Session.server() last sent to an address, and ends on an AuthorizeExecuteActivity
 * whose message is checked. Rows.back then unwinds the screens in reverse order, and the personal
 * list is read again for the new value. setUp must run before any login, and tearDown undoes the
 * locale that a chosen language changes.
 */
package cz.pelvoro.pillow.jobs.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.authorize.AuthorizeActivity;
import cz.pelvoro.pillow.activities.authorize.AuthorizeExecuteActivity;
import cz.pelvoro.pillow.activities.login.LoginActivity;
import cz.pelvoro.pillow.activities.user.ChangeAddressActivity;
import cz.pelvoro.pillow.activities.user.ChangeCompanyActivity;
import cz.pelvoro.pillow.activities.user.ChangeEmailActivity;
import cz.pelvoro.pillow.activities.user.ChangePhoneActivity;
import cz.pelvoro.pillow.activities.user.PersonalActivity;
import cz.pelvoro.pillow.activities.user.UserActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;
import cz.pelvoro.pillow.utils.Prefs;

import insurer.api.InsurerServer;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J92–J97 and J104: the profile menu, the personal data of the seeded clients (Jan Novák, the company of login
 * "stavby") and changing the e-mail, phone, company name and mailing address with one-time codes, which the API
 * stand-in puts in its outbox.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalDataTest {

    /**
     * The six one-digit boxes of an e-mail code, in the order Rows.code fills them; confirm takes
     * this array or SMS_BOXES.
     */
    static final int[] EMAIL_BOXES = {R.id.authorize_email1, R.id.authorize_email2, R.id.authorize_email3,
            R.id.authorize_email4, R.id.authorize_email5, R.id.authorize_email6};
    /**
     * The six boxes of an SMS code; codeErrors checks that the first and last are emptied after a
     * refused code.
     */
    static final int[] SMS_BOXES = {R.id.authorize_sms1, R.id.authorize_sms2, R.id.authorize_sms3,
            R.id.authorize_sms4, R.id.authorize_sms5, R.id.authorize_sms6};
    /**
     * The seeded client's e-mail: shown in the profile header and personal row 6, and the address
     * that gets the code when a phone or address change is authorized.
     */
    static final String EMAIL = "jan.novak@example.cz";
    /**
     * The seeded client's phone, which gets the code that authorizes an e-mail change; the change
     * screen shows it as "777123456", without the country prefix.
     */
    static final String PHONE = "+420777123456";

    /**
     * Read when the test instance is built, before any test chooses a language, so tearDown can
     * put it back.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Set before every test; confirm and the tests ask it for the codes it has sent.
     */
    private InsurerServer server;
    /**
     * Set by demo, or directly by changeCompanyName for the company login.
     */
    private UserActivity user;

    @Before
    public void setUp() {
        // Runs ahead of every login, whether in demo or changeCompanyName.
        server = Session.server();
    }

    @After
    public void tearDown() {
        // Choosing a language sets the default locale too.
        Locale.setDefault(locale);
    }

    private void demo() {
        // The seeded person logs in with a password, and the profile is opened from that menu.
        user = openProfile(Session.loginWithPassword());
    }

    /** Opens the profile with the home icon and waits for the client's name in its header. */
    static UserActivity openProfile(MenuActivity menu) {
        shadowOf(menu).clickMenuItem(android.R.id.home);
        UserActivity user = Screens.next(menu, UserActivity.class);
        RecyclerView list = user.findViewById(R.id.user_recycler);
        // Row 0 is the header; its title can be empty at first, so the wait ends only once the
        // client's name is filled in.
        Screens.waitUntil("client's name", () -> !Rows.text(list, 0, R.id.user_header_title).isEmpty());
        return user;
    }

    /** Opens a row of the profile menu and the screen it starts. */
    static <T extends android.app.Activity> T row(android.app.Activity from, int list, int position, Class<T> type) {
        // The same position goes both to Rows.filled, which gives the list to tap, and to
        // Rows.click.
        Rows.click(Rows.filled(from, list, position), position);
        return Screens.next(from, type);
    }

    /** Types the code the stand-in sent to the address into the boxes and continues. */
    static void confirm(InsurerServer server, AuthorizeActivity authorize, String to, int[] boxes) {
        // lastCode stays null until the server has sent a code to that exact address, so the wait
        // covers the request still being on its way.
        Screens.waitUntil("code for " + to, () -> server.lastCode(to) != null);
        // Each character of the code lands in the next box of the given array, so the array must
        // match the channel the code went to.
        Rows.code(authorize, server.lastCode(to), boxes);
        Screens.click(authorize, R.id.authorize_continue);
    }

    /** Waits for the outcome screen, checks its message and leaves it. */
    static AuthorizeExecuteActivity outcome(android.app.Activity from, int message) {
        AuthorizeExecuteActivity execute = Screens.next(from, AuthorizeExecuteActivity.class);
        // The message is empty until the outcome arrives; waiting first lets the assertion compare
        // the final text with the string resource.
        Screens.waitUntil("outcome", () -> !Screens.text(execute, R.id.authorize_execute_message).isEmpty());
        assertEquals(execute.getString(message), Screens.text(execute, R.id.authorize_execute_message));
        Screens.click(execute, R.id.authorize_execute_back);
        // Returned so callers can hand it to Rows.back as the screen being left.
        return execute;
    }

    /** J92 and J104 with Slovak chosen: the header names the client, the rows read Slovak; rating opens the store page. */
    @Test
    public void profileMenuAndRating() {
        // Stored before login so every screen is built in Slovak; because this also changes the
        // default locale, tearDown restores it.
        Prefs.setLanguageAndroid(RuntimeEnvironment.getApplication(), "sk");
        demo();
        RecyclerView list = user.findViewById(R.id.user_recycler);
        assertEquals("Jan Novák", Rows.text(list, 0, R.id.user_header_title));
        assertEquals(EMAIL, Rows.text(list, 0, R.id.user_header_subtitle));
        // Ten rows: the header at 0 and nine menu rows below it.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Osobné údaje", Rows.text(list, 1, R.id.user_title));

        // Row 6 is the rating row; the store page is only recorded as a started intent, read back
        // with getNextStartedActivity.
        Rows.click(list, 6);
        Intent store = shadowOf(user).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + user.getPackageName(), store.getDataString());
    }

    /** J93 and J96: an invalid address is refused; a new one is verified, authorized by SMS and shown. */
    @Test
    public void changeEmail() {
        demo();
        PersonalActivity personal = row(user, R.id.user_recycler, 1, PersonalActivity.class);
        RecyclerView rows = Rows.filled(personal, R.id.personal_recycler, 6);
        assertEquals("8505120008", Rows.text(rows, 4, R.id.settings_value));
        assertEquals(EMAIL, Rows.text(rows, 6, R.id.settings_value));
        // The first personal row is present but laid out with no height for this client; for the
        // company, row 0 holds the company name instead.
        assertEquals(0, Rows.at(rows, 0).getHeight());

        ChangeEmailActivity change = row(personal, R.id.personal_recycler, 6, ChangeEmailActivity.class);
        // An address with nothing after "@" is refused on this screen with a dialog, before any
        // authorize screen opens.
        Screens.type(change, R.id.change_email_email, "jan.novak@");
        Screens.click(change, R.id.change_email_change);
        assertEquals(change.getString(R.string.error_email_not_valid), Screens.dialogMessage());
        Screens.dialog().dismiss();

        Screens.type(change, R.id.change_email_email, "jan.novak@firma.cz");
        Screens.click(change, R.id.change_email_change);
        // Two authorize screens follow: the first checks the new address with a code sent to it,
        // the second approves the change with an SMS to PHONE.
        AuthorizeActivity verify = Screens.next(change, AuthorizeActivity.class);
        confirm(server, verify, "jan.novak@firma.cz", EMAIL_BOXES);
        AuthorizeActivity authorize = Screens.next(verify, AuthorizeActivity.class);
        confirm(server, authorize, PHONE, SMS_BOXES);
        AuthorizeExecuteActivity done = outcome(authorize, R.string.email_changed);
        // rebuilt (a rotation), the outcome stays and the change is not sent again
        AuthorizeExecuteActivity turned = Screens.recreated(done);
        Screens.waitForAnswers("a change sent again");
        assertEquals(done.getString(R.string.email_changed), Screens.text(turned, R.id.authorize_execute_message));
        // Each call leaves the upper screen for the one below it, top first, so the personal list
        // is in front again and its row 6 shows the new address.
        Rows.back(authorize, done);
        Rows.back(verify, authorize);
        Rows.back(change, verify);
        Rows.back(personal, change);
        assertEquals("jan.novak@firma.cz", Rows.text(rows, 6, R.id.settings_value));
    }

    /** J97: the same number is refused; a new one is verified by SMS, authorized by e-mail and shown. */
    @Test
    public void changePhone() {
        demo();
        PersonalActivity personal = row(user, R.id.user_recycler, 1, PersonalActivity.class);
        ChangePhoneActivity change = row(personal, R.id.personal_recycler, 7, ChangePhoneActivity.class);
        // Submitting the number unchanged is refused with error_same_items.
        assertEquals("777123456", Screens.text(change, R.id.change_phone_phone));
        Screens.click(change, R.id.change_phone_change);
        assertEquals(change.getString(R.string.error_same_items), Screens.dialogMessage());
        Screens.dialog().dismiss();

        Screens.type(change, R.id.change_phone_phone, "608111222");
        Screens.click(change, R.id.change_phone_change);
        AuthorizeActivity verify = Screens.next(change, AuthorizeActivity.class);
        // the code SMS: the broadcast hands on the consent screen, whose answer carries the text that fills the boxes
        Screens.waitUntil("code for +420608111222", () -> server.lastCode("+420608111222") != null);
        String code = server.lastCode("+420608111222");
        // The broadcast carries a success status and a consent intent with action "sms_consent",
        // and is sent with SEND_PERMISSION as the required permission.
        verify.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, new Intent("sms_consent")), SmsRetriever.SEND_PERMISSION);
        Intent[] consent = new Intent[1];
        // getNextStartedActivity takes the started intent off the queue, so each poll looks at the
        // next one until the consent intent comes up.
        Screens.waitUntil("consent screen", () -> (consent[0] = shadowOf(verify).getNextStartedActivity()) != null
                && "sms_consent".equals(consent[0].getAction()));
        // The answer gives the SMS text with the code inside a sentence, so the screen has to pull
        // the digits out of it.
        shadowOf(verify).receiveResult(consent[0], Activity.RESULT_OK, new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Váš kód " + code + "."));
        // substring(5) is the sixth digit; for a code "482913" the last box must read "3".
        assertEquals(code.substring(5), Screens.text(verify, R.id.authorize_sms6));
        Screens.click(verify, R.id.authorize_continue);
        AuthorizeActivity authorize = Screens.next(verify, AuthorizeActivity.class);
        // This time the order is reversed: SMS verifies the new number and the e-mail code to
        // EMAIL approves it.
        confirm(server, authorize, EMAIL, EMAIL_BOXES);
        Rows.back(authorize, outcome(authorize, R.string.phone_changed));
        Rows.back(verify, authorize);
        Rows.back(change, verify);
        Rows.back(personal, change);
        // The list is fetched and filled up to row 7 again; the new number is shown with its +420
        // prefix.
        assertEquals("+420608111222", Rows.text(Rows.filled(personal, R.id.personal_recycler, 7), 7, R.id.settings_value));
    }

    /** J24 rules: another client's e-mail is refused; a wrong code is refused and the boxes are cleared. */
    @Test
    public void codeErrors() {
        demo();
        PersonalActivity personal = row(user, R.id.user_recycler, 1, PersonalActivity.class);
        ChangeEmailActivity email = row(personal, R.id.personal_recycler, 6, ChangeEmailActivity.class);
        Screens.type(email, R.id.change_email_email, "petra.novakova@example.cz");
        Screens.click(email, R.id.change_email_change);
        AuthorizeActivity inUse = Screens.next(email, AuthorizeActivity.class);
        // The authorize screen opens and then shows the in-use dialog; finishing it brings the
        // personal screen back for the phone part.
        Screens.waitUntil("in use", () -> inUse.getString(R.string.error_email_in_use).equals(Screens.dialogMessage()));
        Screens.dialog().dismiss();
        inUse.finish();

        ChangePhoneActivity phone = row(personal, R.id.personal_recycler, 7, ChangePhoneActivity.class);
        Screens.type(phone, R.id.change_phone_phone, "608111222");
        Screens.click(phone, R.id.change_phone_change);
        AuthorizeActivity verify = Screens.next(phone, AuthorizeActivity.class);
        Screens.waitUntil("code sent", () -> server.lastCode("+420608111222") != null);
        // Picks a code that cannot match: "111111" if the sent code is "000000", otherwise
        // "000000".
        String wrong = server.lastCode("+420608111222").equals("000000") ? "111111" : "000000";
        Rows.code(verify, wrong, SMS_BOXES);
        Screens.click(verify, R.id.authorize_continue);
        Screens.waitUntil("refused", () -> verify.getString(R.string.error_invalid_code_2).equals(Screens.dialogMessage()));
        // After a refused code every box is emptied, checked here on the first and the last.
        assertEquals("", Screens.text(verify, R.id.authorize_sms1));
        assertEquals("", Screens.text(verify, R.id.authorize_sms6));
    }

    /** J93 and J94 for a company: its rows and contact person; a too short name is refused; a new one is authorized. */
    @Test
    public void changeCompanyName() {
        Context context = RuntimeEnvironment.getApplication();
        // Token, user name and PIN are stored before the login screen is built, so the test types
        // only the company's password.
        Prefs.setToken(context, "device-token-stavby-0001");
        Prefs.setUsername(context, "stavby");
        Prefs.setPin(context, Session.PIN);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.type(login, R.id.login_password, "Stavby1234");
        Screens.click(login, R.id.login_login);
        user = openProfile(Screens.next(login, MenuActivity.class));
        assertEquals("Novák stavby s.r.o.", Rows.text(user.findViewById(R.id.user_recycler), 0, R.id.user_header_title));

        PersonalActivity personal = row(user, R.id.user_recycler, 1, PersonalActivity.class);
        // The company list runs to row 11: row 1 holds its identification number, row 2 has no
        // height, and row 11 names the contact person.
        RecyclerView rows = Rows.filled(personal, R.id.personal_recycler, 11);
        assertEquals("27082440", Rows.text(rows, 1, R.id.settings_value));
        assertEquals(0, Rows.at(rows, 2).getHeight());
        assertEquals("Jan Novák", Rows.text(rows, 11, R.id.settings_value));

        ChangeCompanyActivity change = row(personal, R.id.personal_recycler, 0, ChangeCompanyActivity.class);
        Screens.type(change, R.id.change_company_name, "N");
        Screens.click(change, R.id.change_company_change);
        // The dialog repeats the error text shown under the name field, so the test compares the
        // two instead of a resource.
        assertEquals(Screens.text(change, R.id.change_company_name_error), Screens.dialogMessage());
        Screens.dialog().dismiss();
        Screens.type(change, R.id.change_company_name, "Novák stavby a.s.");
        Screens.click(change, R.id.change_company_change);
        AuthorizeActivity authorize = Screens.next(change, AuthorizeActivity.class);
        // A company name change has no verify step: one authorize screen, with the code sent to
        // the company's e-mail.
        confirm(server, authorize, "info@novakstavby.example.cz", EMAIL_BOXES);
        Rows.back(authorize, outcome(authorize, R.string.company_changed));
        Rows.back(change, authorize);
        Rows.back(personal, change);
        assertEquals("Novák stavby a.s.", Rows.text(rows, 0, R.id.settings_value));
    }

    /** J95: an unchanged address is refused; a new house number is authorized by e-mail and shown. */
    @Test
    public void changeMailingAddress() {
        demo();
        PersonalActivity personal = row(user, R.id.user_recycler, 1, PersonalActivity.class);
        ChangeAddressActivity change = row(personal, R.id.personal_recycler, 9, ChangeAddressActivity.class);
        // The change is tried only once the city data has loaded and the progress view is hidden.
        Screens.waitUntil("cities loaded", () -> !Screens.shown(change, R.id.change_address_progress));
        Screens.click(change, R.id.change_address_change);
        assertEquals(change.getString(R.string.error_same_items), Screens.dialogMessage());
        Screens.dialog().dismiss();

        // Only the second number changes, so the shown address turns into "Dlouhá 740/15".
        Screens.type(change, R.id.address_number2, "15");
        Screens.click(change, R.id.change_address_change);
        AuthorizeActivity authorize = Screens.next(change, AuthorizeActivity.class);
        confirm(server, authorize, EMAIL, EMAIL_BOXES);
        Rows.back(authorize, outcome(authorize, R.string.address_changed));
        Rows.back(change, authorize);
        Rows.back(personal, change);
        String shown = Rows.text(Rows.filled(personal, R.id.personal_recycler, 9), 9, R.id.settings_value);
        // contains, because the row shows more than the street line; the full value is the failure
        // message.
        assertTrue(shown, shown.contains("Dlouhá 740/15"));
    }
}

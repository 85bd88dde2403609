/*
 * Drives the stored-users screens end to end under Robolectric against the server that setUp
 * starts through Session. Each test reaches UsersActivity either from a freshly built login screen
 * or through the logged-in profile. It then checks the Prefs values, the User table and, for
 * removal, the server's answer to the device tokens. Rows are read by adapter position: position 0
 * is the list header with the add button, and stored users start at 1. Screens opened for a result
 * are not answered by Robolectric, so returnResult hands the PIN screen's result back by hand
 * before the caller can react.
 */
package cz.pelvoro.pillow.jobs.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.authorize.AuthorizePinActivity;
import cz.pelvoro.pillow.activities.login.LoginActivity;
import cz.pelvoro.pillow.activities.login.LoginEmailActivity;
import cz.pelvoro.pillow.activities.login.LoginPassActivity;
import cz.pelvoro.pillow.activities.user.UserActivity;
import cz.pelvoro.pillow.activities.users.NewUserActivity;
import cz.pelvoro.pillow.activities.users.UsersActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.models.login.GwtXmlRestUidRequest;
import cz.pelvoro.pillow.models.users.User;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/**
 * J19–J23: the users stored on this device (list with names from the server, switch, add, remove) and the
 * identity check by PIN or password that adding and removing ask for while nobody is logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    /** The second user of the seed (stubs/api/seed.json), added on this device earlier. */
    private static final String MARIE_TOKEN = "device-token-marie-0001";

    /**
     * Filled in setUp from Session.addedDevice(). Every Prefs read and the Api service built in
     * the removal test go through it.
     */
    private Context context;

    /**
     * Runs before each test, so every test starts with the server up and a device already added.
     * Tests then store any further users themselves.
     */
    @Before
    public void setUp() {
        Session.server();
        context = Session.addedDevice();
    }

    @Test
    public void switchToAnotherUserWhileLoggedOut() {
        // Passing true stores the device's own user and the second user, so the list shows them at
        // rows 1 and 2.
        UsersActivity users = usersFromStart(true);
        // Names come from the server after the list is shown, so the test waits for the title text
        // instead of reading the row at once.
        waitForRow(users, 2, "Marie Dvořáková");
        rowView(users, 2).performClick();
        assertEquals("Switch to Marie Dvořáková (marie.dvorakova@example.cz)?", dialogMessage());
        confirm();
        // While nobody is logged in, a confirmed switch ends on the login screen. Prefs then hold
        // the chosen user's login, code and token.
        Screens.next(users, LoginActivity.class);
        assertEquals("marie", Prefs.getUsername(context));
        assertEquals("K0014", Prefs.getCode(context));
        assertEquals(MARIE_TOKEN, Prefs.getToken(context));
    }

    @Test
    public void switchToAnotherUserWhileLoggedIn() {
        // Logs in first, then saves the second user straight into the table so the list has
        // someone to switch to.
        MenuActivity menu = Session.loginWithPassword();
        storeUser("marie", "K0014", MARIE_TOKEN);
        // Drains activities the menu already started, so the next Screens.next finds the profile
        // opened by the home button.
        dropStarted(menu);
        shadowOf(menu).clickMenuItem(android.R.id.home);
        UserActivity profile = Screens.next(menu, UserActivity.class);
        RecyclerView list = profile.findViewById(R.id.user_recycler);
        Screens.waitUntil("profile rows", () -> list.findViewHolderForAdapterPosition(0) != null);
        // Row 0 of the profile list is its header, whose user view leads to the users screen.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_header_user).performClick();
        UsersActivity users = Screens.next(profile, UsersActivity.class);
        waitForRow(users, 1, "Jan Novák");
        waitForRow(users, 2, "Marie Dvořáková");
        // the logged-in user cannot be removed
        assertFalse(rowView(users, 1).findViewById(R.id.holder_users_icon2).isShown());
        // Switching while logged in returns to the menu rather than the login screen.
        rowView(users, 2).performClick();
        confirm();
        Screens.next(users, MenuActivity.class);
        assertEquals("marie", Prefs.getUsername(context));
        assertEquals("K0014", Prefs.getCode(context));
        assertEquals(MARIE_TOKEN, Prefs.getToken(context));
    }

    @Test
    public void removingTheCurrentUserAsksForPinAndMovesToTheNext() throws IOException {
        UsersActivity users = usersFromStart(true);
        waitForRow(users, 1, "Jan Novák");
        rowView(users, 1).findViewById(R.id.holder_users_icon2).performClick();
        assertEquals("Remove user Jan Novák?", dialogMessage());
        confirm();
        // Removing with nobody logged in asks for identity through the PIN screen.
        AuthorizePinActivity pin = Screens.next(users, AuthorizePinActivity.class);
        assertEquals(pin.getString(R.string.authorization), Screens.title(pin).getText().toString());
        Screens.type(pin, R.id.authorize_pin, Session.PIN);
        returnResult(users, pin);
        // The removal finishes after the PIN result is handled, so the test polls until the
        // confirming dialog carries the expected text.
        Screens.waitUntil("removed dialog", () -> "User Jan Novák was removed.".equals(dialogMessage()));
        // The remaining stored user becomes the current one. Exactly one User row is left out of
        // the two stored by usersFromStart(true).
        assertEquals("marie", Prefs.getUsername(context));
        assertEquals(MARIE_TOKEN, Prefs.getToken(context));
        assertEquals(1, User.count(User.class));
        // the removed device token no longer opens a session
        assertEquals(400, Api.getService(context).restUid(new GwtXmlRestUidRequest(Session.DEVICE_TOKEN)).execute().code());
        // The other user's token still opens a session, so only the removed token was revoked.
        assertTrue(Api.getService(context).restUid(new GwtXmlRestUidRequest(MARIE_TOKEN)).execute().isSuccessful());
    }

    @Test
    public void addingAUserAsksForPin() {
        // nothing stored yet: the device's own user is listed under the name the server gives
        UsersActivity users = usersFromStart(false);
        waitForRow(users, 1, "Jan Novák");
        RecyclerView list = users.findViewById(R.id.users_recycler);
        // The add button sits in the header at position 0.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_header_new).performClick();
        AuthorizePinActivity pin = Screens.next(users, AuthorizePinActivity.class);

        // (the tenth miss and the password path: profile's SecuritySettingsTest)
        Screens.type(pin, R.id.authorize_pin, "0000");
        // The error text ends with the tries left: after the first miss that is 9, and the counter
        // in prefs reads 1.
        assertEquals(pin.getString(R.string.error_pin) + " 9", Screens.dialogMessage());
        assertEquals(1, Prefs.getPinCounter(context));
        // The neutral button only closes the error, so the PIN screen stays open for another try.
        Screens.dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertFalse(pin.isFinishing());
        Screens.type(pin, R.id.authorize_pin, Session.PIN);
        // A correct PIN resets the miss counter to 0 before the screen finishes.
        assertEquals(0, Prefs.getPinCounter(context));
        returnResult(users, pin);
        NewUserActivity newUser = Screens.next(users, NewUserActivity.class);
        Screens.click(newUser, R.id.new_user_client);
        // the added user is the company client, found by its company ID
        LoginEmailActivity email = Screens.next(newUser, LoginEmailActivity.class);
        ((Spinner) email.findViewById(R.id.login_email_type)).setSelection(3);
        Screens.type(email, R.id.login_email_email, "info@novakstavby.example.cz");
        Screens.type(email, R.id.login_email_number, "27082440");
        Screens.click(email, R.id.login_email_find);
        // The search must lead on to the password screen for the found client.
        Screens.next(email, LoginPassActivity.class);
    }

    @Test
    public void fingerprintConfirmsIdentity() {
        // With touch login on, the PIN screen opens a biometric prompt, which the test waits for
        // below.
        Prefs.setTouchLogin(context, true);
        UsersActivity users = usersFromStart(false);
        waitForRow(users, 1, "Jan Novák");
        RecyclerView list = users.findViewById(R.id.users_recycler);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_header_new).performClick();
        AuthorizePinActivity pin = Screens.next(users, AuthorizePinActivity.class);
        Screens.waitUntil("biometric prompt", () -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        // One failed fingerprint must not close the PIN screen. Only the later success finishes
        // it.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        Screens.settle();
        assertFalse(pin.isFinishing());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Screens.waitUntil("fingerprint accepted", pin::isFinishing);
        returnResult(users, pin);
        Screens.next(users, NewUserActivity.class);
    }

    /** Opens the users screen from the start screen; with both, demo and marie are stored on the device. */
    private UsersActivity usersFromStart(boolean both) {
        // Sets the current code to the device user's code and stores both users, so the list and
        // the current-user checks see the device's user as current.
        if (both) {
            Prefs.setCode(context, "K0010");
            storeUser(Session.LOGIN, "K0010", Session.DEVICE_TOKEN);
            storeUser("marie", "K0014", MARIE_TOKEN);
        }
        // A new login screen is built for each call, so every test starts its navigation from the
        // same place.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.click(login, R.id.login_change_user);
        return Screens.next(login, UsersActivity.class);
    }

    /** Drops what was started so far, such as the home screen's request for the notification permission. */
    static void dropStarted(Activity activity) {
        Screens.settle();
        // getNextStartedActivity removes the intent it returns, so the empty loop empties the
        // queue of started activities.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /**
     * Saves the row directly, without going through any screen or the server.
     */
    private static void storeUser(String login, String code, String token) {
        User user = new User();
        user.setLogin(login);
        user.setCode(code);
        user.setToken(token);
        user.save();
    }

    /**
     * Expects the row to be bound already. Call it after waitForRow, or the holder lookup returns
     * null.
     */
    private static View rowView(UsersActivity users, int position) {
        RecyclerView list = users.findViewById(R.id.users_recycler);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Polls until the row at the given position exists and its title equals the expected text. The
     * description names the title and position for the wait's failure message.
     */
    private static void waitForRow(UsersActivity users, int position, String title) {
        RecyclerView list = users.findViewById(R.id.users_recycler);
        Screens.waitUntil(title + " in row " + position, () -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder != null
                    && title.equals(((TextView) holder.itemView.findViewById(R.id.holder_users_title)).getText().toString());
        });
    }

    /** Hands the finished PIN screen's result back to the screen that asked for it. */
    private static void returnResult(Activity caller, AuthorizePinActivity pin) {
        // The result is only taken once the PIN screen has finished itself.
        assertTrue(pin.isFinishing());
        // Delivers the PIN screen's result code and data to the caller, with the PIN screen's own
        // intent as the request.
        shadowOf(caller).receiveResult(pin.getIntent(), shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        Screens.settle();
    }

    /** The message of the question shown last (the users screen asks with AppCompat dialogs). */
    private static String dialogMessage() {
        // Returns null while the latest dialog is not an AppCompat AlertDialog, so polling callers
        // simply keep waiting.
        if (!(ShadowDialog.getLatestDialog() instanceof AlertDialog)) {
            return null;
        }
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * Presses the positive button of the latest AppCompat dialog, then settles so whatever it
     * starts has run before the next check.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }
}

/*
 * Checks changing the direct-debit account from the payment-details screen under Robolectric.
 * setUp logs in, opens the profile through the menu's home button, and taps the row titled by
 * entry 3 of user_titles to reach QrActivity. It then waits for the direct-debit row. change()
 * checks the variable symbol and the current account, opens ChangeAccountActivity, types the
 * number once the field is filled, and submits. The accepted case runs SMS authorization against
 * the server kept in setUp, then passes each finished screen's result back in reverse order of
 * opening.
 */
package cz.pelvoro.pillow.jobs.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.account.QrActivity;
import cz.pelvoro.pillow.activities.authorize.AuthorizeActivity;
import cz.pelvoro.pillow.activities.authorize.AuthorizeExecuteActivity;
import cz.pelvoro.pillow.activities.user.ChangeAccountActivity;
import cz.pelvoro.pillow.activities.user.UserActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.fragments.account.QrFragment;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;

import insurer.api.InsurerServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J65: the insurer's payment details and changing the direct-debit account, confirmed by the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class DirectDebitTest {

    /**
     * Kept so authorization can read the code the server sent to the phone.
     */
    private InsurerServer server;
    private QrActivity qr;

    @Before
    public void setUp() {
        server = Session.server();
        MenuActivity menu = Session.loginWithPassword();
        shadowOf(menu).clickMenuItem(android.R.id.home);
        UserActivity user = WalletScreens.started(menu, UserActivity.class).activity;
        RecyclerView rows = user.findViewById(R.id.user_recycler);
        // Picks the profile row whose title is the fourth entry of the user_titles array.
        WalletScreens.tapRow(rows, user.getResources().getStringArray(R.array.user_titles)[3]);
        qr = WalletScreens.started(user, QrActivity.class).activity;
        Screens.fragment(qr, QrFragment.class);
        Screens.waitUntil("direct debit row", () -> Screens.shown(qr, R.id.qr_inkaso_layout));
    }

    private WalletScreens.Started<ChangeAccountActivity> change(String number) {
        // Both tests start from the same account, so the initial values are asserted before
        // anything changes.
        assertEquals("8505120010", Screens.text(qr, R.id.qr_vs));
        assertEquals("123456789/0800", Screens.text(qr, R.id.qr_inkaso));
        Screens.click(qr, R.id.qr_inkaso_arrow);
        WalletScreens.Started<ChangeAccountActivity> change = WalletScreens.started(qr, ChangeAccountActivity.class);
        // Typing waits until the screen has filled the number field itself, so the typed number is
        // not overwritten afterwards.
        Screens.waitUntil("banks", () -> Screens.text(change.activity, R.id.bank_account_number).length() > 0);
        Screens.type(change.activity, R.id.bank_account_number, number);
        Screens.click(change.activity, R.id.change_account_change);
        return change;
    }

    @Test
    public void changeDirectDebitAccount() {
        WalletScreens.Started<ChangeAccountActivity> change = change("1234567899");
        WalletScreens.Started<AuthorizeActivity> auth = WalletScreens.authorize(change.activity, server, WalletScreens.PHONE);
        WalletScreens.Started<AuthorizeExecuteActivity> saved = WalletScreens.started(auth.activity, AuthorizeExecuteActivity.class);
        Screens.waitUntil("saved", () -> Screens.text(saved.activity, R.id.authorize_execute_title).length() > 0);
        Screens.click(saved.activity, R.id.authorize_execute_back);
        // Results go back from the innermost screen outward: saved to authorization, authorization
        // to the change screen, and the change screen to the QR screen.
        WalletScreens.answer(auth.activity, saved);
        WalletScreens.answer(change.activity, auth);
        WalletScreens.answer(qr, change);
        // The new number is shown with the bank code /0800 of the previous account.
        assertEquals("1234567899/0800", Screens.text(qr, R.id.qr_inkaso));
    }

    /** An account number failing the mod-11 check is refused on the screen; nothing is authorized. */
    @Test
    public void wrongAccountNumberRefused() {
        WalletScreens.Started<ChangeAccountActivity> change = change("1234567890");
        assertEquals(qr.getString(R.string.error_account_number), Screens.text(change.activity, R.id.bank_account_error));
        // No screen is started from the change screen, so authorization never begins.
        assertNull(WalletScreens.next(change.activity));
    }
}

package cz.pelvoro.pillow.jobs.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.account.PayActivity;
import cz.pelvoro.pillow.activities.authorize.AuthorizeActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.fragments.account.AccountFragment;
import cz.pelvoro.pillow.fragments.account.ChooseAccountFragment;
import cz.pelvoro.pillow.fragments.account.QrFragment;
import cz.pelvoro.pillow.fragments.account.SendMoneyFragment;
import cz.pelvoro.pillow.fragments.policy.PoliciesFragment;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;

import insurer.api.InsurerServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J63, J64: paying a premium from the wallet and sending money from it, each confirmed by a one-time code. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private InsurerServer server;
    private MenuActivity menu;

    @Before
    public void setUp() {
        server = Session.server();
        menu = Session.loginWithPassword();
    }

    /** Opens the wallet and taps its header button ("send to account" while the balance is positive). */
    private SendMoneyFragment sendMoney() {
        Screens.click(menu, R.id.menu_wallet);
        RecyclerView rows = Screens.fragment(menu, AccountFragment.class).getView().findViewById(R.id.account_recycler);
        WalletScreens.tapRow(rows, menu.getString(R.string.send_to_account));
        SendMoneyFragment send = Screens.fragment(menu, SendMoneyFragment.class);
        Screens.waitUntil("last account", () -> Screens.text(menu, R.id.send_money_account_number).length() > 0);
        return send;
    }

    private String balance() {
        Screens.click(menu, R.id.menu_wallet);
        RecyclerView rows = Screens.fragment(menu, AccountFragment.class).getView().findViewById(R.id.account_recycler);
        Screens.waitUntil("balance", () -> WalletScreens.find(rows, R.id.account_header_text) != null
                && WalletScreens.find(rows, R.id.account_header_text).getText().length() > 0);
        return WalletScreens.text(WalletScreens.find(rows, R.id.account_header_text));
    }

    /**
     * J64, J59, J62: the last account and the whole balance come pre-filled; the balance given to a charity chosen
     * instead, confirmed by the SMS code, leaves 0; the history shows a gift to that charity, and the header now
     * offers recharging by a QR code without an amount.
     */
    @Test
    public void giftToCharity() {
        sendMoney();
        assertEquals("987654321/0100", Screens.text(menu, R.id.send_money_account_number));
        Screens.click(menu, R.id.send_money_account_layout);
        RecyclerView accounts = Screens.fragment(menu, ChooseAccountFragment.class).getView()
                .findViewById(R.id.choose_account_recycler);
        // the charity's row is listed by name first; its account subtitle follows from a second call
        Screens.waitUntil("charity's account", () -> WalletScreens.row(accounts, "Útulek Tlapka") != null
                && WalletScreens.text(WalletScreens.row(accounts, "Útulek Tlapka")
                .findViewById(R.id.choose_account_subtitle)).length() > 0);
        WalletScreens.row(accounts, "Útulek Tlapka").findViewById(R.id.choose_account_radio).performClick();
        WalletScreens.tapRow(accounts, menu.getString(R.string.use));
        Screens.fragment(menu, SendMoneyFragment.class);
        assertEquals("2223334445/2010", Screens.text(menu, R.id.send_money_account_number));
        assertEquals("2450.00", Screens.text(menu, R.id.send_money_amount));
        Screens.click(menu, R.id.send_money_send);

        WalletScreens.answer(menu, WalletScreens.authorize(menu, server, WalletScreens.PHONE));
        WalletScreens.Started<PayActivity> paid = WalletScreens.started(menu, PayActivity.class);
        Screens.waitUntil("sent", () -> Screens.text(paid.activity, R.id.paid_title)
                .equals(menu.getString(R.string.sent)));
        // rebuilt (a rotation), the outcome stays and the transfer is not sent again
        PayActivity turned = Screens.recreated(paid.activity);
        Screens.waitForAnswers("a transfer sent again");
        assertEquals(menu.getString(R.string.sent), Screens.text(turned, R.id.paid_title));
        WalletScreens.closePaid(menu, paid);
        assertEquals("0.00 Kč", balance());
        Screens.click(menu, R.id.account_history);
        RecyclerView rows = Screens.fragment(menu, AccountFragment.class).getView().findViewById(R.id.account_recycler);
        Screens.waitUntil("gift", () -> WalletScreens.row(rows, menu.getString(R.string.gift)) != null);
        assertEquals(1, WalletScreens.count(rows, "Útulek Tlapka"));

        WalletScreens.tapRow(rows, menu.getString(R.string.recharge_money));
        Screens.fragment(menu, QrFragment.class);
        assertEquals("8505120010", Screens.text(menu, R.id.qr_vs));
        assertFalse(Screens.shown(menu, R.id.qr_amount_layout));
    }

    /** J64 rule: "another account" chosen with no number typed is refused, not handed on. */
    @Test
    public void otherAccountMustBeFilled() {
        sendMoney();
        Screens.click(menu, R.id.send_money_account_layout);
        RecyclerView accounts = Screens.fragment(menu, ChooseAccountFragment.class).getView()
                .findViewById(R.id.choose_account_recycler);
        Screens.waitUntil("other account", () -> WalletScreens.find(accounts, R.id.bank_account_radio) != null);
        WalletScreens.find(accounts, R.id.bank_account_radio).performClick();
        Screens.settle();
        WalletScreens.tapRow(accounts, menu.getString(R.string.use));
        assertEquals(menu.getString(R.string.error_account_length), WalletScreens.dialogMessage());
    }

    /**
     * J64 rules: an amount that is no number is refused; one above the balance is cut to the balance; a wrong
     * SMS code is refused by the server and the screen says so.
     */
    @Test
    public void sendMoneyChecksAmount() {
        sendMoney();
        Screens.type(menu, R.id.send_money_amount, "12a");
        Screens.click(menu, R.id.send_money_send);
        assertEquals(menu.getString(R.string.error_amount_format), WalletScreens.dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        Screens.type(menu, R.id.send_money_amount, "9000");
        Screens.click(menu, R.id.send_money_send);
        WalletScreens.Started<AuthorizeActivity> auth = WalletScreens.started(menu, AuthorizeActivity.class);
        String values = WalletScreens.text(auth.activity.findViewById(R.id.authorize_values_text));
        assertTrue(values, values.contains("2,450.00 Kč"));

        Screens.waitUntil("SMS code", () -> server.lastCode(WalletScreens.PHONE) != null);
        String code = server.lastCode(WalletScreens.PHONE);
        WalletScreens.enterCode(auth.activity, true, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        Screens.waitUntil("wrong code", () -> Screens.dialogMessage() != null);
        assertEquals(menu.getString(R.string.error_invalid_code_2), Screens.dialogMessage());
        assertFalse(auth.activity.isFinishing());
    }

    /** J63: the offer's first premium paid from the wallet, confirmed by the e-mail code. */
    @Test
    public void payFirstPremiumFromWallet() {
        Screens.click(menu, R.id.menu_policies);
        PoliciesFragment policies = Screens.fragment(menu, PoliciesFragment.class);
        RecyclerView rows = policies.getView().findViewById(R.id.policies_recycler);
        Screens.waitUntil("policies", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        Screens.click(menu, R.id.policies_offers);
        WalletScreens.tapRow(rows, menu.getString(R.string.pay));
        Screens.waitUntil("wallet option", () -> Screens.shown(menu, R.id.debt_wallet));
        Screens.click(menu, R.id.debt_wallet);

        WalletScreens.Started<AuthorizeActivity> auth = WalletScreens.authorize(menu, server, WalletScreens.EMAIL);
        WalletScreens.answer(menu, auth);
        WalletScreens.Started<PayActivity> paid = WalletScreens.started(menu, PayActivity.class);
        Screens.waitUntil("paid", () -> Screens.text(paid.activity, R.id.paid_title)
                .equals(menu.getString(R.string.paid)));
        WalletScreens.closePaid(menu, paid);
        assertEquals("950.00 Kč", balance());
    }
}

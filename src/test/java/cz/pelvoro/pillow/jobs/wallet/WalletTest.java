package cz.pelvoro.pillow.jobs.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.PictureDrawable;
import android.widget.ImageView;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.fragments.account.AccountFragment;
import cz.pelvoro.pillow.fragments.account.AccountSearchFragment;
import cz.pelvoro.pillow.fragments.account.PaymentFragment;
import cz.pelvoro.pillow.fragments.account.PaymentsFragment;
import cz.pelvoro.pillow.fragments.account.QrFragment;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J58–J62: the wallet tab, its history and search, a policy's payments and paying them by QR code. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private MenuActivity menu;

    @Before
    public void setUp() {
        Session.server();
        menu = Session.loginWithPassword();
        // Every test therefore starts with AccountFragment being shown.
        Screens.click(menu, R.id.menu_wallet);
    }

    private RecyclerView list(Fragment fragment, int id) {
        // getView() is null until the fragment's view exists, so callers pass a fragment that
        // Screens.fragment has already seen visible.
        return fragment.getView().findViewById(id);
    }

    /** J58, J61, J62: balance, a policy's debt and its payment details with the QR code, shared. */
    @Test
    public void balanceAndDebtPaidByQrCode() {
        AccountFragment wallet = Screens.fragment(menu, AccountFragment.class);
        RecyclerView rows = list(wallet, R.id.account_recycler);
        // The header view can exist before the balance arrives, so the wait also needs non-empty
        // text; otherwise the assertion below could read an empty header.
        Screens.waitUntil("balance", () -> WalletScreens.find(rows, R.id.account_header_text) != null
                && WalletScreens.find(rows, R.id.account_header_text).getText().length() > 0);
        // WalletScreens.text turns no-break spaces into plain ones, so the expected amount is
        // written with an ordinary space.
        assertEquals("2,450.00 Kč", WalletScreens.text(WalletScreens.find(rows, R.id.account_header_text)));
        assertEquals(menu.getString(R.string.send_to_account),
                WalletScreens.find(rows, R.id.account_header_button).getText().toString());

        WalletScreens.tapRow(rows, "Služební Fabia");
        PaymentsFragment payments = Screens.fragment(menu, PaymentsFragment.class);
        // The debt row is matched by its label read from resources, and only by its start, since
        // row uses startsWith.
        WalletScreens.tapRow(list(payments, R.id.payments_recycler), menu.getString(R.string.pay_the_debt));

        QrFragment qr = Screens.fragment(menu, QrFragment.class);
        assertEquals("3,600.00 Kč", WalletScreens.text(menu.findViewById(R.id.qr_amount)));
        assertEquals("8505120010", Screens.text(menu, R.id.qr_vs));
        ImageView code = qr.getView().findViewById(R.id.qr_image);
        // The QR drawable arrives after the fragment is shown, so the test waits for it before
        // tapping save.
        Screens.waitUntil("QR code", () -> code.getDrawable() != null);
        Screens.click(menu, R.id.qr_save);
        // WalletScreens.next skips permission requests, so a permission request started before the
        // share is not mistaken for it.
        Intent share = WalletScreens.next(menu);
        assertNotNull("share sheet", share);
        // The share may come wrapped in a chooser, whose EXTRA_INTENT holds the ACTION_SEND;
        // otherwise the started intent is the send itself.
        Intent sent = Intent.ACTION_CHOOSER.equals(share.getAction())
                ? share.getParcelableExtra(Intent.EXTRA_INTENT) : share;
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** J59: the history with a bank's SVG icon on an incoming payment, and a premium's detail. */
    @Test
    public void historyShowsBankIconAndPaymentDetail() {
        AccountFragment wallet = Screens.fragment(menu, AccountFragment.class);
        RecyclerView rows = list(wallet, R.id.account_recycler);
        // The present page's rows must load before switching to history.
        Screens.waitUntil("present page", () -> WalletScreens.row(rows, "Služební Fabia") != null);
        Screens.click(menu, R.id.account_history);
        String received = menu.getString(R.string.recieved_payment);
        // The received-payment row can show before its icon loads, so the wait lasts until the
        // icon is a PictureDrawable, which the SVG decoder yields.
        Screens.waitUntil("bank icon", () -> WalletScreens.row(rows, received) != null
                && ((ImageView) WalletScreens.row(rows, received).findViewById(R.id.change_icon)).getDrawable()
                instanceof PictureDrawable);

        WalletScreens.tapRow(rows, "Moje Octavia");
        PaymentFragment detail = Screens.fragment(menu, PaymentFragment.class);
        RecyclerView detailRows = list(detail, R.id.payment_recycler);
        // Both texts are matched as prefixes of a shown row's text.
        Screens.waitUntil("detail", () -> WalletScreens.row(detailRows, "1000000101") != null);
        assertNotNull(WalletScreens.row(detailRows, "1,745.00"));
        WalletScreens.tapRow(detailRows, menu.getString(R.string.show));
        Screens.fragment(menu, PaymentsFragment.class);
    }

    /** J60: the history searched for incoming payments from a bank account, then for outgoing ones to policies. */
    @Test
    public void searchFiltersIncomingFromAccount() {
        AccountFragment wallet = Screens.fragment(menu, AccountFragment.class);
        Screens.waitUntil("present page", () -> WalletScreens.row(list(wallet, R.id.account_recycler), "Služební") != null);
        Screens.click(menu, R.id.account_history);
        shadowOf(menu).clickMenuItem(R.id.menu_account_search);
        AccountSearchFragment search = Screens.fragment(menu, AccountSearchFragment.class);
        RecyclerView found = list(search, R.id.account_search_recycler);
        Screens.click(menu, R.id.account_search_incoming);
        // Adapter item counts are compared, not laid-out rows: 5 incoming, 3 with wheel value 1, 2
        // outgoing, 1 with wheel value 2.
        Screens.waitUntil("incoming", () -> found.getAdapter().getItemCount() == 5);

        Screens.click(menu, R.id.account_search_incoming_what);
        ((NumberPicker) menu.findViewById(R.id.account_search_wheel)).setValue(1);
        Screens.click(menu, R.id.account_search_wheel_search);
        Screens.waitUntil("from account", () -> found.getAdapter().getItemCount() == 3);
        // count looks only at shown rows that start with the received-payment label, so all 3
        // filtered rows must carry it.
        assertEquals(3, WalletScreens.count(found, menu.getString(R.string.recieved_payment)));

        Screens.click(menu, R.id.account_search_outgoing);
        Screens.waitUntil("outgoing", () -> found.getAdapter().getItemCount() == 2);
        Screens.click(menu, R.id.account_search_outgoing_what);
        ((NumberPicker) menu.findViewById(R.id.account_search_wheel)).setValue(2);
        Screens.click(menu, R.id.account_search_wheel_search);
        Screens.waitUntil("to policies", () -> found.getAdapter().getItemCount() == 1);
        assertNotNull(WalletScreens.row(found, "Moje Octavia"));
    }
}

package cz.pelvoro.pillow.jobs.policies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.documents.DocumentActivity;
import cz.pelvoro.pillow.activities.policy.SendCardActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.fragments.policy.CarAndCardFragment;
import cz.pelvoro.pillow.fragments.policy.PersonFragment;
import cz.pelvoro.pillow.fragments.policy.PolicyAPFragment;
import cz.pelvoro.pillow.fragments.policy.PolicyPM1Fragment;
import cz.pelvoro.pillow.fragments.policy.PolicyRP1Fragment;
import cz.pelvoro.pillow.fragments.policy.PropertyFragment;
import cz.pelvoro.pillow.fragments.policy.RiskAPFragment;
import cz.pelvoro.pillow.fragments.policy.RiskPM1Fragment;
import cz.pelvoro.pillow.fragments.policy.RiskRP1Fragment;
import cz.pelvoro.pillow.fragments.policy.SkiFragment;
import cz.pelvoro.pillow.fragments.policy.WherePropertyFragment;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J32–J37, J39, J40: risks, pillows and their terms, the insured person, the property and where it is, the ski
 * certificate, the car and its green card.
 */
@RunWith(RobolectricTestRunner.class)
public class PolicyPartsTest {

    private MenuActivity menu;

    @Before
    public void setUp() {
        Session.server();
        menu = Session.loginWithPassword();
    }

    /** J32: an AP risk icon opens the risk; its terms row opens the terms document. */
    @Test
    public void apRiskAndTerms() {
        PolicyAPFragment ap = PolicyScreens.openPolicy(menu, "Moje Octavia", PolicyAPFragment.class);
        RiskAPFragment risk = PolicyScreens.openRow(menu, ap, R.id.policy_recycler, "Povinné ručení", RiskAPFragment.class);
        assertDocument(risk, R.id.risk_recycler, "Terms and conditions", "Vseobecne pojistne podminky pojisteni vozidel");
    }

    /** J33: an RP1 risk group shows its terms and, for permanent injury, the price tables. */
    @Test
    public void rp1RisksTermsAndPriceTables() {
        PolicyRP1Fragment rp = PolicyScreens.openPolicy(menu, "Úrazové", PolicyRP1Fragment.class);
        RiskRP1Fragment risk = PolicyScreens.openRow(menu, rp, R.id.policy_recycler, "Trvalé následky", RiskRP1Fragment.class);
        assertDocument(risk, R.id.risk_recycler, "Terms and conditions", "Pojistne podminky urazoveho pojisteni");
        assertDocument(risk, R.id.risk_recycler, "Price tables", "Ocenovaci tabulky trvalych nasledku");
    }

    /** J35: the insured person shows the client's name, and the sports row opens the sports table. */
    @Test
    public void rp1InsuredPersonAndSports() {
        PolicyRP1Fragment rp = PolicyScreens.openPolicy(menu, "Úrazové", PolicyRP1Fragment.class);
        PersonFragment person = PolicyScreens.openRow(menu, rp, R.id.policy_recycler, "Insured person", PersonFragment.class);
        RecyclerView list = person.getView().findViewById(R.id.person_recycler);
        Screens.waitUntil("person", () -> PolicyScreens.showsRow(list, "Novák"));
        assertDocument(person, R.id.person_recycler, "Sports", "Tabulka sportu");
    }

    /** J34: a PM1 pillow shows its terms. */
    @Test
    public void pm1PillowAndTerms() {
        PolicyPM1Fragment pm = PolicyScreens.openPolicy(menu, "Byt Praha", PolicyPM1Fragment.class);
        RiskPM1Fragment pillow = PolicyScreens.openRow(menu, pm, R.id.policy_recycler, "Elektro škody", RiskPM1Fragment.class);
        assertDocument(pillow, R.id.risk_recycler, "Terms and conditions", "Pojistne podminky pojisteni majetku");
    }

    /** J36: the insured property and where it is. */
    @Test
    public void pm1PropertyAndWhereItIs() {
        PolicyPM1Fragment pm = PolicyScreens.openPolicy(menu, "Byt Praha", PolicyPM1Fragment.class);
        PropertyFragment property = PolicyScreens.openRow(menu, pm, R.id.policy_recycler, "Property", PropertyFragment.class);
        RecyclerView list = property.getView().findViewById(R.id.property_recycler);
        Screens.waitUntil("property", () -> PolicyScreens.showsRow(list, "Where is the property"));
        PolicyScreens.clickRow(list, "Where is the property");
        Screens.fragment(menu, WherePropertyFragment.class);
        assertEquals("Byt Praha", Screens.text(menu, R.id.where_property_name));
        assertTrue(Screens.text(menu, R.id.where_property_address).contains("Praha"));
    }

    /**
     * J37: the ski certificate in a chosen language, offered as a PDF; the app's own screens stay in the app's
     * language.
     */
    @Test
    public void pm1SkiCertificate() {
        PolicyPM1Fragment pm = PolicyScreens.openPolicy(menu, "Byt Praha", PolicyPM1Fragment.class);
        SkiFragment ski = PolicyScreens.openRow(menu, pm, R.id.policy_recycler, "Ski certificate", SkiFragment.class);
        RecyclerView list = ski.getView().findViewById(R.id.ski_recycler);
        Locale app = menu.getResources().getConfiguration().getLocales().get(0);
        chooseLanguage(list, 4);
        assertTrue(PolicyScreens.texts(list), PolicyScreens.showsRow(list, "German")
                && PolicyScreens.showsRow(list, "Versicherer") && PolicyScreens.showsRow(list, "Unbefristet")
                && PolicyScreens.showsRow(list, "Gültig an den oben genannten Tagen"));
        assertEquals(app, menu.getResources().getConfiguration().getLocales().get(0));
        assertEquals("Ski certificate", menu.getString(R.string.ski_certificate));
        chooseLanguage(list, 1);
        assertTrue(PolicyScreens.texts(list), PolicyScreens.showsRow(list, "Slovak")
                && PolicyScreens.showsRow(list, "Poisťovateľ") && PolicyScreens.showsRow(list, "Neobmedzene"));
        assertDocument(ski, R.id.ski_recycler, "Stiahnuť PDF", "Certifikat pojisteni odpovednosti");
        chooseLanguage(list, 2);
        assertTrue(PolicyScreens.texts(list), PolicyScreens.showsRow(list, "Insurer") && PolicyScreens.showsRow(list, "Unlimited"));

        chooseLanguage(list, 4);
        menu.onBackPressed();
        Screens.settle();
        PropertyFragment property = PolicyScreens.openRow(menu, pm, R.id.policy_recycler, "Property", PropertyFragment.class);
        RecyclerView rows = property.getView().findViewById(R.id.property_recycler);
        Screens.waitUntil("property", () -> PolicyScreens.showsRow(rows, "Where is the property"));
    }

    /** Picks the certificate language at the position of the languages wheel. */
    private void chooseLanguage(RecyclerView list, int position) {
        PolicyScreens.clickRow(list, "Language");
        NumberPicker wheel = menu.findViewById(R.id.wheel_wheel);
        wheel.setValue(position);
        Screens.click(menu, R.id.wheel_complete);
    }

    /** J39 and J40: car data and green card: in the phone, printed, and asked for by post once. */
    @Test
    public void carDataAndGreenCard() {
        PolicyAPFragment ap = PolicyScreens.openPolicy(menu, "Moje Octavia", PolicyAPFragment.class);
        CarAndCardFragment car = PolicyScreens.openRow(menu, ap, R.id.policy_recycler, "Car and green card", CarAndCardFragment.class);
        RecyclerView list = car.getView().findViewById(R.id.carandcard_recycler);
        Screens.waitUntil("plate", () -> PolicyScreens.showsRow(list, "1AB2345"));
        assertDocument(car, R.id.carandcard_recycler, "Green card in the phone", "elektronicka zelena karta");
        // The newest green card is opened from the server by its path.
        assertEquals("portal/myPolicies/101/documents/9102/files/1",
                openDocument(car, R.id.carandcard_recycler, "Print the green card").getStringExtra("document_file_url"));

        shadowOf(menu).clearNextStartedActivities();
        PolicyScreens.clickRow(list, "Send the green card");
        SendCardActivity send = Screens.next(menu, SendCardActivity.class);
        Screens.waitUntil("offer to send", () -> Screens.text(send, R.id.send_card_address).contains("Praha")
                && send.getString(R.string.send_card_text).equals(Screens.text(send, R.id.send_card_label)));
        Screens.click(send, R.id.send_card_send);
        Screens.waitUntil("sent", send::isFinishing);

        // Asked once: the screen now says it was sent and offers no second request.
        SendCardActivity again = Robolectric.buildActivity(SendCardActivity.class, send.getIntent()).setup().get();
        Screens.waitUntil("already sent", () -> again.getString(R.string.send_card_text_sent).equals(Screens.text(again, R.id.send_card_label)));
        assertFalse(Screens.shown(again, R.id.send_card_send));
    }

    /** J40: a policy the green card cannot be sent for: the server's 404 is shown as the card error. */
    @Test
    public void greenCardRefusedForEndedPolicy() {
        SendCardActivity send = Robolectric.buildActivity(SendCardActivity.class,
                SendCardActivity.newIntent(menu, "1000000106")).setup().get();
        Screens.waitUntil("offer to send", () -> send.getString(R.string.send_card_text).equals(Screens.text(send, R.id.send_card_label)));
        Screens.click(send, R.id.send_card_send);
        Screens.waitUntil("error", () -> send.getString(R.string.error_card).equals(Screens.dialogMessage()));
        assertFalse(send.isFinishing());
    }

    /** Taps the row and checks that the document it opens holds the text. */
    private void assertDocument(Fragment fragment, int listId, String row, String text) {
        String path = openDocument(fragment, listId, row).getStringExtra("document_file_url");
        try {
            String content = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.ISO_8859_1);
            assertTrue(row + ": " + content, content.contains(text));
        } catch (IOException e) {
            throw new AssertionError(row + ": " + path, e);
        }
    }

    /** Taps the row and returns the document screen it starts. */
    private Intent openDocument(Fragment fragment, int listId, String row) {
        RecyclerView list = fragment.getView().findViewById(listId);
        Screens.waitUntil(row, () -> PolicyScreens.showsRow(list, row));
        shadowOf(menu).clearNextStartedActivities();
        PolicyScreens.clickRow(list, row);
        Intent[] started = new Intent[1];
        Screens.waitUntil("document " + row, () -> (started[0] = shadowOf(menu).getNextStartedActivity()) != null);
        assertEquals(DocumentActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }
}

package cz.pelvoro.pillow.jobs.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.barteksc.pdfviewer.PDFView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.assistance.SendLocationActivity;
import cz.pelvoro.pillow.activities.car.AboutActivity;
import cz.pelvoro.pillow.activities.car.CallActivity;
import cz.pelvoro.pillow.activities.car.CrashInfoActivity;
import cz.pelvoro.pillow.activities.car.GreenActivity;
import cz.pelvoro.pillow.activities.car.HelpActivity;
import cz.pelvoro.pillow.activities.car.PdfActivity;
import cz.pelvoro.pillow.activities.documents.DocumentActivity;
import cz.pelvoro.pillow.activities.login.LoginActivity;
import cz.pelvoro.pillow.models.docs.OfflineDoc;
import cz.pelvoro.pillow.models.users.User;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;
import cz.pelvoro.pillow.utils.Prefs;

import device.ShadowFusedLocationClient;
import device.ShadowPdfiumCore;
import device.ShadowSettingsClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * J48–J53: offline documents and the help hub from the start screen: what to do after an accident, hotlines,
 * position by SMS, about.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFusedLocationClient.class, ShadowSettingsClient.class, ShadowPdfiumCore.class})
public class HelpTest {

    @Before
    public void setUp() {
        Session.server();
        Device.ready();
    }

    private static HelpActivity help() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.click(login, R.id.main_help);
        return Screens.next(login, HelpActivity.class);
    }

    /** The page of the accident guide whose title is the given item of the titles array. */
    private static View page(ViewPager pager, int index) {
        String title = pager.getResources().getStringArray(R.array.crash_titles_cz)[index];
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (title.equals(((TextView) child.findViewById(R.id.crashinfo_title)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("page " + index + " not shown");
    }

    private static void assertCalled(Activity screen, String number) {
        Intent call = Device.started(screen, intent -> Intent.ACTION_CALL.equals(intent.getAction()));
        assertEquals("tel:" + number, call.getDataString());
    }

    /**
     * J49, J50: the hub opens the accident guide; its arrows lead to the accident report (the Czech form) and to the
     * claims line, which is called once the user allows phone calls.
     */
    @Test
    public void accidentGuideOpensFormAndCallsClaimsLine() {
        HelpActivity help = help();
        Screens.click(help, R.id.help_slovakia);
        assertFalse(Screens.shown(help, R.id.help_assistance_send));
        Screens.click(help, R.id.help_czechia);
        assertTrue(Screens.shown(help, R.id.help_assistance_send));
        Screens.click(help, R.id.help_crashinfo);
        CrashInfoActivity guide = Screens.next(help, CrashInfoActivity.class);
        ViewPager pager = guide.findViewById(R.id.crashinfo_pager);
        for (int i = 0; i < 4; i++) {
            int next = i + 1;
            page(pager, i).findViewById(R.id.crashinfo_next).performClick();
            Screens.waitUntil("page " + next, () -> pager.getCurrentItem() == next);
        }
        assertEquals(4, pager.getCurrentItem());
        page(pager, 4).findViewById(R.id.crashinfo_button).performClick();
        Intent form = Device.started(guide, Device.screen(PdfActivity.class));
        assertFalse(form.getBooleanExtra("sk_version", true));
        PDFView viewer = Robolectric.buildActivity(PdfActivity.class, form).setup().get().findViewById(R.id.pdfv);
        Screens.waitUntil("form's pages", () -> viewer.getPageCount() > 0);
        assertEquals(1, viewer.getPageCount());

        pager.setCurrentItem(6);
        Screens.waitUntil("page 6", () -> pager.getCurrentItem() == 6);
        page(pager, 6).findViewById(R.id.crashinfo_call).performClick();
        Device.press(DialogInterface.BUTTON_POSITIVE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        guide.onRequestPermissionsResult(100, new String[]{Manifest.permission.CALL_PHONE}, new int[]{0});
        assertCalled(guide, "+420800100500");
    }

    /** J51, J53: a hotline from the hub's list is called; "about" shows the app's version. */
    @Test
    public void hotlineIsCalledAndAboutShowsVersion() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        HelpActivity help = help();
        Screens.click(help, R.id.help_call);
        CallActivity calls = Screens.next(help, CallActivity.class);
        RecyclerView list = calls.findViewById(R.id.call_recycler);
        View row = Device.row(list, 2);
        String number = ((TextView) row.findViewById(R.id.holder_call_title)).getText().toString();
        row.performClick();
        Device.press(DialogInterface.BUTTON_POSITIVE);
        assertCalled(calls, "+420800100500");

        Screens.click(help, R.id.help_about);
        AboutActivity about = Screens.next(help, AboutActivity.class);
        assertTrue(Screens.text(about, R.id.about_message3).contains("3.4.2"));
    }

    /** J52: the position is found and handed to the SMS app for the assistance number, in the agreed format. */
    @Test
    public void positionIsSentBySms() {
        HelpActivity help = help();
        Screens.click(help, R.id.help_assistance_send);
        SendLocationActivity send = Screens.next(help, SendLocationActivity.class);
        Device.fix(50.0875, 14.4213);
        assertTrue(Screens.shown(send, R.id.send_location_send));
        assertTrue(Screens.text(send, R.id.send_location_send_text).contains("14"));
        Screens.click(send, R.id.send_location_send);
        Intent sms = Device.started(send, intent -> Intent.ACTION_SENDTO.equals(intent.getAction()));
        assertEquals("smsto:" + send.getString(R.string.assistance_sms_number_cz), sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.startsWith("PILLOW.1;50.087500,14.421300;5.0;;;;;;;;;"));
        assertTrue(body, body.endsWith(";POL;"));
    }

    /** J52: with location off the app asks to turn it on; when the user refuses, it says location is needed. */
    @Test
    public void positionNeedsLocationOn() {
        Device.gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Device.gps().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        HelpActivity help = help();
        Screens.click(help, R.id.help_assistance_send);
        SendLocationActivity send = Screens.next(help, SendLocationActivity.class);
        ShadowActivity.IntentForResult settings;
        do {
            settings = shadowOf(send).getNextStartedActivityForResult();
        } while (settings != null && settings.requestCode != 1000);
        assertNotNull("location settings asked", settings);
        shadowOf(send).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(send.getString(R.string.error_gps), Device.message());
    }

    /**
     * Opens the offline documents from the start screen of a device that holds the seeded user and a green card, as
     * J85 leaves it (stored once the start screen's own sync has run, so no download is still under way).
     */
    private static GreenActivity green() {
        Context context = Session.addedDevice();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        User user = new User();
        user.setLogin(Session.LOGIN);
        user.setCode("K0010");
        user.setToken(Session.DEVICE_TOKEN);
        user.save();
        File file = new File(context.getFilesDir(), "green_card.pdf");
        try {
            Files.write(file.toPath(), "%PDF-1.4".getBytes());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        OfflineDoc card = new OfflineDoc();
        card.setDocDefId("ZK");
        card.setPolicyId("1000000101");
        card.setUserLogin(Session.LOGIN);
        card.setUserCode("K0010");
        card.setUserDescription("Jan Novák");
        card.setDocContent(file.getAbsolutePath());
        card.save();
        Screens.click(login, R.id.main_green);
        return Screens.next(login, GreenActivity.class);
    }

    /** The card row shows once unlocked, and tapping it opens the stored file. */
    private static void assertCardOpens(GreenActivity green) {
        RecyclerView list = green.findViewById(R.id.green_recycler);
        Screens.waitUntil("documents", () -> Screens.shown(green, R.id.green_recycler));
        Device.row(list, 1).performClick();
        assertNotNull(Device.started(green, Device.screen(DocumentActivity.class)));
    }

    /** J48: a wrong PIN tells how many tries are left; the right one opens the green card. */
    @Test
    public void offlineCardOpensWithPin() {
        Prefs.setPinCounter(RuntimeEnvironment.getApplication(), 8);
        GreenActivity green = green();
        Screens.type(green, R.id.green_pin, "0000");
        assertEquals(green.getString(R.string.error_pin) + " 1", Device.message());
        Device.press(DialogInterface.BUTTON_NEUTRAL);
        Screens.type(green, R.id.green_pin, Session.PIN);
        assertCardOpens(green);
        assertEquals(0, Prefs.getPinCounter(green));
    }

    /**
     * J48: the tenth wrong PIN wipes the stored PIN; the password is then checked online, a wrong one refused and
     * the right one opens the card.
     */
    @Test
    public void tenthWrongPinLeavesPassword() {
        Prefs.setPinCounter(RuntimeEnvironment.getApplication(), 9);
        GreenActivity green = green();
        Screens.type(green, R.id.green_pin, "0000");
        assertEquals("", Prefs.getPin(green));
        assertEquals(green.getString(R.string.error_pin_title), Screens.text(green, R.id.green_pin_title));
        Screens.click(green, R.id.green_method_password);
        Screens.type(green, R.id.green_password, "Wrong1234");
        Screens.click(green, R.id.green_password_continue);
        Screens.waitUntil("refusal", () -> green.getString(R.string.error_password).equals(Device.message()));
        Device.press(DialogInterface.BUTTON_POSITIVE);
        Screens.type(green, R.id.green_password, Session.PASSWORD);
        Screens.click(green, R.id.green_password_continue);
        assertCardOpens(green);
    }

    /** J48: with fingerprint login on, the prompt opens by itself and a recognised finger opens the card. */
    @Test
    public void offlineCardOpensWithBiometrics() {
        Prefs.setTouchLogin(RuntimeEnvironment.getApplication(), true);
        GreenActivity green = green();
        Screens.waitUntil("prompt", () -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertCardOpens(green);
    }
}

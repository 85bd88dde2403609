package cz.pelvoro.pillow.jobs.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.assistance.SendLocationActivity;
import cz.pelvoro.pillow.activities.car.AboutActivity;
import cz.pelvoro.pillow.activities.car.CallActivity;
import cz.pelvoro.pillow.activities.car.CrashInfoActivity;
import cz.pelvoro.pillow.activities.car.HelpActivity;
import cz.pelvoro.pillow.activities.car.PdfActivity;
import cz.pelvoro.pillow.activities.login.LoginActivity;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;

import device.ShadowFusedLocationClient;
import device.ShadowSettingsClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J49–J53: the help hub from the start screen, what to do after an accident, hotlines, position by SMS, about. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFusedLocationClient.class, ShadowSettingsClient.class})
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
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
    }

    /**
     * J49, J50: the hub opens the accident guide; its arrows lead to the accident report (the Czech form) and to the
     * claims line, which is called once the user allows phone calls.
     */
    @Test
    public void accidentGuideOpensFormAndCallsClaimsLine() {
        HelpActivity help = help();
        assertTrue(Screens.shown(help, R.id.help_assistance_send));
        Screens.click(help, R.id.help_crashinfo);
        CrashInfoActivity guide = Screens.next(help, CrashInfoActivity.class);
        ViewPager pager = guide.findViewById(R.id.crashinfo_pager);
        for (int i = 0; i < 4; i++) {
            page(pager, i).findViewById(R.id.crashinfo_next).performClick();
            Screens.settle(50);
        }
        assertEquals(4, pager.getCurrentItem());
        page(pager, 4).findViewById(R.id.crashinfo_button).performClick();
        Intent form = shadowOf(guide).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), form.getComponent().getClassName());
        assertFalse(form.getBooleanExtra("sk_version", true));
        Robolectric.buildActivity(PdfActivity.class, form).setup();

        pager.setCurrentItem(6);
        Screens.settle(50);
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
        Intent sms = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + send.getString(R.string.assistance_sms_number_cz), sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.startsWith("PILLOW.1;50.087500,14.421300;5.0;;;;;;;;;"));
        assertTrue(body, body.endsWith(";POL;"));
    }
}

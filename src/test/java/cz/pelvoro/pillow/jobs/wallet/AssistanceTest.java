/*
 * Covers the assistance section of the menu under Robolectric, with the fused-location and
 * settings-client shadows listed in @Config. setUp logs in, opens the assistance list, and keeps
 * its RecyclerView in rows for every test. Tests that need the help sheet open it first from the
 * list header. They then follow each started screen through WalletScreens.started and
 * WalletScreens.next. The two online-location tests grant location permissions, open the screen
 * and feed a GPS fix until the send button shows. They then choose a vehicle on the wheel and
 * send, and the DoneActivity message tells which request went out.
 */
package cz.pelvoro.pillow.jobs.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.assistance.AssistancePhoneActivity;
import cz.pelvoro.pillow.activities.assistance.OnlineLocationActivity;
import cz.pelvoro.pillow.activities.assistance.WebActivity;
import cz.pelvoro.pillow.activities.cancel.DoneActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.fragments.assistance.AssistancesFragment;
import cz.pelvoro.pillow.fragments.assistance.CaseFragment;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;

import device.ShadowFusedLocationClient;
import device.ShadowSettingsClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

/** J54–J57: assistance cases and tracking, calling assistance, and sending the position or a call-back request. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFusedLocationClient.class, ShadowSettingsClient.class})
public class AssistanceTest {

    // Kept from setUp. Every test navigates from this menu and reads started intents from it.
    private MenuActivity menu;
    // The assistance list of the fragment shown by setUp. Rows load asynchronously, so tests wait
    // before reading them.
    private RecyclerView rows;

    @Before
    public void setUp() {
        Session.server();
        menu = Session.loginWithPassword();
        Screens.click(menu, R.id.menu_assistances);
        rows = Screens.fragment(menu, AssistancesFragment.class).getView().findViewById(R.id.assistance_recycler);
    }

    /** Opens the help sheet from the list's header button. */
    private void openSheet() {
        WalletScreens.tapRow(rows, menu.getString(R.string.assistance_and_damages));
        // The sheet counts as open once its vehicle-call button is shown.
        Screens.waitUntil("help sheet", () -> Screens.shown(menu, R.id.assistance_vehicle_call));
    }

    /** J54: the running case with its vehicle, tracked on the map page, and its detail. */
    @Test
    public void currentCaseAndTracking() {
        String help = menu.getString(R.string.vehicle_assistance);
        // The running case appears after loading, so the test waits for a row with the
        // vehicle-assistance title.
        Screens.waitUntil("case", () -> WalletScreens.row(rows, help) != null);
        assertEquals("Moje Octavia 1AB2345",
                WalletScreens.text(WalletScreens.row(rows, help).findViewById(R.id.holder_assistance_text3)));
        WalletScreens.tapRow(rows, help);
        // The first intent started after tapRow must be the web screen, with a url extra ending in
        // the tracking path of case 3001.
        Intent map = WalletScreens.next(menu);
        assertEquals(WebActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getStringExtra("url").endsWith("/assistance/tracking/3001"));

        // Clicking the row view itself instead shows the case detail fragment inside the menu.
        WalletScreens.row(rows, help).performClick();
        Screens.fragment(menu, CaseFragment.class);
        Screens.waitUntil("helper's vehicle", () -> Screens.text(menu, R.id.case_vehicle).equals("Servisní vůz, 3AB 1234"));
    }

    /** J55: calling vehicle assistance asks for the phone permission first, then dials the number. */
    @Test
    public void callAssistanceAfterPermission() {
        openSheet();
        Screens.click(menu, R.id.assistance_vehicle_call);
        AlertDialog dialog = Screens.dialog();
        String number = menu.getString(R.string.assistance_phone_number_cz);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the permission request made after the dialog's positive button
        // has happened before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(menu).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);

        // Robolectric does not answer permission requests, so the test grants CALL_PHONE and calls
        // onRequestPermissionsResult itself with the same request code.
        shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        menu.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Only after the grant does the menu start the call intent to the number from the string
        // resource.
        Intent call = WalletScreens.next(menu);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getData().toString());
    }

    /** Grants location, switches GPS on, and feeds a fix to the screen until it shows the coordinates. */
    private void locate(OnlineLocationActivity screen) {
        // Robolectric's location manager shadow of the application's service. Both the location
        // setting and the GPS provider are switched on, so the screen can receive fixes.
        ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        gps.setLocationEnabled(true);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.087451);
        fix.setLongitude(14.420671);
        fix.setAccuracy(12.8f);
        fix.setTime(System.currentTimeMillis());
        // The fix is simulated again on every poll, so it still arrives if the screen starts
        // listening only after some delay. The wait ends when the send button is shown.
        Screens.waitUntil("position", () -> {
            gps.simulateLocation(fix);
            return Screens.shown(screen, R.id.online_location_send);
        });
    }

    private WalletScreens.Started<OnlineLocationActivity> online(int row) {
        // Granting both location permissions before opening means the screen has nothing to ask
        // for.
        shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        openSheet();
        // The online rows of the sheet appear after it opens, so the test waits for the wanted row
        // before clicking it.
        Screens.waitUntil("online rows", () -> Screens.shown(menu, row));
        Screens.click(menu, row);
        WalletScreens.Started<OnlineLocationActivity> screen = WalletScreens.started(menu, OnlineLocationActivity.class);
        locate(screen.activity);
        return screen;
    }

    // Expects the sent request to finish on DoneActivity, started from the given screen.
    private DoneActivity done(OnlineLocationActivity from) {
        return WalletScreens.started(from, DoneActivity.class).activity;
    }

    /** J56: the position is sent for the chosen vehicle; the done screen says so. */
    @Test
    public void sendPositionForVehicle() {
        OnlineLocationActivity screen = online(R.id.assistance_location).activity;
        // The screen shows latitude then longitude, with the six decimals set in locate.
        assertEquals("50.087451, 14.420671", Screens.text(screen, R.id.online_location_coordinators));
        Screens.click(screen, R.id.online_location_vehicle_layout);
        ((NumberPicker) screen.findViewById(R.id.wheel_wheel)).setValue(1);
        Screens.click(screen, R.id.wheel_complete);
        assertEquals("1000000101", Screens.text(screen, R.id.online_location_policy));

        Screens.click(screen, R.id.online_location_send);
        assertEquals(menu.getString(R.string.location_sent), Screens.text(done(screen), R.id.done_message));
    }

    /**
     * J57, J57b: a call-back for another vehicle to another phone; a number the server does not know as a phone is
     * refused.
     */
    @Test
    public void callBackToAnotherPhone() {
        WalletScreens.Started<OnlineLocationActivity> screen = online(R.id.assistance_callback);
        Screens.click(screen.activity, R.id.online_location_phone_layout);
        WalletScreens.Started<AssistancePhoneActivity> phone =
                WalletScreens.started(screen.activity, AssistancePhoneActivity.class);
        // A two-digit number is refused. The wait accepts either kind of dialog, and the phone
        // screen must stay open.
        Screens.type(phone.activity, R.id.change_phone_phone, "12");
        Screens.click(phone.activity, R.id.change_phone_change);
        Screens.waitUntil("refused number", () -> Screens.dialog() != null || WalletScreens.dialogMessage() != null);
        assertTrue(!phone.activity.isFinishing());

        Screens.type(phone.activity, R.id.change_phone_phone, "608111222");
        Screens.click(phone.activity, R.id.change_phone_change);
        // Passes the phone screen's result back to the location screen, which then shows the new
        // number.
        WalletScreens.answer(screen.activity, phone);
        Screens.waitUntil("new phone", () -> Screens.text(screen.activity, R.id.online_location_phone).endsWith("608111222"));

        Screens.click(screen.activity, R.id.online_location_vehicle_layout);
        ((NumberPicker) screen.activity.findViewById(R.id.wheel_wheel)).setValue(0);
        Screens.click(screen.activity, R.id.wheel_complete);
        assertEquals("", Screens.text(screen.activity, R.id.online_location_policy));

        Screens.click(screen.activity, R.id.online_location_send);
        assertEquals(menu.getString(R.string.we_will_call), Screens.text(done(screen.activity), R.id.done_message));
    }
}

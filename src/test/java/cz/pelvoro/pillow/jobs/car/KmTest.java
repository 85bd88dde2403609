package cz.pelvoro.pillow.jobs.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.car.CameraActivity;
import cz.pelvoro.pillow.activities.car.KmActivity;
import cz.pelvoro.pillow.activities.car.KmHistoryActivity;
import cz.pelvoro.pillow.activities.car.KmsActivity;
import cz.pelvoro.pillow.activities.car.SendActivity;
import cz.pelvoro.pillow.activities.login.LoginActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.fragments.car.KmsFragment;
import cz.pelvoro.pillow.fragments.policy.PoliciesFragment;
import cz.pelvoro.pillow.models.car.Km;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;

import device.ShadowFusedLocationClient;
import device.ShadowJpegCamera;
import device.ShadowSettingsClient;

import insurer.api.InsurerServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/** J41–J43: odometer photos from the start screen, their drafts, and a policy's odometer history. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJpegCamera.class, ShadowFusedLocationClient.class, ShadowSettingsClient.class})
public class KmTest {

    @Before
    public void setUp() {
        Session.server();
        Device.ready();
    }

    /** J41: a reading of the seeded car with a photo is sent without logging in and the draft is marked sent. */
    @Test
    public void odometerPhotoIsSent() {
        KmActivity form = newReport().screen;
        fill(form, "46000");
        SendActivity send = Device.open(form, SendActivity.class).screen;
        Screens.waitUntil("sent", () -> Screens.text(send, R.id.send_title).equals(send.getString(R.string.one)));
        List<Km> kms = Km.listAll(Km.class);
        assertEquals(1, kms.size());
        assertTrue(kms.get(0).wasSent());
        assertEquals("1AB2345", kms.get(0).getSpz());
        assertEquals(50.08, kms.get(0).getLatitude(), 0.001);
    }

    /**
     * J42: a form with nothing filled in says what is missing; filled in, it is kept as a draft that the list shows
     * as not sent, opens again with its values, and is deleted by a swipe once confirmed.
     */
    @Test
    public void draftIsKeptReopenedAndDeleted() {
        Device.Opened<KmActivity> opened = newReport();
        KmActivity form = opened.screen;
        Screens.click(form, R.id.holder_send_save);
        String missing = Device.message();
        assertTrue(missing, missing.contains(form.getString(R.string.error_km)) && missing.contains(form.getString(R.string.error_photo_km)));
        Device.press(DialogInterface.BUTTON_NEUTRAL);
        fill(form, "46000", R.id.holder_send_save);
        KmsActivity kms = (KmsActivity) opened.from;
        opened.back();
        RecyclerView list = Screens.fragment(kms, KmsFragment.class).getView().findViewById(R.id.kms_recycler);
        View row = Device.row(list, 1);
        assertEquals(form.getString(R.string.not_sent), ((TextView) row.findViewById(R.id.holder_kms_sent)).getText().toString());
        row.performClick();
        Device.Opened<KmActivity> again = Device.open(kms, KmActivity.class);
        assertEquals("46000", Screens.text(again.screen, R.id.km_km));
        assertEquals("1AB2345", Screens.text(again.screen, R.id.holder_spz_number));
        again.screen.finish();
        again.back();

        Device.swipeLeft(list, 1);
        Device.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Km.count(Km.class));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** J43: a logged-in client opens the odometer reports of a car policy from its issue and sees a reading's detail. */
    @Test
    public void policyOdometerHistoryShowsReading() {
        MenuActivity menu = Session.loginWithPassword();
        Screens.click(menu, R.id.menu_policies);
        RecyclerView policies = Screens.fragment(menu, PoliciesFragment.class).getView().findViewById(R.id.policies_recycler);
        Screens.waitUntil("policies", () -> policies.getAdapter() != null && policies.getAdapter().getItemCount() > 2);
        String button = menu.getString(R.string.button_photo_odo);
        Screens.waitUntil("km issue", () -> Device.find(policies, button) != null);
        Device.tap(Device.find(policies, button));
        RecyclerView list = Screens.fragment(menu, KmsFragment.class).getView().findViewById(R.id.kms_recycler);
        Screens.waitUntil("reading", () -> Device.find(list, "45 210") != null);
        Device.tap(Device.find(list, "45 210"));
        KmHistoryActivity detail = Screens.next(menu, KmHistoryActivity.class);
        assertEquals("45 210 km", Screens.text(detail, R.id.km_history_state));
        Screens.waitUntil("position", () -> Screens.text(detail, R.id.km_history_desc).contains("14.4378, 50.0755"));
    }

    /**
     * J41 rules: a lower reading is confirmed by the user and then sent for a later check; a second report of the
     * same car is refused as already sent; a wrong birth number, an unknown plate and an old photo each get their
     * own answer on the screen.
     */
    @Test
    public void sendAnswersAreShown() {
        SendActivity lower = send(draft("1AB2345", "8505120008", "40000", 0));
        Screens.waitUntil("lower km question", () -> Device.dialog() != null);
        Device.press(DialogInterface.BUTTON_POSITIVE);
        assertTitle(lower, R.string.later);
        assertTitle(send(draft("1AB2345", "8505120008", "47000", 0)), R.string.error_already_km);
        SendActivity wrongRc = send(draft("2BC3456", "8505120009", "47000", 0));
        assertTitle(wrongRc, R.string.error_jejda);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wrongRc).getResultCode());
        SendActivity unknown = send(draft("9ZZ9999", "8505120008", "47000", 0));
        assertTitle(unknown, R.string.error_jejda);
        assertEquals(unknown.getString(R.string.error_not_exists), Screens.text(unknown, R.id.send_desc));
        assertTitle(send(draft("2BC3456", "8505120008", "47000", 10)), R.string.error_old_photos);
        assertEquals(1, Km.count(Km.class, "sent = 1", new String[0]));
    }

    /**
     * J41 clock gate: when the server's time is three minutes behind the phone's, a new form shows the clock error in
     * a dialog that back does not close; its only button closes the form before any photo is taken.
     */
    @Test
    public void clockOffBlocksPhotos() {
        InsurerServer.startShared().setClockOffset(-3 * 60 * 1000);
        KmActivity form = newReport().screen;
        Screens.waitUntil("clock dialog", () -> Device.dialog() != null);
        assertEquals(form.getString(R.string.error_time), Device.message());
        Device.dialog().onBackPressed();
        assertNotNull(Device.dialog());
        Device.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
        assertNull(Device.started(form, Device.screen(CameraActivity.class)));
    }

    /** A filled-in, saved report of a plate with a photo taken the given number of days ago. */
    private static Km draft(String plate, String rc, String km, int daysAgo) {
        Context context = RuntimeEnvironment.getApplication();
        try {
            Files.write(new File(context.getFilesDir(), "odometer.jpg").toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2});
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Km draft = new Km();
        draft.setTrueFill(true);
        draft.setSpz(plate);
        draft.setRc(rc);
        draft.setKm(km);
        draft.setPhoto("odometer.jpg");
        draft.setDateTime(System.currentTimeMillis() - daysAgo * 24L * 3600 * 1000);
        draft.save();
        return draft;
    }

    private static SendActivity send(Km km) {
        return Robolectric.buildActivity(SendActivity.class,
                SendActivity.newIntent(RuntimeEnvironment.getApplication(), km, false)).setup().get();
    }

    private static void assertTitle(SendActivity send, int title) {
        Screens.waitUntil(send.getString(title), () -> Screens.shown(send, R.id.send_button));
        assertEquals(send.getString(title), Screens.text(send, R.id.send_title));
    }

    /** Opens the km form from the start screen: photo sheet, km photos, "new". */
    private static Device.Opened<KmActivity> newReport() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.click(login, R.id.main_photo);
        Screens.click(login, R.id.bottom_main_photo_km);
        KmsActivity kms = Screens.next(login, KmsActivity.class);
        KmsFragment fragment = Screens.fragment(kms, KmsFragment.class);
        RecyclerView list = fragment.getView().findViewById(R.id.kms_recycler);
        Device.row(list, 0).findViewById(R.id.list_header_new).performClick();
        return Device.open(kms, KmActivity.class);
    }

    /** Confirms the truthfulness, types the reading, plate and birth number, takes the photo and sends. */
    private static void fill(KmActivity form, String km) {
        fill(form, km, R.id.holder_send_send);
    }

    /** Fills the form as {@link #fill(KmActivity, String)} and presses the given button. */
    private static void fill(KmActivity form, String km, int button) {
        ((SwitchCompat) form.findViewById(R.id.km_true)).setChecked(true);
        Screens.type(form, R.id.km_km, km);
        Screens.type(form, R.id.holder_spz_number, "1ab2345");
        Screens.type(form, R.id.holder_spz_rc, "8505120008");
        Screens.click(form, R.id.km_picture);
        Device.Opened<CameraActivity> camera = Device.open(form, CameraActivity.class);
        Device.preview(camera.screen.findViewById(R.id.camera_view));
        Device.fix(50.08, 14.42);
        Screens.click(camera.screen, R.id.camera_shot);
        Screens.waitUntil("photo taken", () -> Screens.shown(camera.screen, R.id.camera_use));
        Screens.click(camera.screen, R.id.camera_use);
        camera.back();
        Screens.click(form, button);
    }
}

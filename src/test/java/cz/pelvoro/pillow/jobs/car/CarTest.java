/*
 * Robolectric tests that drive the car-inspection screens as a user would, from the start screen
 * or a logged-in menu, checking the local database, dialogs and the application's queues of
 * started services and activities. A screen started for a result is built by Device.open, and
 * Opened.back later hands its result to the caller. newInspection, fill and press chain into the
 * J44 form flow.
 */
package cz.pelvoro.pillow.jobs.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.car.Camera2Activity;
import cz.pelvoro.pillow.activities.car.CarActivity;
import cz.pelvoro.pillow.activities.car.CarHistoryActivity;
import cz.pelvoro.pillow.activities.car.CarTypeActivity;
import cz.pelvoro.pillow.activities.car.CarsActivity;
import cz.pelvoro.pillow.activities.car.NotificationActivity;
import cz.pelvoro.pillow.activities.car.SendActivity;
import cz.pelvoro.pillow.activities.login.LoginActivity;
import cz.pelvoro.pillow.activities.documents.DocumentActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.fragments.car.CarsFragment;
import cz.pelvoro.pillow.fragments.policy.PoliciesFragment;
import cz.pelvoro.pillow.models.car.Car;
import cz.pelvoro.pillow.models.car.Km;
import cz.pelvoro.pillow.services.DocumentsSendService;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;

import device.ShadowFusedLocationClient;
import device.ShadowJpegCamera;
import device.ShadowSettingsClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J44–J46: car inspection photos from the start screen, their drafts, and a policy's inspection history. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJpegCamera.class, ShadowFusedLocationClient.class, ShadowSettingsClient.class})
public class CarTest {

    @Before
    public void setUp() {
        Session.server();
        // Grants camera and both location permissions, installs the shadow camera and turns GPS
        // on, so camera and location steps are not held up by permission or settings requests.
        Device.ready();
    }

    /**
     * J44: a motorbike (type 2) of the seeded policy is photographed slot by slot; sending first asks to confirm
     * that there is no other damage, then the photos are sent and the inspection marked sent.
     */
    @Test
    public void inspectionPhotosAreSent() {
        // Type 2 clicks the second type button, car_type_type2; fill then confirms, types the
        // identifiers and takes the photos.
        Device.Opened<CarActivity> form = newInspection(2);
        fill(form.screen);
        press(form.screen, R.id.holder_send_send);
        // The first send does not go out: it shows a dialog with error_other_damages, whose switch
        // must be confirmed.
        assertEquals(form.screen.getString(R.string.error_other_damages), Device.message());
        // The switch sits in the dialog's own view tree, not the form's, so it is found by class
        // from the decor view.
        find(Device.dialog().getWindow().getDecorView(), SwitchCompat.class).setChecked(true);
        Device.press(DialogInterface.BUTTON_NEUTRAL);
        // Confirming starts SendActivity for a result from the form; Device.open waits for it and
        // builds it.
        SendActivity send = Device.open(form.screen, SendActivity.class).screen;
        // Sending completes later; send_button showing is taken as its end.
        Screens.waitUntil("sent", () -> Screens.shown(send, R.id.send_button));
        assertEquals(send.getString(R.string.one_car_desc), Screens.text(send, R.id.send_desc));
        assertTrue(Car.listAll().get(0).wasSent());
    }

    /** J44 rule: the plate typed, then "policy number" chosen and left empty: sending asks for the identifier. */
    @Test
    public void chosenIdentifierMustBeFilled() {
        Device.Opened<CarActivity> form = newInspection(2);
        fill(form.screen);
        // Row 1 is the plate row; unchecking holder_spz_have_spz switches the identifier to policy
        // number, which fill left empty.
        RecyclerView list = form.screen.findViewById(R.id.car_recycler);
        ((SwitchCompat) Device.row(list, 1).findViewById(R.id.holder_spz_have_spz)).setChecked(false);
        press(form.screen, R.id.holder_send_send);
        assertTrue(Device.message(), Device.message().startsWith(form.screen.getString(R.string.error_spz)));
    }

    /**
     * J45, J47: unsent drafts show as badges on the start screen and as the ongoing notification with their count;
     * a car draft opens again from the list and is deleted by a swipe once confirmed, after which only the km
     * draft is counted.
     */
    @Test
    public void draftsAreCountedReopenedAndDeleted() {
        // Drafts are saved before the start screen is built so its badges and the send service
        // count them: one km and one car draft.
        Km km = new Km();
        km.setKm("46000");
        km.setDateTime(System.currentTimeMillis());
        km.save();
        Car draft = new Car(2);
        draft.setTrueFill(true);
        draft.setSpz("1AB2345");
        draft.setDateTime(System.currentTimeMillis());
        draft.save();
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Badges: 1 km + 1 car = 2 on main_photo_count.
        assertEquals("1", Screens.text(login, R.id.bottom_main_photo_km_count));
        assertEquals("1", Screens.text(login, R.id.bottom_main_photo_car_count));
        assertEquals("2", Screens.text(login, R.id.main_photo_count));
        // The start screen starts DocumentsSendService; getNextStartedService takes that intent
        // off the application's queue.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DocumentsSendService.class.getName(), started.getComponent().getClassName());
        // Runs onStartCommand with flags 0 and start id 1, which is where the foreground
        // notification checked below is posted.
        DocumentsSendService service = Robolectric.buildService(DocumentsSendService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.documents_count) + ": 2",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(NotificationActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        Screens.click(login, R.id.main_photo);
        Screens.click(login, R.id.bottom_main_photo_car);
        CarsActivity cars = Screens.next(login, CarsActivity.class);
        RecyclerView list = Screens.fragment(cars, CarsFragment.class).getView().findViewById(R.id.cars_recycler);
        // Row 0 is the header with the new button, so the draft is row 1.
        View row = Device.row(list, 1);
        assertEquals(app.getString(R.string.not_sent), ((TextView) row.findViewById(R.id.holder_cars_sent)).getText().toString());
        row.performClick();
        Device.Opened<CarActivity> again = Device.open(cars, CarActivity.class);
        RecyclerView form = again.screen.findViewById(R.id.car_recycler);
        assertEquals("1AB2345", ((TextView) Device.row(form, 1).findViewById(R.id.holder_spz_number)).getText().toString());
        // Back press finishes the form; back() waits for that, passes its result to the car list
        // and destroys the form.
        again.screen.onBackPressed();
        again.back();

        // Calls the list's ItemTouchHelper callback onSwiped through reflection instead of a touch
        // gesture; the list captured before the form opened is reused.
        Device.swipeLeft(list, 1);
        Device.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Car.count(Car.class));
        // The service can be started several times; the loop drains the queue and keeps the last
        // intent, which carries the counts after the deletion.
        Intent restarted = null;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            restarted = next;
        }
        // The default -1 tells a missing extra apart from a count of 0.
        assertEquals(0, restarted.getIntExtra("car_not_send_count", -1));
        assertEquals(1, restarted.getIntExtra("km_not_send_count", -1));
    }

    /** J46: a logged-in client opens the inspections of a car policy from its issue and a photo of the last one. */
    @Test
    public void policyInspectionHistoryOpensPhoto() {
        MenuActivity menu = Session.loginWithPassword();
        Screens.click(menu, R.id.menu_policies);
        RecyclerView policies = Screens.fragment(menu, PoliciesFragment.class).getView().findViewById(R.id.policies_recycler);
        String button = menu.getString(R.string.button_photo_car);
        // Policies arrive later; Device.find scrolls the list and matches the start of visible
        // text views.
        Screens.waitUntil("car issue", () -> Device.find(policies, button) != null);
        // tap climbs from the text view to the nearest parent that has a click listener.
        Device.tap(Device.find(policies, button));
        RecyclerView list = Screens.fragment(menu, CarsFragment.class).getView().findViewById(R.id.cars_recycler);
        String begin = menu.getString(R.string.begin_photos);
        Screens.waitUntil("inspection", () -> Device.find(list, begin) != null);
        Device.tap(Device.find(list, begin));
        CarHistoryActivity history = Screens.next(menu, CarHistoryActivity.class);
        RecyclerView photos = history.findViewById(R.id.car_history_recycler);
        // More than two items means row 2, tapped below, exists.
        Screens.waitUntil("photos", () -> photos.getAdapter() != null && photos.getAdapter().getItemCount() > 2);
        // the rows come with the inspection; each photo follows from a call of its own
        Screens.waitUntil("first photo", () -> ((ImageView) Device.row(photos, 2).findViewById(R.id.holder_images_photo1))
                .getDrawable() != null);
        Device.row(photos, 2).findViewById(R.id.holder_images_layout1).performClick();
        // started skips activities started earlier and returns the first DocumentActivity intent,
        // or null.
        assertNotNull(Device.started(history, Device.screen(DocumentActivity.class)));
    }

    /** Opens the inspection form from the start screen: photo sheet, car photos, "new", the vehicle type. */
    private static Device.Opened<CarActivity> newInspection(int type) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.click(login, R.id.main_photo);
        Screens.click(login, R.id.bottom_main_photo_car);
        CarsActivity cars = Screens.next(login, CarsActivity.class);
        RecyclerView list = Screens.fragment(cars, CarsFragment.class).getView().findViewById(R.id.cars_recycler);
        // Row 0 of the car list is a header holding the new button.
        Device.row(list, 0).findViewById(R.id.list_header_new).performClick();
        CarTypeActivity carType = Device.open(cars, CarTypeActivity.class).screen;
        int[] types = {R.id.car_type_type1, R.id.car_type_type2, R.id.car_type_type3, R.id.car_type_type4};
        String[] names = {"Car", "Trailer", "Motorcycle", "Truck"};
        // Pins the four buttons' labels in order, which the type - 1 index below relies on.
        for (int i = 0; i < types.length; i++) {
            assertEquals(names[i], Screens.text(carType, types[i]));
        }
        // type is 1-based: type 2 gives types[1], car_type_type2.
        Screens.click(carType, types[type - 1]);
        Screens.click(carType, R.id.car_type_start);
        // Returned as Opened so the caller can later hand the form's result back with back().
        return Device.open(carType, CarActivity.class);
    }

    /** Confirms the truthfulness, types plate and birth number and takes every photo the type needs. */
    private static void fill(CarActivity form) {
        // Row 0 holds the truthfulness switch, row 1 the plate and birth-number fields, row 3 the
        // first photo slot.
        RecyclerView list = form.findViewById(R.id.car_recycler);
        ((SwitchCompat) Device.row(list, 0).findViewById(R.id.holder_switch_switch)).setChecked(true);
        View spz = Device.row(list, 1);
        ((android.widget.EditText) spz.findViewById(R.id.holder_spz_number)).setText("1ab2345");
        ((android.widget.EditText) spz.findViewById(R.id.holder_spz_rc)).setText("8505120008");
        Device.row(list, 3).findViewById(R.id.holder_images_layout1).performClick();
        Device.Opened<Camera2Activity> camera = Device.open(form, Camera2Activity.class);
        Camera2Activity screen = camera.screen;
        // Waits for the camera to open and bind its preview, after which it takes pictures.
        Device.preview(screen.findViewById(R.id.camera2_view));
        // Slots 0 to 4 are photographed: open the camera, shoot, wait for next to show once the
        // shot is handled, move on.
        for (int slot = 0; slot < 5; slot++) {
            Screens.click(screen, R.id.camera2_camera);
            Screens.click(screen, R.id.camera2_shot);
            Screens.waitUntil("photo " + slot, () -> Screens.shown(screen, R.id.camera2_next));
            Screens.click(screen, R.id.camera2_next);
        }
        // extra, damage, registration certificate and garage: none
        for (int slot = 0; slot < 4; slot++) {
            Screens.click(screen, R.id.camera2_no_photo);
            // Each slot offers next or use; use is clicked where next is hidden.
            Screens.click(screen, Screens.shown(screen, R.id.camera2_next) ? R.id.camera2_next : R.id.camera2_use);
        }
        camera.back();
    }

    /** Presses a button of the form's last row (send, save, remove). */
    private static void press(CarActivity form, int button) {
        RecyclerView list = form.findViewById(R.id.car_recycler);
        // The buttons are in the last row: with n items that is row n - 1.
        Device.row(list, list.getAdapter().getItemCount() - 1).findViewById(button).performClick();
        Screens.settle();
    }

    /** The first view of the given class in the view tree. */
    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first pre-order search: the root is checked first, then each child subtree in
        // order; null when nothing matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

package cz.pelvoro.pillow.jobs.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.otaliastudios.cameraview.CameraView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.car.Camera2Activity;
import cz.pelvoro.pillow.activities.car.CarActivity;
import cz.pelvoro.pillow.activities.car.CarTypeActivity;
import cz.pelvoro.pillow.activities.car.CarsActivity;
import cz.pelvoro.pillow.activities.car.SendActivity;
import cz.pelvoro.pillow.activities.login.LoginActivity;
import cz.pelvoro.pillow.fragments.car.CarsFragment;
import cz.pelvoro.pillow.models.car.Car;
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
import org.robolectric.annotation.Config;

/** J44–J46: car inspection photos from the start screen, their drafts, and a policy's inspection history. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJpegCamera.class, ShadowFusedLocationClient.class, ShadowSettingsClient.class})
public class CarTest {

    @Before
    public void setUp() {
        Session.server();
        Device.ready();
    }

    /**
     * J44: a motorbike (type 2) of the seeded policy is photographed slot by slot; sending first asks to confirm
     * that there is no other damage, then the photos are sent and the inspection marked sent.
     */
    @Test
    public void inspectionPhotosAreSent() {
        Device.Opened<CarActivity> form = newInspection(2);
        fill(form.screen);
        Screens.click(form.screen, R.id.holder_send_send);
        assertEquals(form.screen.getString(R.string.error_other_damages), Device.message());
        find(Device.dialog().getWindow().getDecorView(), SwitchCompat.class).setChecked(true);
        Device.press(DialogInterface.BUTTON_NEUTRAL);
        SendActivity send = Device.open(form.screen, SendActivity.class).screen;
        Screens.waitUntil("sent", () -> Screens.shown(send, R.id.send_button));
        assertEquals(send.getString(R.string.one_car_desc), Screens.text(send, R.id.send_desc));
        assertTrue(Car.listAll().get(0).wasSent());
    }

    /** Opens the inspection form from the start screen: photo sheet, car photos, "new", the vehicle type. */
    private static Device.Opened<CarActivity> newInspection(int type) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.click(login, R.id.main_photo);
        Screens.click(login, R.id.bottom_main_photo_car);
        CarsActivity cars = Screens.next(login, CarsActivity.class);
        RecyclerView list = Screens.fragment(cars, CarsFragment.class).getView().findViewById(R.id.cars_recycler);
        Device.row(list, 0).findViewById(R.id.list_header_new).performClick();
        CarTypeActivity carType = Device.open(cars, CarTypeActivity.class).screen;
        int[] types = {R.id.car_type_type1, R.id.car_type_type2, R.id.car_type_type3, R.id.car_type_type4};
        Screens.click(carType, types[type - 1]);
        Screens.click(carType, R.id.car_type_start);
        return Device.open(carType, CarActivity.class);
    }

    /** Confirms the truthfulness, types plate and birth number and takes every photo the type needs. */
    private static void fill(CarActivity form) {
        RecyclerView list = form.findViewById(R.id.car_recycler);
        ((SwitchCompat) Device.row(list, 0).findViewById(R.id.holder_switch_switch)).setChecked(true);
        View spz = Device.row(list, 1);
        ((android.widget.EditText) spz.findViewById(R.id.holder_spz_number)).setText("1ab2345");
        ((android.widget.EditText) spz.findViewById(R.id.holder_spz_rc)).setText("8505120008");
        System.out.println("PROBE count=" + list.getAdapter().getItemCount() + " children=" + list.getChildCount() + " h=" + list.getHeight());
        Device.row(list, 3).findViewById(R.id.holder_images_layout1).performClick();
        Device.Opened<Camera2Activity> camera = Device.open(form, Camera2Activity.class);
        Camera2Activity screen = camera.screen;
        Device.preview(screen.findViewById(R.id.camera2_view));
        for (int slot = 0; slot < 5; slot++) {
            Screens.click(screen, R.id.camera2_camera);
            Screens.click(screen, R.id.camera2_shot);
            Screens.waitUntil("photo " + slot, () -> Screens.shown(screen, R.id.camera2_next));
            Screens.click(screen, R.id.camera2_next);
        }
        // extra, damage, registration certificate and garage: none
        for (int slot = 0; slot < 4; slot++) {
            Screens.click(screen, R.id.camera2_no_photo);
            Screens.click(screen, Screens.shown(screen, R.id.camera2_next) ? R.id.camera2_next : R.id.camera2_use);
        }
        camera.back();
    }

    /** The first view of the given class in the view tree. */
    private static <T extends View> T find(View view, Class<T> type) {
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

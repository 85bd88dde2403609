package cz.pelvoro.pillow.jobs.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.otaliastudios.cameraview.CameraView;

import cz.pelvoro.pillow.testsupport.Screens;

import device.ShadowJpegCamera;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.util.function.Predicate;

/**
 * The phone as the car jobs need it: camera and location allowed and present, a GPS fix, a photo taken on a
 * camera screen, results handed back to the screen that asked for them, and list rows laid out.
 */
final class Device {

    private Device() {
    }

    /** Grants camera and location, installs the back camera and turns GPS on. */
    static void ready() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowJpegCamera.install();
        ShadowLocationManager gps = gps();
        gps.setLocationEnabled(true);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    static ShadowLocationManager gps() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /** A GPS fix at the given place, delivered to whoever listens. */
    static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        gps().simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen {@code from} starts for a result, checks its class, and opens it. */
    static <T extends Activity> Opened<T> open(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // screens started without a component (the system's permission request) are passed over
        Screens.waitUntil(type.getSimpleName() + " to start", () -> {
            do {
                started[0] = shadowOf(from).getNextStartedActivityForResult();
            } while (started[0] != null && started[0].intent.getComponent() == null);
            return started[0] != null;
        });
        assertEquals(type.getName(), started[0].intent.getComponent().getClassName());
        return new Opened<>(from, started[0], Robolectric.buildActivity(type, started[0].intent).setup());
    }

    /** The next started screen that matches, passing over the others started before it; null if none. */
    static Intent started(Activity from, Predicate<Intent> wanted) {
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (wanted.test(next)) {
                return next;
            }
        }
        return null;
    }

    /** Whether the intent starts the given screen. */
    static Predicate<Intent> screen(Class<? extends Activity> type) {
        return intent -> intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName());
    }

    /**
     * Waits until the camera view is open and bound to its preview surface, as on a device once the surface
     * exists: it has then chosen its picture size and takes pictures.
     */
    static void preview(CameraView camera) {
        Screens.waitUntil("camera to open", camera::isOpened);
        ShadowJpegCamera.previewReady(camera);
        Screens.waitUntil("camera bound to the preview", () -> camera.getPictureSize() != null);
    }

    /** The laid-out view of a list row. */
    static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** Scrolls through the list and returns the first shown text view whose text starts with the given text. */
    static View find(RecyclerView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            View found = holder == null ? null : findText(holder.itemView, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view, or the nearest of its parents that reacts to taps. */
    static void tap(View view) {
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes the row at the position to the left, as the list's touch helper reports it. */
    static void swipeLeft(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                try {
                    Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
                    field.setAccessible(true);
                    ((ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(i)))
                            .onSwiped(holder, ItemTouchHelper.LEFT);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("the list cannot be swiped");
    }

    /** The dialog shown last (framework or AppCompat) if it still shows, or null. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The message of the dialog that shows, or null. */
    static String message() {
        Dialog dialog = dialog();
        TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the dialog that shows. */
    static void press(int which) {
        Dialog dialog = dialog();
        assertNotNull("no dialog shows", dialog);
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A screen opened for a result, which hands its result back to the screen that asked once it finishes. */
    static final class Opened<T extends Activity> {
        final T screen;
        final Activity from;
        private final ShadowActivity.IntentForResult started;
        private final ActivityController<T> controller;

        Opened(Activity from, ShadowActivity.IntentForResult started, ActivityController<T> controller) {
            this.from = from;
            this.started = started;
            this.controller = controller;
            this.screen = controller.get();
        }

        /** Waits until the screen finished, gives its result to the screen that asked, and closes it. */
        void back() {
            Screens.waitUntil(screen.getClass().getSimpleName() + " to finish", screen::isFinishing);
            shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

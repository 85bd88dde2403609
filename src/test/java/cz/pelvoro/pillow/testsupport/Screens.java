package cz.pelvoro.pillow.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Acting on screens as a user does: typing, clicking, following the next started screen and waiting, with
 * the main looper idled, until a network answer has reached the screen.
 */
public final class Screens {

    private Screens() {
    }

    /** Idles the main looper (network threads keep working) until the condition holds; fails after 20 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            pause();
        }
    }

    /** Gives the network threads a moment between two looks at the screen. */
    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Idles the main looper until every API call under way has been answered and its answer handed on, the
     * calls those answers start included; fails after 20 s. For checking that something did NOT happen, where
     * nothing on the screen shows that the answer came: twice in a row the looper had nothing to run and no
     * call was under way.
     */
    public static void waitForAnswers(String what) {
        long end = System.currentTimeMillis() + 20000;
        int calm = 0;
        while (true) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            boolean handedOn = !looper.isIdle();
            looper.idle();
            calm = handedOn || callsUnderWay() ? 0 : calm + 1;
            if (calm == 2) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            pause();
        }
    }

    /**
     * Whether an API call is under way: OkHttp names its thread after the URL while it runs a call; a dispatcher
     * thread that runs but has no URL name yet has just been handed a call (idle ones wait for work).
     */
    private static boolean callsUnderWay() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("OkHttp http")
                    || thread.getName().equals("OkHttp Dispatcher") && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    /** Runs what the main looper has due now, such as what a click posted. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        TextView view = activity.findViewById(id);
        assertNotNull("view " + activity.getResources().getResourceEntryName(id), view);
        view.requestFocus();
        view.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** Waits for the screen that {@code from} starts next, checks its class, and opens it. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        // a permission request (no component) is passed over: the system answers it, not the app
        waitUntil(type.getSimpleName() + " to start", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
                && started[0].getComponent() != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** The screen built again from the state it saves, as the system does after a rotation. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreated(T activity) {
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(activity, state);
        return Robolectric.buildActivity((Class<T>) activity.getClass(), activity.getIntent()).setup(state).get();
    }

    /** The title view that the app's screens draw in the action bar. */
    public static TextView title(Activity activity) {
        return (TextView) ((AppCompatActivity) activity).getSupportActionBar().getCustomView();
    }

    /** Waits until the activity hosts a visible fragment of the given class, and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        Object[] found = new Object[1];
        waitUntil(type.getSimpleName(), () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.isVisible()) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        return (T) found[0];
    }

    /** The dialog shown last, if it is still showing. */
    public static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The message of the dialog shown last, or null. */
    public static String dialogMessage() {
        AlertDialog dialog = dialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}

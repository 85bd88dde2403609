package cz.pelvoro.pillow.jobs.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.account.PayActivity;
import cz.pelvoro.pillow.activities.authorize.AuthorizeActivity;
import cz.pelvoro.pillow.testsupport.Screens;

import insurer.api.InsurerServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Reading and touching rows of lists, and following screens that answer with a result. */
final class WalletScreens {

    static final String PHONE = "+420777123456";
    static final String EMAIL = "jan.novak@example.cz";

    private WalletScreens() {
    }

    /** Lays the list out on a tall screen so that its rows exist as views. */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
    }

    /** The first text view with the id among the list's rows, or null. */
    static TextView find(RecyclerView list, int id) {
        layout(list);
        for (int k = 0; k < list.getChildCount(); k++) {
            View v = list.getChildAt(k).findViewById(id);
            if (v != null) {
                return (TextView) v;
            }
        }
        return null;
    }

    /** The shown row that holds a text starting with the given one, or null. */
    static View row(RecyclerView list, String text) {
        layout(list);
        for (int k = 0; k < list.getChildCount(); k++) {
            if (list.getChildAt(k).isShown() && holds(list.getChildAt(k), text)) {
                return list.getChildAt(k);
            }
        }
        return null;
    }

    /** Waits for the row with the text and taps it (its first part that takes taps). */
    static void tapRow(RecyclerView list, String text) {
        Screens.waitUntil("row " + text, () -> row(list, text) != null);
        View target = clickable(row(list, text));
        assertNotNull("tappable row " + text, target);
        target.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The innermost shown part that takes taps, as a finger on the row reaches it first. */
    private static View clickable(View v) {
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                View found = clickable(((ViewGroup) v).getChildAt(k));
                if (found != null) {
                    return found;
                }
            }
        }
        return v.isShown() && v.hasOnClickListeners() ? v : null;
    }

    private static boolean holds(View v, String text) {
        if (v instanceof TextView && v.isShown() && text((TextView) v).startsWith(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                if (holds(((ViewGroup) v).getChildAt(k), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The text a view shows, with no-break spaces as plain ones. */
    static String text(TextView view) {
        return view.getText().toString().replace('\u00a0', ' ');
    }

    /** The message of the dialog shown last (platform or AppCompat), or null when none is showing. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Shown rows of the list that hold the text. */
    static int count(RecyclerView list, String text) {
        layout(list);
        int n = 0;
        for (int k = 0; k < list.getChildCount(); k++) {
            n += list.getChildAt(k).isShown() && holds(list.getChildAt(k), text) ? 1 : 0;
        }
        return n;
    }

    /** The next screen {@code from} started, passing over the system's permission requests; or null. */
    static Intent next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    /** Waits for the screen {@code from} starts for a result, opens it and returns both. */
    static <T extends Activity> Started<T> started(Activity from, Class<T> type) {
        Intent[] intent = new Intent[1];
        Screens.waitUntil(type.getSimpleName() + " to start", () -> (intent[0] = next(from)) != null
                && intent[0].getComponent() != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return new Started<>(intent[0], Robolectric.buildActivity(type, intent[0]).setup().get());
    }

    /** Hands the finished screen's result back to the one that started it. */
    static <T extends Activity> void answer(Activity from, Started<T> started) {
        Screens.waitUntil(started.activity.getClass().getSimpleName() + " to finish", started.activity::isFinishing);
        ShadowActivity shadow = shadowOf(started.activity);
        shadowOf(from).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Closes the payment result screen with its back button (it finishes 3 s later) and hands its result on. */
    static void closePaid(Activity from, Started<PayActivity> paid) {
        Screens.click(paid.activity, R.id.paid_back);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        answer(from, paid);
    }

    /** Follows the authorization screen: types the code the stand-in sent to the address and continues. */
    static Started<AuthorizeActivity> authorize(Activity from, InsurerServer server, String address) {
        Started<AuthorizeActivity> auth = started(from, AuthorizeActivity.class);
        Screens.waitUntil("code for " + address, () -> server.lastCode(address) != null);
        enterCode(auth.activity, address.equals(PHONE), server.lastCode(address));
        return auth;
    }

    /** Types a six-digit code into the SMS or e-mail boxes of the authorization screen and continues. */
    static void enterCode(AuthorizeActivity auth, boolean sms, String code) {
        int[] boxes = sms
                ? new int[]{R.id.authorize_sms1, R.id.authorize_sms2, R.id.authorize_sms3, R.id.authorize_sms4,
                R.id.authorize_sms5, R.id.authorize_sms6}
                : new int[]{R.id.authorize_email1, R.id.authorize_email2, R.id.authorize_email3,
                R.id.authorize_email4, R.id.authorize_email5, R.id.authorize_email6};
        for (int k = 0; k < 6; k++) {
            Screens.type(auth, boxes[k], code.substring(k, k + 1));
        }
        Screens.click(auth, R.id.authorize_continue);
    }

    /** A screen started for a result, with the intent that started it. */
    static final class Started<T extends Activity> {
        final Intent intent;
        final T activity;

        Started(Intent intent, T activity) {
            this.intent = intent;
            this.activity = activity;
        }
    }
}

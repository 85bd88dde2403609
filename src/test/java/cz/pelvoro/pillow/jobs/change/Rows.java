package cz.pelvoro.pillow.jobs.change;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.testsupport.Screens;

import org.robolectric.Robolectric;

/**
 * Acting on list rows as a user does (finding a row by position or shown text, tapping its first clickable view),
 * following started screens, and handing a finished screen's result back to the screen that started it.
 */
final class Rows {

    private Rows() {
    }

    /**
     * Waits until the list has more than {@code position} rows and returns the row's holder; the list is laid out
     * tall enough to hold every row.
     */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        Screens.waitUntil("row " + position, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        Screens.waitUntil("holder " + position, () -> {
            if (list.isLayoutRequested() || list.findViewHolderForAdapterPosition(position) == null) {
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 20000);
            }
            return (holder[0] = list.findViewHolderForAdapterPosition(position)) != null;
        });
        return holder[0];
    }

    /** Taps the row, once it reacts: its first view (depth first, the row itself first) that reacts to a click. */
    static void tap(RecyclerView list, int position) {
        View[] target = new View[1];
        Screens.waitUntil("clickable view in row " + position, () -> (target[0] = clickable(row(list, position).itemView)) != null);
        target[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the first row that shows a text containing {@code text}, once one does; returns its position. */
    static int tapText(RecyclerView list, String text) {
        int[] found = {-1};
        Screens.waitUntil("a row showing " + text, () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                if (shows(row(list, i).itemView, text)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        tap(list, found[0]);
        return found[0];
    }

    /** Waits until some row shows all these texts. */
    static void waitForRow(RecyclerView list, String... texts) {
        try {
            waitForRowOnce(list, texts);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; rows: " + texts(list), e);
        }
    }

    private static String texts(RecyclerView list) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            all.append(i).append(':');
            texts(row(list, i).itemView, all);
            all.append(' ');
        }
        return all.toString();
    }

    private static void texts(View view, StringBuilder all) {
        if (view instanceof TextView && view.isShown()) {
            all.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }

    private static void waitForRowOnce(RecyclerView list, String... texts) {
        Screens.waitUntil("row showing " + String.join(", ", texts), () -> hasRow(list, texts));
    }

    /** Whether some row shows all these texts now. */
    static boolean hasRow(RecyclerView list, String... texts) {
        if (list.getAdapter() == null) {
            return false;
        }
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i).itemView;
            boolean all = true;
            for (String text : texts) {
                all &= shows(row, text);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /** Whether the view or one of its descendants is a shown text containing {@code text}. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown()
                && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View clickable(View view) {
        if (view.hasOnClickListeners() || view instanceof CompoundButton || view instanceof Button) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = clickable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Waits for {@code from} to start a screen of the given class and opens it; other intents started meanwhile
     * (e.g. the permission request) are passed over.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        Screens.waitUntil(type.getSimpleName() + " to start", () -> {
            Intent intent;
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Whether {@code from} has started a screen of the given class since last asked (other intents are dropped). */
    static boolean started(Activity from, Class<? extends Activity> type) {
        Intent intent;
        boolean found = false;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            found |= intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName());
        }
        return found;
    }

    /** Hands the result a finished screen set back to the screen that started it, as the system does. */
    static void back(Activity from, Activity child) {
        Screens.waitUntil(child.getClass().getSimpleName() + " to finish", child::isFinishing);
        Intent started = child.getIntent();
        shadowOf(from).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}

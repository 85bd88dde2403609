package cz.pelvoro.pillow.jobs.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.testsupport.Screens;

import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** Touching rows of the app's lists, and handing a finished screen's result back to the screen that started it. */
final class Rows {

    private Rows() {
    }

    /** The row at the adapter position, the list laid out tall enough to hold every row. */
    static View at(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    static void click(RecyclerView list, int position) {
        at(list, position).performClick();
        Screens.settle();
    }

    /** The text of the view with the id in the row at the position. */
    static String text(RecyclerView list, int position, int id) {
        return ((TextView) at(list, position).findViewById(id)).getText().toString();
    }

    /** Waits until the list has an adapter with more than the given number of rows. */
    static RecyclerView filled(Activity activity, int id, int more) {
        RecyclerView list = activity.findViewById(id);
        Screens.waitUntil("rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > more);
        return list;
    }

    /** The intent of the next screen started with a class name, checked to be of the type. */
    static Intent started(Activity from, Class<?> type) {
        Intent[] started = new Intent[1];
        Screens.waitUntil(type.getSimpleName() + " to start", () -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null) {
                    started[0] = i;
                    return true;
                }
            }
            return false;
        });
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Waits for the next started intent that carries data (an address to view), skipping others. */
    static Intent nextIntent(Activity from) {
        Intent[] started = new Intent[1];
        Screens.waitUntil("an intent to view", () -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getData() != null) {
                    started[0] = i;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    /** Waits until a row of the list holds a view with the text, and clicks it (or the row around it that listens). */
    static void clickText(RecyclerView list, String text) {
        View[] row = new View[1];
        Screens.waitUntil("row " + text, () -> {
            for (int k = 0; list.getAdapter() != null && k < list.getAdapter().getItemCount(); k++) {
                View view = at(list, k);
                ArrayList<View> found = new ArrayList<>();
                view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) {
                    row[0] = found.get(0);
                    while (!row[0].hasOnClickListeners() && row[0] != view) {
                        row[0] = (View) row[0].getParent();
                    }
                    return true;
                }
            }
            return false;
        });
        row[0].performClick();
        Screens.settle();
    }

    /** Checks that the child finished and delivers its result to the parent's onActivityResult. */
    static void back(Activity parent, Activity child) {
        Screens.waitUntil(child.getClass().getSimpleName() + " to finish", child::isFinishing);
        ShadowActivity shadow = shadowOf(child);
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        Screens.settle();
    }

    /** Types a six-digit code into the six boxes whose ids are given in order. */
    static void code(Activity activity, String code, int... boxes) {
        for (int k = 0; k < boxes.length; k++) {
            Screens.type(activity, boxes[k], code.substring(k, k + 1));
        }
    }
}

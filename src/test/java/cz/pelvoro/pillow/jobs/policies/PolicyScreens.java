package cz.pelvoro.pillow.jobs.policies;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.fragments.policy.PoliciesFragment;
import cz.pelvoro.pillow.testsupport.Screens;

/** Policy screens as a user reaches them: the policies tab, rows found by their text in a list. */
final class PolicyScreens {

    private PolicyScreens() {
    }

    /** Opens the policies tab and waits until its list holds the policies. */
    static RecyclerView policies(MenuActivity menu) {
        Screens.click(menu, R.id.menu_policies);
        PoliciesFragment policies = Screens.fragment(menu, PoliciesFragment.class);
        RecyclerView list = policies.getView().findViewById(R.id.policies_recycler);
        Screens.waitUntil("policies", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        return list;
    }

    /** Taps the policy row named {@code name} in the policies tab and returns the overview it opens. */
    static <T extends Fragment> T openPolicy(MenuActivity menu, String name, Class<T> type) {
        clickRow(policies(menu), name);
        return Screens.fragment(menu, type);
    }

    /**
     * Taps the row of the fragment's list with the given text and returns the fragment that opens; first waits
     * until the screen's progress is gone: a policy screen that comes back to the front reloads its policy.
     */
    static <T extends Fragment> T openRow(MenuActivity menu, Fragment from, int listId, String text, Class<T> type) {
        RecyclerView list = from.getView().findViewById(listId);
        View progress = from.getView().findViewById(R.id.progress);
        Screens.waitUntil("policy loaded", () -> progress == null || !progress.isShown());
        try {
            Screens.waitUntil("rows of " + from.getClass().getSimpleName(), () -> find(list, text) != null);
        } catch (AssertionError e) {
            throw new AssertionError(text + " not in " + texts(list), e);
        }
        clickRow(list, text);
        return Screens.fragment(menu, type);
    }

    /** Waits until the list shows a row with the given text and taps it. */
    static void clickRow(RecyclerView list, String text) {
        View[] found = new View[1];
        Screens.waitUntil("row " + text, () -> (found[0] = find(list, text)) != null);
        // The text itself, or the nearest clickable view around it (a row, or the icon beside a label).
        View clickable = null;
        for (View view = found[0]; clickable == null && view != list; view = (View) view.getParent()) {
            clickable = clickable(view);
        }
        clickable.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View clickable(View view) {
        if (view.hasOnClickListeners() && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the list shows a row with the given text. */
    static boolean showsRow(RecyclerView list, String text) {
        return find(list, text) != null;
    }

    /** Lays the whole list out at once and returns the view of the first row holding the text, or null. */
    static View find(RecyclerView list, String text) {
        if (list.getAdapter() == null) {
            return null;
        }
        layOutAll(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            View view = holder == null ? null : findText(holder.itemView, text, true);
            if (view == null && holder != null) {
                view = findText(holder.itemView, text, false);
            }
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** Measures the list tall enough for every row to be bound. */
    private static void layOutAll(RecyclerView list) {
        list.scrollToPosition(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
    }

    /** The first shown text view that equals (or else contains) the text. */
    private static View findText(View view, String text, boolean exact) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            if (exact ? shown.equals(text) : shown.contains(text)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All texts the list's rows show, for failure messages. */
    static String texts(RecyclerView list) {
        StringBuilder all = new StringBuilder();
        if (list.getAdapter() != null) {
            layOutAll(list);
        }
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                collect(holder.itemView, all);
            }
            all.append(" | ");
        }
        return all.toString();
    }

    private static void collect(View view, StringBuilder all) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            all.append(((TextView) view).getText()).append(';');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }
}

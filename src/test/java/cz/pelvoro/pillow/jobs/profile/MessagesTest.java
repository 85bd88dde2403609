package cz.pelvoro.pillow.jobs.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.adapters.workflow.MessagesAdapter;
import cz.pelvoro.pillow.adapters.workflow.TasksAdapter;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.fragments.workflow.MessageFragment;
import cz.pelvoro.pillow.fragments.workflow.MessageSearchFragment;
import cz.pelvoro.pillow.fragments.workflow.TaskFragment;
import cz.pelvoro.pillow.fragments.workflow.TaskSentFragment;
import cz.pelvoro.pillow.fragments.workflow.WorkflowFragment;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J86–J91: the insurer's messages and the client's questions on the chat tab (seed: unread messages 8001, 8004,
 * unread question 6001, read question 6002).
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private MenuActivity menu;

    @Before
    public void setUp() {
        Session.server();
        menu = Session.loginWithPassword();
        Screens.click(menu, R.id.menu_chat);
    }

    /** The messages or questions list once it shows the given kind of rows, more than the given number. */
    private RecyclerView list(WorkflowFragment workflow, Class<?> kind, int more) {
        RecyclerView list = workflow.getView().findViewById(R.id.workflow_recycler);
        Screens.waitUntil("list", () -> kind.isInstance(list.getAdapter()) && list.getAdapter().getItemCount() > more);
        return list;
    }

    /**
     * J86 and the chat badge (unread messages plus unread questions): a message with an attachment shows its icon;
     * one about an odometer task offers the photo; reading it lowers both counts.
     */
    @Test
    public void readMessageMarksItRead() {
        WorkflowFragment workflow = Screens.fragment(menu, WorkflowFragment.class);
        Screens.waitUntil("counts", () -> "2".equals(Screens.text(menu, R.id.workflow_messages_count))
                && "1".equals(Screens.text(menu, R.id.workflow_tasks_count)));
        // the chat badge is set with each count
        assertEquals("3", Screens.text(menu, R.id.menu_chat_count));

        RecyclerView list = list(workflow, MessagesAdapter.class, 3);
        assertEquals("Pošlete nám stav tachometru", Rows.text(list, 1, R.id.messages_subtitle));
        Screens.waitUntil("attachment icon", () -> Rows.at(list, 3).findViewById(R.id.messages_documents).isShown());
        Rows.click(list, 1);
        MessageFragment message = Screens.fragment(menu, MessageFragment.class);
        assertEquals("Dobrý den, prosíme o fotografii tachometru vozidla 1AB2345 do 14 dnů.",
                Screens.text(message.getActivity(), R.id.message_body));
        Screens.waitUntil("task button", () -> Screens.shown(menu, R.id.message_button));
        assertEquals(menu.getString(R.string.button_photo_odo), Screens.text(menu, R.id.message_button));

        menu.onBackPressed();
        Screens.waitUntil("one unread", () -> "1".equals(Screens.text(menu, R.id.workflow_messages_count)));
        assertEquals("2", Screens.text(menu, R.id.menu_chat_count));
    }

    /** Waits until the search's answer is in (its progress gone) and checks the number of messages listed. */
    private static void rows(MessageSearchFragment search, RecyclerView list, int count) {
        Screens.waitUntil("search answer", () -> !search.getView().findViewById(R.id.progress).isShown());
        assertEquals(count, list.getAdapter().getItemCount());
    }

    /** J87: all dates, then messages about finished policies only. */
    @Test
    public void searchFinishedPolicies() {
        Screens.fragment(menu, WorkflowFragment.class);
        shadowOf(menu).clickMenuItem(R.id.menu_workflow_search);
        MessageSearchFragment search = Screens.fragment(menu, MessageSearchFragment.class);
        RecyclerView list = search.getView().findViewById(R.id.message_search_recycler);
        NumberPicker wheel = menu.findViewById(R.id.message_search_wheel);
        Screens.waitUntil("last year", () -> list.getAdapter() != null);
        Screens.click(menu, R.id.message_search_date);
        wheel.setValue(5);
        Screens.click(menu, R.id.message_search_wheel_search);
        rows(search, list, 6);
        // "other" lists the one message about no policy, "policy" the five others
        Screens.click(menu, R.id.message_search_other);
        rows(search, list, 1);
        Screens.click(menu, R.id.message_search_policy);
        rows(search, list, 5);
        // the wheel lists the client's policies once they are loaded
        Screens.waitUntil("policies", () -> PolicyCacheList.getInstance().isInitialized());
        Screens.click(menu, R.id.message_search_what);
        wheel.setValue(2);
        Screens.click(menu, R.id.message_search_wheel_search);
        rows(search, list, 1);
        assertEquals("Ukončení smlouvy", Rows.text(list, 0, R.id.messages_subtitle));
    }

    /** J88 and J91: an unread question opens with its posts, and a reply is added to the thread. */
    @Test
    public void replyInQuestionThread() {
        WorkflowFragment workflow = Screens.fragment(menu, WorkflowFragment.class);
        Screens.click(menu, R.id.workflow_tasks);
        RecyclerView tasks = list(workflow, TasksAdapter.class, 2);
        assertEquals("Pojištění skel a střešní okno", Rows.text(tasks, 1, R.id.tasks_title));
        Rows.click(tasks, 1);
        TaskFragment task = Screens.fragment(menu, TaskFragment.class);
        RecyclerView posts = task.getView().findViewById(R.id.task_recycler);
        int before = posts.getAdapter().getItemCount();
        assertTrue(before > 2);

        Screens.type(menu, R.id.task_text, "Děkuji, a platí to i pro panoramatické okno?");
        Screens.click(menu, R.id.task_send);
        Screens.waitUntil("reply", () -> posts.getAdapter().getItemCount() == before + 1);
        assertEquals("Děkuji, a platí to i pro panoramatické okno?", Rows.text(posts, before, R.id.post_body));
        assertEquals("", Screens.text(menu, R.id.task_text));
    }

    /**
     * J89: a new question needs a subject; leaving it unsent asks first; with a subject it is sent, the screen closes
     * and the question is listed.
     */
    @Test
    public void askGeneralQuestion() {
        WorkflowFragment workflow = Screens.fragment(menu, WorkflowFragment.class);
        Screens.click(menu, R.id.workflow_tasks);
        RecyclerView tasks = list(workflow, TasksAdapter.class, 2);
        Rows.at(tasks, 0).findViewById(R.id.list_header_new).performClick();
        TaskFragment task = Screens.fragment(menu, TaskFragment.class);
        Screens.type(menu, R.id.task_text, "Jak nahlásím pojistnou událost?");
        Screens.click(menu, R.id.task_send);
        assertEquals(menu.getString(R.string.error_empty_subject), Screens.dialogMessage());
        Screens.dialog().dismiss();
        menu.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.message_not_sent_text),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertTrue(task.isVisible());

        RecyclerView header = task.getView().findViewById(R.id.task_recycler);
        ((TextView) Rows.at(header, 0).findViewById(R.id.post_header_title_edit)).setText("Pojistná událost");
        Screens.click(menu, R.id.task_send);
        Screens.waitUntil("question closed", () -> !task.isAdded());
        Screens.waitUntil("listed", () -> tasks.getAdapter().getItemCount() == 4);
        assertEquals("Pojistná událost", Rows.text(tasks, 1, R.id.tasks_title));
    }

    /** J90: a question about the policy of a message ends on the "sent" screen; OK returns to the message. */
    @Test
    public void askAboutPolicyFromMessage() {
        WorkflowFragment workflow = Screens.fragment(menu, WorkflowFragment.class);
        RecyclerView list = list(workflow, MessagesAdapter.class, 3);
        assertEquals("Nová zelená karta", Rows.text(list, 3, R.id.messages_subtitle));
        Rows.click(list, 3);
        MessageFragment message = Screens.fragment(menu, MessageFragment.class);
        shadowOf(menu).clickMenuItem(R.id.menu_message_task);
        TaskFragment task = Screens.fragment(menu, TaskFragment.class);
        Screens.type(menu, R.id.task_text, "Platí zelená karta i v Albánii?");
        Screens.click(menu, R.id.task_send);

        Screens.fragment(menu, TaskSentFragment.class);
        assertFalse(task.isAdded());
        Screens.click(menu, R.id.task_sent_ok);
        Screens.waitUntil("message again", message::isVisible);
    }
}

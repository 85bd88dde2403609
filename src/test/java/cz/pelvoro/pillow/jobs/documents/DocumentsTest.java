package cz.pelvoro.pillow.jobs.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.documents.DocumentActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.fragments.workflow.TaskFragment;
import cz.pelvoro.pillow.fragments.workflow.WorkflowFragment;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** J77 opening, sharing and handing on documents; J76 attaching files to a question. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    private MenuActivity menu;
    private TaskFragment task;

    @Before
    public void setUp() {
        Session.server();
        menu = Session.loginWithPassword();
        Screens.click(menu, R.id.menu_chat);
        WorkflowFragment workflow = Screens.fragment(menu, WorkflowFragment.class);
        Screens.click(menu, R.id.workflow_tasks);
        RecyclerView tasks = workflow.getView().findViewById(R.id.workflow_recycler);
        Screens.waitUntil("questions", () -> Rows.count(tasks) > 2);
        Rows.withText(tasks, "Pojištění skel").performClick();
        task = Screens.fragment(menu, TaskFragment.class);
    }

    private RecyclerView posts() {
        return task.getView().findViewById(R.id.task_recycler);
    }

    /** Opens the document row of a documents list and follows the screen it starts. */
    private DocumentActivity open(RecyclerView documents, String name) {
        Rows.withText(documents, name).findViewById(R.id.holder_documents_row).performClick();
        return Screens.next(menu, DocumentActivity.class);
    }

    @Test
    public void opensServerPdfAndSharesIt() throws Exception {
        RecyclerView posts = posts();
        Screens.waitUntil("posts", () -> Rows.count(posts) > 1);
        RecyclerView documents = Rows.withText(posts, "Podrobnosti v příloze").findViewById(R.id.post_documents);
        DocumentActivity document = open(documents, "Podmínky pojištění skel");
        // downloaded with the session, handed to the PDF viewer
        Screens.waitUntil("pdf", () -> Screens.shown(document, R.id.document_pdf));
        assertTrue(!Screens.shown(document, R.id.document_photo));

        shadowOf(document).clickMenuItem(R.id.menu_document_share);
        Intent chooser = shadowOf(document).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("cz.pelvoro.pillow.fileprovider", shared.getAuthority());
        assertTrue(shared.getLastPathSegment().endsWith(".pdf"));
        try (InputStream in = document.getContentResolver().openInputStream(shared)) {
            assertEquals("%PDF", new String(in.readNBytes(4), "US-ASCII"));
        }
    }
}

package cz.pelvoro.pillow.jobs.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.PDFView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.documents.DocumentActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.adapters.workflow.TasksAdapter;
import cz.pelvoro.pillow.fragments.workflow.TaskFragment;
import cz.pelvoro.pillow.fragments.workflow.WorkflowFragment;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;

import device.ShadowPdfiumCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/** J77 opening, sharing and handing on documents; J76 attaching files to a question. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfiumCore.class)
public class DocumentsTest {

    private MenuActivity menu;
    private TaskFragment task;

    @Before
    public void setUp() throws Exception {
        forgetFileProviderFolders();
        Session.server();
        // notifications allowed, so the home screen does not ask
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        menu = Session.loginWithPassword();
        Screens.click(menu, R.id.menu_chat);
        WorkflowFragment workflow = Screens.fragment(menu, WorkflowFragment.class);
        Screens.click(menu, R.id.workflow_tasks);
        RecyclerView tasks = workflow.getView().findViewById(R.id.workflow_recycler);
        Screens.waitUntil("questions", () -> tasks.getAdapter() instanceof TasksAdapter && Rows.count(tasks) > 2);
        Rows.withText(tasks, "Pojištění skel").performClick();
        task = Screens.fragment(menu, TaskFragment.class);
    }

    /**
     * FileProvider keeps the folders it resolved for its authority in a static cache, while each Robolectric
     * test has its own app folders: forget those of an earlier test.
     */
    private static void forgetFileProviderFolders() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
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
        PDFView viewer = document.findViewById(R.id.document_pdf);
        Screens.waitUntil("pdf pages", () -> viewer.getPageCount() > 0);
        assertEquals(1, viewer.getPageCount());

        shadowOf(document).clickMenuItem(R.id.menu_document_share);
        Intent chooser = shadowOf(document).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("cz.pelvoro.pillow.fileprovider", shared.getAuthority());
        assertTrue(shared.getLastPathSegment().endsWith(".pdf"));
        // the provider's "cache" root: a copy of the download under the document's name
        assertEquals("/cache/share/" + shared.getLastPathSegment(), shared.getPath());
        byte[] copy = Files.readAllBytes(new File(document.getCacheDir(), "share/" + shared.getLastPathSegment()).toPath());
        assertEquals("%PDF", new String(copy, 0, 4, "US-ASCII"));
    }

    /** Opens a source of the chooser sheet; checks the action of what it starts (inside the system chooser, if any). */
    private Intent source(int id, String action) {
        Screens.click(menu, R.id.task_add_document);
        Screens.click(menu, id);
        Intent started = shadowOf(menu).getNextStartedActivity();
        Intent inner = Intent.ACTION_CHOOSER.equals(started.getAction()) ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
        assertEquals(action, inner.getAction());
        return started;
    }

    /** The started picker or camera app hands back a content URI with the given name and bytes. */
    private void answer(Intent started, String name, byte[] bytes) {
        Uri uri = Uri.parse("content://com.android.providers.downloads.documents/document/" + name);
        shadowOf(menu.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        shadowOf(menu).receiveResult(started, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pick(String name, byte[] bytes) {
        answer(source(R.id.documents_choose_other, Intent.ACTION_OPEN_DOCUMENT), name, bytes);
    }

    /** J76 rule: an upload the server refuses (an empty file) keeps its row; the one after it gets its own delete button. */
    @Test
    public void refusedUploadLeavesOthersPaired() throws Exception {
        pick("prazdny.txt", new byte[0]);
        pick("poznamka.txt", "Číslo okna: 3".getBytes("UTF-8"));
        RecyclerView attached = task.getView().findViewById(R.id.task_documents);
        // the rows can move while they are read, until the upload is in: the first row has a delete button then
        Screens.waitUntil("upload", () -> Rows.count(attached) == 2
                && Rows.row(attached, 0).findViewById(R.id.holder_documents_delete).isShown());
        View delete = Rows.withText(attached, "poznamka.txt").findViewById(R.id.holder_documents_delete);
        assertTrue(delete.isShown());
        delete.performClick();
        Screens.settle();
        assertEquals(1, Rows.count(attached));
        assertNotNull(Rows.withText(attached, "prazdny.txt"));
    }

    @Test
    public void attachesFilesToQuestion() throws Exception {
        // refused: a type outside the allow-list, and a file over 10 MiB
        pick("setup.exe", new byte[]{1});
        assertTrue(Screens.dialogMessage(), Screens.dialogMessage().contains(".exe"));
        Screens.dialog().dismiss();
        pick("scan.pdf", new byte[10 * 1024 * 1024 + 1]);
        assertEquals(menu.getString(R.string.error_file_size), Screens.dialogMessage());
        Screens.dialog().dismiss();

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // the gallery first asks for access to photos; once granted it opens
        Screens.click(menu, R.id.task_add_document);
        Screens.click(menu, R.id.documents_choose_photo);
        ShadowActivity.PermissionsRequest asked = shadowOf(menu).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, asked.requestedPermissions[0]);
        shadowOf(menu).getNextStartedActivity(); // the system permission dialog, allowed:
        shadowOf(menu.getApplication()).grantPermissions(asked.requestedPermissions);
        menu.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent gallery = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        answer(gallery, "okno.jpg", jpeg.toByteArray());
        // a video recorded by the camera app (camera allowed)
        shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answer(source(R.id.documents_take_video, MediaStore.ACTION_VIDEO_CAPTURE), "zaznam.mp4", new byte[]{0, 0, 0, 24});
        pick("smlouva.docx", "PK".getBytes("US-ASCII"));
        pick("poznamka.txt", "Číslo okna: 3".getBytes("UTF-8"));
        RecyclerView attached = task.getView().findViewById(R.id.task_documents);
        Screens.waitUntil("uploads", () -> Rows.count(attached) == 4
                && Rows.row(attached, 3).findViewById(R.id.holder_documents_delete).isShown());

        // opened from the list: photo in the zoomable view, video played, text shown, other types handed on
        DocumentActivity photo = open(attached, "okno.jpg");
        assertTrue(Screens.shown(photo, R.id.document_photo));
        DocumentActivity video = open(attached, "zaznam.mp4");
        assertTrue(Screens.shown(video, R.id.document_video));
        DocumentActivity text = open(attached, "poznamka.txt");
        assertEquals("Číslo okna: 3", Screens.text(text, R.id.document_text));
        DocumentActivity other = open(attached, "smlouva.docx");
        assertTrue(Screens.shown(other, R.id.document_external));
        Screens.click(other, R.id.document_external);
        Intent view = shadowOf(other).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("cz.pelvoro.pillow.fileprovider", view.getData().getAuthority());
        assertEquals("application/msword", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // sent with the question's new post, the attachments appear under it
        Screens.type(menu, R.id.task_text, "Posílám fotku okna.");
        Screens.click(menu, R.id.task_send);
        RecyclerView posts = posts();
        Screens.waitUntil("post sent", () -> Rows.count(attached) == 0);
        RecyclerView sent = Rows.withText(posts, "Posílám fotku okna.").findViewById(R.id.post_documents);
        assertEquals(4, Rows.count(sent));
    }
}

/*
 * Each test logs in with a password against the server set up by Session, opens a policy from the
 * home screen through PolicyScreens, and drives its fragments. Results are checked on screen or by
 * asking the server itself: avatar() fetches the photo of policy AP1 through the app's own Api, so
 * an upload or delete counts only once the server holds it. The photo tests write JPEG bytes into
 * the app's files or cache first, then hand the started camera or gallery screen a result that
 * points at that file.
 */
package cz.pelvoro.pillow.jobs.policies;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.car.CameraActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.fragments.policy.AgentFragment;
import cz.pelvoro.pillow.fragments.policy.PolicyAPFragment;
import cz.pelvoro.pillow.fragments.policy.PolicyDetailFragment;
import cz.pelvoro.pillow.fragments.policy.PolicyPM1Fragment;
import cz.pelvoro.pillow.fragments.policy.PolicyRP1Fragment;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import okhttp3.ResponseBody;
import retrofit2.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** J29 a policy's overview, J30 its photo, J31 its details, J38 its agent. */
@RunWith(RobolectricTestRunner.class)
public class PolicyOverviewTest {

    /**
     * The policy number the details of "Moje Octavia" show, and the policy whose photo avatar()
     * reads after that overview uploads one.
     */
    private static final String AP1 = "1000000101";

    /**
     * The home screen after login, made anew before every test by setUp.
     */
    private MenuActivity menu;

    @Before
    public void setUp() {
        Session.server();
        // Notifications were allowed earlier, so the home screen leaves no permission request pending.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        menu = Session.loginWithPassword();
    }

    /** J29: each product opens its own overview with its menu rows; PM1 shows the ski row for its ODO pillow. */
    @Test
    public void overviewPerProduct() {
        PolicyAPFragment ap = PolicyScreens.openPolicy(menu, "Moje Octavia", PolicyAPFragment.class);
        RecyclerView list = ap.getView().findViewById(R.id.policy_recycler);
        assertTrue(PolicyScreens.texts(list), PolicyScreens.showsRow(list, "Car and green card"));
        assertTrue(PolicyScreens.showsRow(list, menu.getString(R.string.button_photo_odo)));
        // The agent row comes with a later answer, so it is polled rather than asserted at once.
        Screens.waitUntil("agent row", () -> PolicyScreens.showsRow(list, "Agent"));

        PolicyPM1Fragment pm = PolicyScreens.openPolicy(menu, "Byt Praha", PolicyPM1Fragment.class);
        RecyclerView pmList = pm.getView().findViewById(R.id.policy_recycler);
        assertTrue(PolicyScreens.texts(pmList), PolicyScreens.showsRow(pmList, "Ski certificate"));
        assertTrue(PolicyScreens.showsRow(pmList, "Property"));

        PolicyRP1Fragment rp = PolicyScreens.openPolicy(menu, "Úrazové", PolicyRP1Fragment.class);
        RecyclerView rpList = rp.getView().findViewById(R.id.policy_recycler);
        assertTrue(PolicyScreens.texts(rpList), PolicyScreens.showsRow(rpList, "Insured person"));
        // The agent row is shown only when the policy has an agent; this one has none.
        Screens.waitForAnswers("agent");
        // Absence is checked only after the pending answers are in; checked earlier, it would pass
        // even if the row were added later.
        assertFalse(PolicyScreens.showsRow(rpList, "Agent"));
    }

    /** J30: a camera photo and a gallery picture are uploaded as the policy photo, "default" deletes it, a too large one is refused. */
    @Test
    public void policyPhotoFromCameraGalleryAndDefault() throws IOException {
        PolicyAPFragment ap = PolicyScreens.openPolicy(menu, "Moje Octavia", PolicyAPFragment.class);
        RecyclerView list = ap.getView().findViewById(R.id.policy_recycler);
        // With both permissions granted up front, the sheet's buttons start the camera and gallery
        // without a permission request, unlike the details test below.
        shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);

        // The camera screen writes its JPEG into the app's files and returns the file name.
        byte[] cameraJpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        // The file name must match the PHOTO_FILE_NAME extra handed back below; the bytes begin
        // and end with the JPEG start and end markers.
        Files.write(new File(menu.getFilesDir(), "camera.jpg").toPath(), cameraJpeg);
        openPhotoSheet(list);
        shadowOf(menu).clearNextStartedActivities();
        Screens.click(menu, R.id.photo_bottom_take);
        ShadowActivity.IntentForResult camera = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        shadowOf(menu).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra(CameraActivity.PHOTO_FILE_NAME, "camera.jpg"));
        // Only the length, 7 bytes, is compared: it is enough to tell that this photo, and not an
        // earlier one, is now on the server.
        Screens.waitUntil("camera photo uploaded", () -> cameraJpeg.length == avatar().length);

        // Eight bytes instead of seven, so the length check below cannot pass on the camera photo
        // still on the server.
        byte[] galleryJpeg = {(byte) 0xFF, (byte) 0xD8, 9, 8, 7, 6, (byte) 0xFF, (byte) 0xD9};
        File picked = new File(menu.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), galleryJpeg);
        openPhotoSheet(list);
        Screens.click(menu, R.id.photo_bottom_choose);
        ShadowActivity.IntentForResult gallery = shadowOf(menu).getNextStartedActivityForResult();
        // The gallery button starts a chooser; the pick intent is wrapped inside it under
        // EXTRA_INTENT.
        Intent pick = gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked picture comes back as a file Uri into the cache, as a gallery would return a
        // content address.
        shadowOf(menu).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Screens.waitUntil("gallery photo uploaded", () -> galleryJpeg.length == avatar().length);
        assertArrayEquals(galleryJpeg, avatar());

        openPhotoSheet(list);
        Screens.click(menu, R.id.photo_bottom_default);
        // Once the server has no photo, avatar() gets an unsuccessful answer and returns an empty
        // array.
        Screens.waitUntil("photo deleted", () -> avatar().length == 0);

        // A picture over 10 MB is refused with a message and not uploaded.
        File large = new File(menu.getCacheDir(), "large.jpg");
        // 10 * 1024 * 1024 + 1 = 10,485,761 bytes, one byte over the 10 MB limit.
        Files.write(large.toPath(), new byte[10 * 1024 * 1024 + 1]);
        openPhotoSheet(list);
        Screens.click(menu, R.id.photo_bottom_choose);
        gallery = shadowOf(menu).getNextStartedActivityForResult();
        shadowOf(menu).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(large)));
        Screens.waitUntil("size error", () -> menu.getString(R.string.error_file_size).equals(Screens.dialogMessage()));
        Screens.waitForAnswers("an upload, if one was started");
        // Still empty from the "default" step, so any upload of the large file would show here.
        assertEquals(0, avatar().length);
    }

    /** J30 from the details screen: the camera is started once the user grants the camera permission. */
    @Test
    public void detailPhotoAfterCameraPermission() throws IOException {
        PolicyAPFragment ap = PolicyScreens.openPolicy(menu, "Moje Octavia", PolicyAPFragment.class);
        PolicyDetailFragment detail = PolicyScreens.openRow(menu, ap, R.id.policy_recycler, "Policy detail", PolicyDetailFragment.class);
        RecyclerView rows = detail.getView().findViewById(R.id.policy_payments_recycler);
        // The details load with a later answer; their rows are polled until the policy number
        // appears.
        Screens.waitUntil("details", () -> PolicyScreens.showsRow(rows, AP1));
        byte[] cameraJpeg = {(byte) 0xFF, (byte) 0xD8, 4, 4, 4, (byte) 0xFF, (byte) 0xD9};
        Files.write(new File(menu.getFilesDir(), "detail.jpg").toPath(), cameraJpeg);

        openPhotoSheet(rows);
        shadowOf(menu).clearNextStartedActivities();
        // The overview below has a photo sheet with the same ids: tap the one of the details screen.
        detail.getView().findViewById(R.id.photo_bottom_take).performClick();
        Screens.settle();
        // No CAMERA grant was made in this test, so the tap asks for the permission before
        // starting anything.
        ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The test delivers the grant itself, as the system dialog would; the fragment then goes
        // on to start the camera.
        menu.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        shadowOf(menu).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra(CameraActivity.PHOTO_FILE_NAME, "detail.jpg"));
        // The same 7-byte length check as above, followed by a byte-for-byte comparison.
        Screens.waitUntil("photo uploaded", () -> cameraJpeg.length == avatar().length);
        assertArrayEquals(cameraJpeg, avatar());
    }

    /**
     * J31 and J38: the details, opaque over the overview beneath, show the policy number; the agent screen shows the
     * agent and calls them.
     */
    @Test
    public void detailsAndAgent() {
        PolicyAPFragment ap = PolicyScreens.openPolicy(menu, "Moje Octavia", PolicyAPFragment.class);
        PolicyDetailFragment detail = PolicyScreens.openRow(menu, ap, R.id.policy_recycler, "Policy detail", PolicyDetailFragment.class);
        // An opaque background keeps the overview beneath from showing through the details.
        assertEquals(PixelFormat.OPAQUE, detail.getView().getBackground().getOpacity());
        RecyclerView rows = detail.getView().findViewById(R.id.policy_payments_recycler);
        Screens.waitUntil("policy number", () -> PolicyScreens.showsRow(rows, AP1));
        assertTrue(PolicyScreens.texts(rows), PolicyScreens.showsRow(rows, "Who is who"));

        // Back returns to the same overview, so the agent row is opened from ap again.
        menu.onBackPressed();
        Screens.settle();
        AgentFragment agent = PolicyScreens.openRow(menu, ap, R.id.policy_recycler, "Agent", AgentFragment.class);
        Screens.waitUntil("agent", () -> "Petr Dvořák".equals(Screens.text(menu, R.id.agent_name)));
        assertEquals("Agentura Dvořák s.r.o.", Screens.text(menu, R.id.agent_company));
        shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        shadowOf(menu).clearNextStartedActivities();
        Screens.click(menu, R.id.agent_phone);
        // The phone tap first asks for confirmation; CALL_PHONE is already granted, so the
        // positive button places the call directly.
        Screens.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
        Intent call = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+420601234567", call.getDataString());
        // Placing the call leaves the agent screen in place.
        assertTrue(agent.isVisible());
    }

    /** J38: an agent without a superior agency hides the company row. */
    @Test
    public void agentWithoutSuperiorHidesCompany() {
        PolicyAPFragment ap = PolicyScreens.openPolicy(menu, "Služební Fabia", PolicyAPFragment.class);
        PolicyScreens.openRow(menu, ap, R.id.policy_recycler, "Agent", AgentFragment.class);
        Screens.waitUntil("agent", () -> "Lenka Malá".equals(Screens.text(menu, R.id.agent_name)));
        // The name is shown while the company row is hidden.
        assertFalse(Screens.shown(menu, R.id.agent_row_company));
    }

    /**
     * The row at adapter position 0 is the header; its icon opens the photo sheet, and settling
     * lets the sheet appear before its buttons are tapped.
     */
    private void openPhotoSheet(RecyclerView list) {
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.holder_icon_header_icon).performClick();
        Screens.settle();
    }

    /** The policy photo the server now holds (empty when it has none). */
    private byte[] avatar() {
        try {
            // A blocking call with the user's REST id, the policy number and the MEDIUM size, made
            // through the same service the app uses.
            Response<ResponseBody> response = Api.getService(menu).getPolicyAvatar(Prefs.getRestUid(menu), AP1, "MEDIUM").execute();
            // Any unsuccessful answer is read as "no photo", which is how the delete step sees the
            // photo gone.
            return response.isSuccessful() ? response.body().bytes() : new byte[0];
        } catch (IOException e) {
            // Wrapped unchecked so the method can be called inside waitUntil lambdas, which cannot
            // throw IOException.
            throw new RuntimeException(e);
        }
    }
}

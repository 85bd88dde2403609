package cz.pelvoro.pillow.jobs.policies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.change.SpzConfirmActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.fragments.account.AccountFragment;
import cz.pelvoro.pillow.fragments.car.KmsFragment;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** J26 browsing the policies, J27 acting on a policy's issue button, J28 asking for a new policy. */
@RunWith(RobolectricTestRunner.class)
public class PoliciesListTest {

    private MenuActivity menu;

    @Before
    public void setUp() {
        Session.server();
        // Notifications were allowed earlier, so the home screen leaves no permission request pending.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        menu = Session.loginWithPassword();
    }

    /** J26: valid policies with their tasks and days left first; offers and ended policies under their own toggles. */
    @Test
    public void listsValidOffersAndEndedPolicies() {
        RecyclerView list = PolicyScreens.policies(menu);
        assertEquals("4", Screens.text(menu, R.id.policies_valid_count));
        assertTrue(PolicyScreens.texts(list), PolicyScreens.showsRow(list, "Moje Octavia"));
        assertTrue(PolicyScreens.showsRow(list, "Byt Praha"));
        assertTrue(PolicyScreens.showsRow(list, menu.getString(R.string.button_photo_odo)));
        // the task is due in 14 days, at midnight
        String daysLeft = menu.getString(R.string.now_time_km).replace("%)", "13 " + menu.getString(R.string.days_five));
        assertTrue(PolicyScreens.texts(list), PolicyScreens.showsRow(list, daysLeft));
        assertFalse(PolicyScreens.showsRow(list, "Stará Felicia"));
        // the change task's parameter is the change, not a date: its row shows no time left
        assertTrue(PolicyScreens.texts(list), PolicyScreens.showsRow(list, "Confirm the policy change"));
        assertFalse(PolicyScreens.texts(list), PolicyScreens.texts(list).contains("()"));

        Screens.click(menu, R.id.policies_offers);
        assertTrue(PolicyScreens.texts(list), PolicyScreens.showsRow(list, "Nabídka Toyota Corolla"));
        assertFalse(PolicyScreens.showsRow(list, "Moje Octavia"));

        Screens.click(menu, R.id.policies_invalid);
        assertTrue(PolicyScreens.texts(list), PolicyScreens.showsRow(list, "Stará Felicia"));
    }

    /** J27: the task buttons route by issue code: odometer photo, payment in the wallet, confirming a change. */
    @Test
    public void issueButtonsOpenTheirTask() {
        RecyclerView list = PolicyScreens.policies(menu);
        PolicyScreens.clickRow(list, menu.getString(R.string.button_photo_odo));
        Screens.fragment(menu, KmsFragment.class);

        list = PolicyScreens.policies(menu);
        PolicyScreens.clickRow(list, menu.getString(R.string.pay));
        Screens.fragment(menu, AccountFragment.class);

        list = PolicyScreens.policies(menu);
        shadowOf(menu).clearNextStartedActivities();
        PolicyScreens.clickRow(list, menu.getString(R.string.confirm));
        Screens.next(menu, SpzConfirmActivity.class);
    }

    /** J28: the new-policy sheet offers the sales number (a call once CALL_PHONE is granted) and the web calculator. */
    @Test
    public void newPolicyByPhoneOrWeb() {
        RecyclerView list = PolicyScreens.policies(menu);
        PolicyScreens.clickRow(list, menu.getString(R.string.new_policy));
        Screens.click(menu, R.id.new_policy_phone);
        AlertDialog dialog = Screens.dialog();
        assertNotNull(dialog);
        // Without the permission the app asks for it; once the user grants it, the call is placed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
        ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        shadowOf(menu).clearNextStartedActivities();
        menu.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + menu.getString(R.string.new_policy_phone_number_cz), call.getDataString());

        Screens.click(menu, R.id.new_policy_web);
        Intent web = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(menu.getString(R.string.calculator_url_cz), web.getDataString());
    }
}

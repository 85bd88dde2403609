/*
 * Robolectric tests for the licence plate screens, driven through the app's own lists and buttons
 * against the insurer server. One test edits the plate from the car details of policy 1000000101,
 * first with a plate that must be refused and then with a valid one. The other two open a prepared
 * plate change from the policies list, then either sign it with the one-time codes or reject it.
 */
package cz.pelvoro.pillow.jobs.change;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.authorize.AuthorizeActivity;
import cz.pelvoro.pillow.activities.cancel.DoneActivity;
import cz.pelvoro.pillow.activities.change.SpzActivity;
import cz.pelvoro.pillow.activities.change.SpzConfirmActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.fragments.policy.CarAndCardFragment;
import cz.pelvoro.pillow.fragments.policy.PoliciesFragment;
import cz.pelvoro.pillow.fragments.policy.PolicyAPFragment;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;

import insurer.api.InsurerServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J74–J75: adding or changing the licence plate, and confirming or rejecting a prepared plate change. */
@RunWith(RobolectricTestRunner.class)
public class PlateTest {

    private InsurerServer server;

    @Before
    public void setUp() {
        // Kept so the confirm test can read the one-time codes the server sent.
        server = Session.server();
    }

    /**
     * J74: a plate with a letter Czech plates never use is not sent; a valid one changes the plate, the screen
     * answers RESULT_OK and the car details show the new plate.
     */
    @Test
    public void changePlateFromCarDetails() {
        MenuActivity menu = Session.loginWithPassword();
        PolicyAPFragment overview = Policies.overview(menu, "1000000101");
        Rows.tapText(overview.getView().findViewById(R.id.policy_recycler),
                menu.getResources().getStringArray(R.array.policy_ap1_titles)[2]);
        CarAndCardFragment car = Screens.fragment(menu, CarAndCardFragment.class);
        RecyclerView rows = car.getView().findViewById(R.id.carandcard_recycler);
        // Waiting for the current plate makes sure the car rows are loaded before row 5, the plate
        // row, is tapped by position.
        Rows.waitForRow(rows, "1AB2345");
        Rows.tap(rows, 5);
        SpzActivity spz = Rows.next(menu, SpzActivity.class);
        Screens.type(spz, R.id.spz_new, "1AO2345");
        Screens.click(spz, R.id.spz_confirm);
        // Lets every pending answer arrive, so a change sent by mistake would already have started
        // the done screen before the check below.
        Screens.waitForAnswers("a plate change, if one was sent");
        // Rows.started also drops every intent started so far, so the following next call only
        // sees screens started by the second confirm.
        assertFalse(Rows.started(spz, DoneActivity.class));

        Screens.type(spz, R.id.spz_new, "3AC4567");
        Screens.click(spz, R.id.spz_confirm);
        DoneActivity done = Rows.next(spz, DoneActivity.class);
        assertEquals(spz.getString(R.string.spz_changed), Screens.text(done, R.id.done_message));
        // Hands the plate screen's result to the home screen. Only after that is the car list
        // expected to show the new plate.
        Rows.back(menu, spz);
        assertEquals(Activity.RESULT_OK, shadowOf(spz).getResultCode());
        Rows.waitForRow(rows, "3AC4567");
    }

    /** J75: the prepared plate change on AP2, opened from its task in the list, is signed with the e-mailed code. */
    @Test
    public void confirmPreparedPlateChange() {
        SpzConfirmActivity confirm = openPlateConfirmation();
        Screens.click(confirm, R.id.spz_confirm_finish);
        AuthorizeActivity authorize = Rows.next(confirm, AuthorizeActivity.class);
        Codes.enter(server, authorize);
        // The confirm screen must get the authorization result before the done screen is awaited.
        Rows.back(confirm, authorize);
        DoneActivity done = Rows.next(confirm, DoneActivity.class);
        assertEquals(confirm.getString(R.string.spz_changed), Screens.text(done, R.id.done_message));
    }

    /** J75: rejecting the prepared plate change reports it as cancelled. */
    @Test
    public void rejectPreparedPlateChange() {
        SpzConfirmActivity confirm = openPlateConfirmation();
        Screens.click(confirm, R.id.spz_confirm_cancel);
        DoneActivity done = Rows.next(confirm, DoneActivity.class);
        assertEquals(confirm.getString(R.string.change_canceled), Screens.text(done, R.id.done_message));
    }

    private static SpzConfirmActivity openPlateConfirmation() {
        MenuActivity menu = Session.loginWithPassword();
        Screens.click(menu, R.id.menu_policies);
        PoliciesFragment policies = Screens.fragment(menu, PoliciesFragment.class);
        RecyclerView list = policies.getView().findViewById(R.id.policies_recycler);
        Screens.waitUntil("policies", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
        // Only the part of the label before the first " (" is searched for, so the row matches
        // whatever the brackets hold.
        Rows.tapText(list, menu.getString(R.string.policy_change_confirm).split(" \\(")[0]);
        SpzConfirmActivity confirm = Rows.next(menu, SpzConfirmActivity.class);
        // The plate is filled in after the screen opens, so it is polled for. The policy number is
        // checked once it appears.
        Screens.waitUntil("new plate", () -> "2BD7788".equals(Screens.text(confirm, R.id.spz_confirm_spz)));
        assertEquals("1000000102", Screens.text(confirm, R.id.spz_confirm_policy_id));
        return confirm;
    }
}

package cz.pelvoro.pillow.jobs.change;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.authorize.AuthorizeActivity;
import cz.pelvoro.pillow.activities.cancel.CancelActivity;
import cz.pelvoro.pillow.activities.cancel.CancelConfirmActivity;
import cz.pelvoro.pillow.activities.cancel.CancelExecuteActivity;
import cz.pelvoro.pillow.activities.cancel.CancelOfferActivity;
import cz.pelvoro.pillow.activities.cancel.CancelTypeActivity;
import cz.pelvoro.pillow.activities.cancel.DoneActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.fragments.policy.PoliciesFragment;
import cz.pelvoro.pillow.fragments.policy.PolicyAPFragment;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;

import insurer.api.InsurerServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** J66–J68: cancelling a policy, confirming or rejecting the cancellation, withdrawing an offer. */
@RunWith(RobolectricTestRunner.class)
public class CancelTest {

    private InsurerServer server;
    private MenuActivity menu;

    @Before
    public void setUp() {
        server = Session.server();
    }

    /**
     * J66 + J67: the form sends a cancellation at the period's end that the client is to accept; the confirmation
     * shows its date, and the codes sent by e-mail and SMS accept it.
     */
    @Test
    public void cancelAtPeriodEndAndConfirm() {
        CancelActivity cancel = openCancel("1000000101");
        RecyclerView form = pickType(cancel, 0);
        Rows.tap(form, 5); // continue
        CancelConfirmActivity confirm = Rows.next(cancel, CancelConfirmActivity.class);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 60);
        assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(day.getTime()),
                Screens.text(confirm, R.id.cancel_confirm_date));
        assertEquals("1000000101", Screens.text(confirm, R.id.cancel_confirm_policy));

        Screens.click(confirm, R.id.cancel_confirm_continue);
        AuthorizeActivity authorize = Rows.next(confirm, AuthorizeActivity.class);
        Codes.enter(server, authorize);
        Rows.back(confirm, authorize);
        CancelExecuteActivity execute = Rows.next(confirm, CancelExecuteActivity.class);
        String complete = execute.getString(R.string.complete);
        Screens.waitUntil("cancellation accepted", () -> complete.equals(Screens.text(execute, R.id.done_title)));
        // rebuilt (a rotation), the outcome stays and the acceptance is not sent again
        CancelExecuteActivity turned = Screens.recreated(execute);
        Screens.waitForAnswers("an acceptance sent again");
        assertEquals(complete, Screens.text(turned, R.id.done_title));
    }

    /**
     * J67: Back on the confirmation that the form opened rejects the request on the server, so the same form can
     * send it again (the server refuses a second request while one waits).
     */
    @Test
    public void backOnConfirmationRejectsRequest() {
        CancelActivity cancel = openCancel("1000000101");
        RecyclerView form = pickType(cancel, 0);
        Rows.tap(form, 5);
        CancelConfirmActivity confirm = Rows.next(cancel, CancelConfirmActivity.class);
        confirm.onBackPressed();
        Rows.back(cancel, confirm);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(confirm).getResultCode());

        Rows.tap(form, 5);
        Rows.next(cancel, CancelConfirmActivity.class);
    }

    /**
     * J66 with the odometer part: a vehicle taken off the register asks for the reading; 0 km is refused, a real
     * reading without the client's confirmation cancels at once and reports the request as sent.
     */
    @Test
    public void deregisteredVehicleNeedsValidReading() {
        CancelActivity cancel = openCancel("1000000101");
        RecyclerView form = pickType(cancel, 1);
        Rows.tap(form, 5); // opens the odometer part
        TextView km = Rows.row(form, 6).itemView.findViewById(R.id.holder_edit_value);
        km.setText("0");
        Rows.tap(form, 10);
        assertEquals(cancel.getString(R.string.error_km_value), Screens.dialogMessage());
        Screens.dialog().dismiss();

        km.setText("48200");
        Rows.tap(form, 4); // the client does not confirm
        Rows.tap(form, 10);
        DoneActivity done = Rows.next(cancel, DoneActivity.class);
        assertEquals(cancel.getString(R.string.sent), Screens.text(done, R.id.done_message));
        done.finish();
        Rows.back(cancel, done);
        assertTrue(cancel.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());
    }

    /**
     * J67 from the policy list: a request left waiting shows its task; the task opens the confirmation with the
     * request's date, and closing it rejects the request, so the refreshed list drops the task.
     */
    @Test
    public void rejectWaitingRequestFromTask() {
        CancelActivity cancel = openCancel("1000000101");
        Rows.tap(pickType(cancel, 0), 5);
        Rows.next(cancel, CancelConfirmActivity.class); // the app is left on it, unanswered

        menu.onBackPressed(); // the detail
        menu.onBackPressed(); // the overview
        PoliciesFragment policies = Screens.fragment(menu, PoliciesFragment.class);
        RecyclerView list = policies.getView().findViewById(R.id.policies_recycler);
        policies.onRefresh(); // pulled down
        String task = menu.getString(R.string.policy_end_confirm).split(" \\(")[0];
        Rows.waitForRow(list, task);
        Rows.tapText(list, task);
        CancelConfirmActivity confirm = Rows.next(menu, CancelConfirmActivity.class);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 60);
        assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(day.getTime()),
                Screens.text(confirm, R.id.cancel_confirm_date));
        Screens.click(confirm, R.id.cancel_confirm_close);
        Rows.back(menu, confirm);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        Screens.waitUntil("task gone", () -> {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                if (Rows.shows(Rows.row(list, i).itemView, task)) {
                    return false;
                }
            }
            return true;
        });
    }

    /** J68: an offer is withdrawn from its detail. */
    @Test
    public void withdrawOffer() {
        menu = Session.loginWithPassword();
        Screens.click(menu, R.id.menu_policies);
        PoliciesFragment policies = Screens.fragment(menu, PoliciesFragment.class);
        RecyclerView list = policies.getView().findViewById(R.id.policies_recycler);
        Rows.waitForRow(list, "1000000101");
        Screens.click(menu, R.id.policies_offers);
        Rows.waitForRow(list, "9000000105");
        Rows.tapText(list, "9000000105");
        PolicyAPFragment overview = Screens.fragment(menu, PolicyAPFragment.class);
        Rows.tapText(overview.getView().findViewById(R.id.policy_recycler),
                menu.getResources().getStringArray(R.array.policy_ap1_titles)[0]);
        Rows.tap(Policies.detailList(menu), 7);
        CancelOfferActivity offer = Rows.next(menu, CancelOfferActivity.class);
        Screens.click(offer, R.id.cancel_offer_continue);
        DoneActivity done = Rows.next(offer, DoneActivity.class);
        assertEquals(offer.getString(R.string.offer_canceled), Screens.text(done, R.id.done_message));
    }

    /** Logs in and opens the cancel form from the policy detail's cancel row. */
    private CancelActivity openCancel(String policyId) {
        menu = Session.loginWithPassword();
        Policies.detail(menu, policyId);
        Rows.tap(Policies.detailList(menu), 5);
        return Rows.next(menu, CancelActivity.class);
    }

    /** Confirms the truthfulness switch and picks the cancel type at this position of the server's list. */
    private static RecyclerView pickType(CancelActivity cancel, int type) {
        RecyclerView form = cancel.findViewById(R.id.cancel_recycler);
        Rows.tap(form, 0);
        Rows.tap(form, 1);
        CancelTypeActivity types = Rows.next(cancel, CancelTypeActivity.class);
        RecyclerView typeList = types.findViewById(R.id.cancel_type_recycler);
        Rows.tap(typeList, type);
        Rows.tap(typeList, typeList.getAdapter().getItemCount() - 1);
        Rows.back(cancel, types);
        return form;
    }
}

package cz.pelvoro.pillow.jobs.change;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.cancel.DoneActivity;
import cz.pelvoro.pillow.activities.change.AddRiskActivity;
import cz.pelvoro.pillow.activities.change.PolicyChangeActivity;
import cz.pelvoro.pillow.activities.change.PolicyConfirmActivity;
import cz.pelvoro.pillow.activities.change.VariantsActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.fragments.workflow.TaskFragment;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;
import cz.pelvoro.pillow.utils.Prefs;

import insurer.api.InsurerServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J69, J70, J72, J73: editing a policy change, reviewing it and signing or rejecting it. */
@RunWith(RobolectricTestRunner.class)
public class ChangeTest {

    private InsurerServer server;

    @Before
    public void setUp() {
        server = Session.server();
    }

    /**
     * J69 + J72: partner garages only instead of all garages, which leaves the price as it is; the change is reviewed
     * and signed with the e-mailed code.
     */
    @Test
    public void placeOfRepairSigned() {
        MenuActivity menu = Session.loginWithPassword();
        Policies.detail(menu, "1000000101");
        Rows.tap(Policies.detailList(menu), 6);
        PolicyChangeActivity editor = Rows.next(menu, PolicyChangeActivity.class);
        RecyclerView rows = editor.findViewById(R.id.policy_change_recycler);
        Rows.waitForRow(rows, editor.getString(R.string.place_of_repair));
        Rows.tapText(rows, editor.getString(R.string.place_of_repair));
        VariantsActivity variants = Rows.next(editor, VariantsActivity.class);
        ((NumberPicker) variants.findViewById(R.id.variants_wheel)).setValue(0);
        Screens.click(variants, R.id.variants_done);
        Rows.back(editor, variants);
        Screens.waitUntil("continue", () -> Screens.shown(editor, R.id.policy_change_continue));
        assertEquals(Screens.text(editor, R.id.policy_change_price_before), Screens.text(editor, R.id.policy_change_price_after));
        Codes.signChange(server, editor);
    }

    /**
     * J70 + J72: the collision-with-game cover is switched on in the risk screen and comes back to the editor with
     * its premium added; the change is then reviewed and rejected.
     */
    @Test
    public void addedRiskRejected() {
        MenuActivity menu = Session.loginWithPassword();
        Policies.detail(menu, "1000000101");
        Rows.tap(Policies.detailList(menu), 6);
        PolicyChangeActivity editor = Rows.next(menu, PolicyChangeActivity.class);
        RecyclerView rows = editor.findViewById(R.id.policy_change_recycler);
        Rows.waitForRow(rows, "Střet se zvěří", editor.getString(R.string.not_insured));
        Rows.tapText(rows, "Střet se zvěří");
        AddRiskActivity risk = Rows.next(editor, AddRiskActivity.class);
        RecyclerView riskRows = risk.findViewById(R.id.add_risk_recycler);
        Rows.tap(riskRows, 0); // insured
        Screens.waitUntil("risk saved", () -> !Screens.shown(risk, R.id.progress));
        Rows.tapText(riskRows, risk.getString(R.string.cont));
        Rows.back(editor, risk);
        Screens.waitUntil("risk insured", () -> !Rows.hasRow(rows, "Střet se zvěří", editor.getString(R.string.not_insured)));
        Screens.waitUntil("continue", () -> Screens.shown(editor, R.id.policy_change_continue));
        assertTrue(Screens.text(editor, R.id.policy_change_price_after).startsWith("1,785.00"));
        Screens.click(editor, R.id.policy_change_continue);

        PolicyConfirmActivity confirm = Rows.next(editor, PolicyConfirmActivity.class);
        Screens.click(confirm, R.id.policy_confirm_cancel);
        DoneActivity done = Rows.next(confirm, DoneActivity.class);
        assertEquals(confirm.getString(R.string.change_canceled), Screens.text(done, R.id.done_message));
    }

    /**
     * J69 leave + J73 continue: leaving an edited new change reverts it on the server; the detail's change row then
     * continues the same change (a second one would be refused), which shows the original place of repair.
     */
    @Test
    public void leftChangeContinuesUnedited() {
        MenuActivity menu = Session.loginWithPassword();
        Policies.detail(menu, "1000000101");
        Rows.tap(Policies.detailList(menu), 6);
        PolicyChangeActivity editor = Rows.next(menu, PolicyChangeActivity.class);
        RecyclerView rows = editor.findViewById(R.id.policy_change_recycler);
        String all = editor.getString(R.string.vsechny_autorizovane_smluvni_neznackove);
        Rows.waitForRow(rows, editor.getString(R.string.place_of_repair), all);
        Rows.tapText(rows, editor.getString(R.string.place_of_repair));
        VariantsActivity variants = Rows.next(editor, VariantsActivity.class);
        ((NumberPicker) variants.findViewById(R.id.variants_wheel)).setValue(0);
        Screens.click(variants, R.id.variants_done);
        Rows.back(editor, variants);
        Screens.waitUntil("edit saved", () -> Screens.shown(editor, R.id.policy_change_continue));

        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Rows.back(menu, editor);
        Rows.tap(Policies.detailList(menu), 6);
        PolicyChangeActivity again = Rows.next(menu, PolicyChangeActivity.class);
        Rows.waitForRow(again.findViewById(R.id.policy_change_recycler), again.getString(R.string.place_of_repair), all);
    }

    /**
     * J73: a change that cannot start now. A policy that began today offers waiting till tomorrow; the client's own
     * other open change can be continued; a change someone else started leaves waiting or contacting the service.
     */
    @Test
    public void blockedChangeDialogs() {
        MenuActivity menu = Session.loginWithPassword();
        server.beginToday("1000000101");
        Policies.detail(menu, "1000000101");
        Rows.tap(Policies.detailList(menu), 6);
        android.app.AlertDialog dialog = blocked(menu.getString(R.string.cant_continue_change_message));
        assertEquals(menu.getString(R.string.wait_till_tomorrow), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        server.openChange("1000000101", "POLICY_LIC_PL_CH_REQ", Prefs.getUserObjId(menu));
        Rows.tap(Policies.detailList(menu), 6);
        dialog = blocked(menu.getString(R.string.cant_start_change_message));
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(Rows.started(menu, PolicyChangeActivity.class));

        server.openChange("1000000101", "POLICY_CHANGE_REQ", 500);
        Rows.tap(Policies.detailList(menu), 6);
        dialog = blocked(menu.getString(R.string.cant_continue_change_message));
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        Screens.fragment(menu, TaskFragment.class);
    }

    private static void press(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        Screens.settle();
    }

    /** Waits for the dialog that tells why the change cannot start, showing this message. */
    private static android.app.AlertDialog blocked(String message) {
        Screens.waitUntil("dialog: " + message, () -> message.equals(Screens.dialogMessage()));
        return Screens.dialog();
    }
}

package cz.pelvoro.pillow.jobs.change;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.change.PolicyChangeActivity;
import cz.pelvoro.pillow.activities.change.RoleActivity;
import cz.pelvoro.pillow.activities.change.VariantsActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;

import insurer.api.InsurerServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J71: changing the vehicle owner or operator within a policy change. */
@RunWith(RobolectricTestRunner.class)
public class RoleTest {

    private InsurerServer server;

    @Before
    public void setUp() {
        server = Session.server();
    }

    /** J71: from the detail's owner row, another party on the policy becomes the owner; the change editor shows her. */
    @Test
    public void ownerBecomesListedParty() {
        MenuActivity menu = Session.loginWithPassword();
        Policies.detail(menu, "1000000101");
        Rows.tap(Policies.detailList(menu), 11);
        RoleActivity role = Rows.next(menu, RoleActivity.class);
        Rows.tapText(role.findViewById(R.id.role_recycler), "Petra");
        PolicyChangeActivity editor = Rows.next(role, PolicyChangeActivity.class);
        RecyclerView rows = editor.findViewById(R.id.policy_change_recycler);
        Rows.waitForRow(rows, editor.getString(R.string.owner), "Petra Nováková");
    }

    /**
     * J71 with a new party: a person with a wrong birth number is refused with the missing items; with a valid one,
     * name and address the person becomes the operator in the change editor, and once signed in the policy's detail.
     */
    @Test
    public void newPersonBecomesOperator() {
        MenuActivity menu = Session.loginWithPassword();
        Policies.detail(menu, "1000000101");
        Rows.tap(Policies.detailList(menu), 10);
        RoleActivity role = Rows.next(menu, RoleActivity.class);
        RecyclerView rows = role.findViewById(R.id.role_recycler);
        int other = Rows.tapText(rows, role.getString(R.string.other_party));
        Rows.tap(rows, other + 1); // client type
        VariantsActivity types = Rows.next(role, VariantsActivity.class);
        Screens.click(types, R.id.variants_done); // the first type: a person with a birth number
        Rows.back(role, types);
        type(rows, other + 3, "7803150004");
        type(rows, other + 5, "Karel");
        type(rows, other + 6, "Dvořák");
        Rows.tapText(rows, role.getString(R.string.cont));
        assertTrue(Screens.dialogMessage().contains(role.getString(R.string.id)));
        Screens.dialog().dismiss();

        type(rows, other + 3, "7803150003");
        Rows.tapText(rows, role.getString(R.string.cont));
        View address = Rows.row(rows, other + 9).itemView;
        ((TextView) address.findViewById(R.id.address_zip)).setText("11000");
        ((TextView) address.findViewById(R.id.address_street)).setText("Nerudova");
        ((TextView) address.findViewById(R.id.address_number1)).setText("211");
        ((TextView) address.findViewById(R.id.address_number2)).setText("5");
        Rows.tapText(rows, role.getString(R.string.change));
        PolicyChangeActivity editor = Rows.next(role, PolicyChangeActivity.class);
        Rows.waitForRow(editor.findViewById(R.id.policy_change_recycler), editor.getString(R.string.operator), "Karel Dvořák");

        Screens.waitUntil("continue", () -> Screens.shown(editor, R.id.policy_change_continue));
        Codes.signChange(server, editor);
        // The detail gets the role screen's result once it is back in front, and reloads the policy.
        Rows.back(menu, role);
        RecyclerView detail = Policies.detailList(menu);
        Screens.waitUntil("new operator in the detail", () -> Rows.shows(Rows.row(detail, 10).itemView, "Karel Dvořák"));
    }

    private static void type(RecyclerView rows, int position, String text) {
        ((TextView) Rows.row(rows, position).itemView.findViewById(R.id.holder_edit_value)).setText(text);
    }
}

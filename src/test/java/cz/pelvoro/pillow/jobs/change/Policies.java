package cz.pelvoro.pillow.jobs.change;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.fragments.policy.PoliciesFragment;
import cz.pelvoro.pillow.fragments.policy.PolicyAPFragment;
import cz.pelvoro.pillow.fragments.policy.PolicyDetailFragment;
import cz.pelvoro.pillow.testsupport.Screens;

/** The way from the home screen to one AP policy's overview and detail, tapped as a user does. */
final class Policies {

    private Policies() {
    }

    /** Opens the policies tab and taps the row of the policy with this number. */
    static PolicyAPFragment overview(MenuActivity menu, String policyId) {
        Screens.click(menu, R.id.menu_policies);
        PoliciesFragment policies = Screens.fragment(menu, PoliciesFragment.class);
        RecyclerView list = policies.getView().findViewById(R.id.policies_recycler);
        Screens.waitUntil("policy " + policyId, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
        Rows.tapText(list, policyId);
        return Screens.fragment(menu, PolicyAPFragment.class);
    }

    /** Opens the policy's overview and its first menu row, the detail. */
    static PolicyDetailFragment detail(MenuActivity menu, String policyId) {
        PolicyAPFragment overview = overview(menu, policyId);
        RecyclerView rows = overview.getView().findViewById(R.id.policy_recycler);
        Rows.tapText(rows, menu.getResources().getStringArray(R.array.policy_ap1_titles)[0]);
        return Screens.fragment(menu, PolicyDetailFragment.class);
    }

    /** The rows of the detail shown last, once its progress overlay (loading or refreshing the policy) is gone. */
    static RecyclerView detailList(MenuActivity menu) {
        View detail = Screens.fragment(menu, PolicyDetailFragment.class).getView();
        Screens.waitUntil("policy detail loaded", () -> !detail.findViewById(R.id.progress).isShown());
        return detail.findViewById(R.id.policy_payments_recycler);
    }
}

/*
 * Shows an accident insurance policy. The shared PolicyFragment screen is reused, with an accident
 * drawable as the default photo and PolicyRP1Adapter for the list. The adapter calls back into
 * onMenu and onRisks. Both callbacks hide the two bottom sheets and ask MenuActivity to add the
 * next screen. onRisks passes the pillow id and the ids of its risks to RiskRP1Fragment, while
 * onPillow and onRisk do nothing.
 */
package cz.pelvoro.pillow.fragments.policy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.adapters.policy.PolicyRP1Adapter;
import cz.pelvoro.pillow.fragments.account.PaymentsFragment;
import cz.pelvoro.pillow.fragments.workflow.MessageSearchFragment;
import cz.pelvoro.pillow.fragments.workflow.TaskFragment;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParInsuranceRisk;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicyPillow;

import java.util.ArrayList;
import java.util.List;

public class PolicyRP1Fragment extends PolicyFragment {
    /**
     * Vytvori novou instanci.
     * @param policyId id smlouvy
     * @return fragment
     */
    public static PolicyRP1Fragment newInstance(String policyId) {
        PolicyRP1Fragment fragment = new PolicyRP1Fragment();

        Bundle arguments = new Bundle();
        arguments.putString("policy_id", policyId);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The default drawable is set before super.onCreateView, so it is already in place during
        // view creation and when the adapter is built below.
        photoResId = R.drawable.smlouva_uraz;

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Passes this fragment to the adapter so that its menu and risk-group clicks call onMenu
        // and onRisks.
        recycler.setAdapter(new PolicyRP1Adapter(getContext(), policy, photoResId,this));

        return view;
    }

    /**
     * Forwards a whole group of risks at once. If getActivity() is null the call is ignored, and
     * if the list is empty the risk screen still opens, just with no ids.
     */
    @Override
    public void onRisks(String pillowId, List<GwtXmlParInsuranceRisk> risks, String title, int action) {
        if (getActivity() != null) {
            sheetPay.setState(BottomSheetBehavior.STATE_HIDDEN);
            sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);

            // Only the ids are passed on, not the risk objects, in the same order as the list. For
            // example, risks with ids "a" and "b" become ["a", "b"].
            ArrayList<String> riskIds = new ArrayList<>();
            for (GwtXmlParInsuranceRisk r : risks) {
                riskIds.add(r.getId());
            }

            MenuActivity activity = (MenuActivity) getActivity();

            activity.addFragment(RiskRP1Fragment.newInstance(policy.getId(), pillowId, riskIds, action), title, "RiskRP1Fragment");
        }
    }

    @Override
    public void onMenu(int action) {
        if (getActivity() != null) {
            sheetPay.setState(BottomSheetBehavior.STATE_HIDDEN);
            sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);

            MenuActivity activity = (MenuActivity) getActivity();

            // This menu differs from the property policy's. Case 2 opens the insured person
            // screen, and the remaining screens start one index earlier, ending with AgentFragment
            // at 5.
            switch (action) {
                case 0:
                    activity.addFragment(PolicyDetailFragment.newInstance(policy.getId(), photoFilePath, photoResId), getString(R.string.policy), "PolicyDetailFragment");
                    break;
                case 1:
                    activity.addFragment(PaymentsFragment.newInstance(policy.getId(), account), policy.getName(), "PaymentsFragment");
                    break;
                case 2:
                    // The person screen receives the photo path and drawable id, just as the
                    // detail screen does.
                    activity.addFragment(PersonFragment.newInstance(policy.getId(), photoFilePath, photoResId),getString(R.string.insured_person) , "PersonFragment");
                    break;
                case 3:
                    activity.addFragment(MessageSearchFragment.newInstance(policy.getId()), getString(R.string.message_search), "MessageSearchFragment");
                    break;
                case 4:
                    activity.addFragment(TaskFragment.newInstance(policy.getId()), getString(R.string.new_task), "TaskFragment");
                    break;
                case 5:
                    activity.addFragment(AgentFragment.newInstance(policy.getId()), getString(R.string.agent), "AgentFragment");
                    break;
            }
        }
    }

    /**
     * Does nothing for this policy type; risk groups arrive through onRisks.
     */
    @Override
    public void onPillow(GwtXmlParPolicyPillow pillow, String title, int action) {

    }

    /**
     * Does nothing for this policy type.
     */
    @Override
    public void onRisk(GwtXmlParInsuranceRisk risk, String title, int action) {

    }
}

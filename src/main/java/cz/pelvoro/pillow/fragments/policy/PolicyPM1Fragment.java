/*
 * Shows a property insurance policy. The shared policy screen from PolicyFragment is reused, with
 * a property drawable as the default photo and PolicyPM1Adapter for the list. The adapter calls
 * back into onMenu and onPillow. Each callback hides both bottom sheets and then asks MenuActivity
 * to add the screen chosen by the action index. For example, action 2 opens PropertyFragment.
 * onRisk and onRisks do nothing here.
 */
package cz.pelvoro.pillow.fragments.policy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.adapters.policy.PolicyAdapter;
import cz.pelvoro.pillow.adapters.policy.PolicyPM1Adapter;
import cz.pelvoro.pillow.fragments.account.PaymentsFragment;
import cz.pelvoro.pillow.fragments.workflow.MessageSearchFragment;
import cz.pelvoro.pillow.fragments.workflow.TaskFragment;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParInsuranceRisk;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicyPillow;

import java.util.List;

public class PolicyPM1Fragment extends PolicyFragment {
    /**
     * Vytvori novou instanci.
     * @param policyId id smlouvy
     * @return fragment
     */
    public static PolicyPM1Fragment newInstance(String policyId) {
        // The policy id is placed in the arguments Bundle instead of a field, so Android can
        // restore it when it recreates the fragment.
        PolicyPM1Fragment fragment = new PolicyPM1Fragment();

        Bundle arguments = new Bundle();
        arguments.putString("policy_id", policyId);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The default drawable is set before super.onCreateView. That way the value is already in
        // place while the base class builds the view, and also when the adapter below is created.
        photoResId = R.drawable.smlouva_majetek;

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Replaces the recycler's adapter with the property one and passes this fragment, so the
        // adapter's menu and pillow clicks arrive here.
        recycler.setAdapter(new PolicyPM1Adapter(getContext(), policy, photoResId,this));

        return view;
    }

    /**
     * Returns to the bundled property drawable and clears any chosen photo. The adapter receives a
     * null path, which stands for no user photo.
     */
    protected void setDefaultPhoto() {
        photoResId = R.drawable.smlouva_majetek;

        photoFilePath = null;

        // Before onCreateView has set an adapter there is nothing to update. The cast assumes the
        // adapter is a PolicyAdapter, which PolicyPM1Adapter must satisfy.
        if (recycler.getAdapter() != null) {
            //noinspection ConstantConditions
            ((PolicyAdapter) recycler.getAdapter()).setPhotoPath(photoFilePath);
        }
    }

    @Override
    public void onMenu(int action) {
        // When the fragment is detached it has no activity, and the menu click is ignored.
        if (getActivity() != null) {
            // Both sheets are closed before a new fragment is added, so neither stays open behind
            // it.
            sheetPay.setState(BottomSheetBehavior.STATE_HIDDEN);
            sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);

            MenuActivity activity = (MenuActivity) getActivity();

            // action is the index of the menu entry. Cases 0 to 6 each open one screen, and any
            // other value only closes the sheets.
            switch (action) {
                case 0:
                    // The detail screen receives the current photo path and drawable id together
                    // with the policy id.
                    activity.addFragment(PolicyDetailFragment.newInstance(policy.getId(), photoFilePath, photoResId), getString(R.string.policy), "PolicyDetailFragment");
                    break;
                case 1:
                    activity.addFragment(PaymentsFragment.newInstance(policy.getId(), account), policy.getName(), "PaymentsFragment");
                    break;
                case 2:
                    activity.addFragment(PropertyFragment.newInstance(policy.getId()), getString(R.string.insured_property), PropertyFragment.TAG);
                    break;
                case 3:
                    activity.addFragment(SkiFragment.newInstance(policy.getId()), getString(R.string.ski_certificate), "PersonFragment");
                    break;
                case 4:
                    activity.addFragment(MessageSearchFragment.newInstance(policy.getId()), getString(R.string.message_search), "MessageSearchFragment");
                    break;
                case 5:
                    activity.addFragment(TaskFragment.newInstance(policy.getId()), getString(R.string.new_task), "TaskFragment");
                    break;
                case 6:
                    activity.addFragment(AgentFragment.newInstance(policy.getId()), getString(R.string.agent), "AgentFragment");
                    break;
            }
        }
    }

    @Override
    public void onPillow(GwtXmlParPolicyPillow pillow, String title, int action) {
        // Closes both sheets, then opens the risk screen for the chosen pillow and passes the
        // action on unchanged.
        sheetPay.setState(BottomSheetBehavior.STATE_HIDDEN);
        sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);

        ((MenuActivity) getActivity()).addFragment(RiskPM1Fragment.newInstance(policy.getId(), pillow.getId(), action), title, "RiskPM1Fragment");
    }

    /**
     * Does nothing for this policy type; pillow selections arrive through onPillow.
     */
    @Override
    public void onRisk(GwtXmlParInsuranceRisk risk, String title, int action) {

    }

    /**
     * Does nothing for this policy type.
     */
    @Override
    public void onRisks(String pillowId, List<GwtXmlParInsuranceRisk> risks, String title, int action) {

    }
}

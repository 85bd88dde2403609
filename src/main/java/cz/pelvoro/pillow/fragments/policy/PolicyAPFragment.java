/*
 * Extends PolicyFragment. After the parent's onCreateView, it picks a picture from the policy's
 * vehicle type, sets a PolicyAPAdapter on the recycler and starts loading risk descriptions.
 * onRisk and onMenu first hide the pay and photo bottom sheets, then push a new fragment through
 * the hosting MenuActivity. onRisk opens RiskAPFragment with whatever risk descriptions have
 * loaded by then. onPillow and onRisks are empty here.
 */
package cz.pelvoro.pillow.fragments.policy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.adapters.policy.PolicyAPAdapter;
import cz.pelvoro.pillow.fragments.account.PaymentsFragment;
import cz.pelvoro.pillow.fragments.car.CarsFragment;
import cz.pelvoro.pillow.fragments.car.KmsFragment;
import cz.pelvoro.pillow.fragments.workflow.MessageSearchFragment;
import cz.pelvoro.pillow.fragments.workflow.TaskFragment;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParInsuranceRisk;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicyPillow;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PolicyAPFragment extends PolicyFragment {

    /**
     * Null until the risk-description request succeeds; onRisk passes the current value, which is
     * still null if a risk is tapped before the response arrives.
     */
    GwtXmlCodelistEntries riskDescriptions = null;

    public PolicyAPFragment() { }

    public static PolicyAPFragment newInstance(String policyId) {
        PolicyAPFragment fragment = new PolicyAPFragment();
        Bundle args = new Bundle();
        // Uses the same key string as PersonFragment.POLICY_ID.
        args.putString("policy_id", policyId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView loads the policy; photoResId is then chosen from its vehicle, and the
        // adapter below receives it. With no vehicle type, the default car picture is used.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        Integer defaultPhoto = R.drawable.smlouva_auto;
        // Mapping: "OA" gives the default car picture, while "OS", "NA" and "MO" each have their
        // own drawable. An unknown type such as "XY" hits the default case and leaves photoResId
        // as the parent set it. A missing vehicle or vehicle type falls to the else branch and
        // uses the car picture.
        if (policy != null && policy.getParPolicy() != null && policy.getParPolicy().getVehicle() != null && policy.getParPolicy().getVehicle().getVehicleType() != null) {
            switch (policy.getParPolicy().getVehicle().getVehicleType()) {
                case "OA":
                    photoResId = defaultPhoto;
                    break;
                case "OS":
                    photoResId = R.drawable.smlouva_prives;
                    break;
                case "NA":
                    photoResId = R.drawable.smlouva_truck;
                    break;
                case "MO":
                    photoResId = R.drawable.smlouva_motorka;
                    break;
                default:
                    break;
            }
        } else {
            photoResId = defaultPhoto;
        }
        // This fragment is passed to the adapter as its callback target, with the policy and the
        // chosen picture.
        recycler.setAdapter(new PolicyAPAdapter(getContext(), policy, photoResId, this));
        getRiskDescriptions();
        return root;
    }

    private void getRiskDescriptions() {
        Call<GwtXmlCodelistEntries> call = Api.getService(getContext()).getRiskDescriptions(Prefs.getRestUid(getContext()));
        call.enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                // A failed or unsuccessful request leaves riskDescriptions null, with no message
                // shown.
                if (response.isSuccessful()) {
                    riskDescriptions = response.body();
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) { }
        });
    }

    @Override
    public void onRisk(GwtXmlParInsuranceRisk risk, String subtitle, int quantity) {
        // A detached fragment does nothing. The cast assumes the host activity is a MenuActivity.
        if (getActivity() != null) {
            sheetPay.setState(BottomSheetBehavior.STATE_HIDDEN);
            sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);
            ((MenuActivity) getActivity()).addFragment(RiskAPFragment.newInstance(policy.getId(), risk.getId(), quantity, riskDescriptions, riskIcons), subtitle,
                    "RiskFragment");
        }
    }

    /**
     * No-op overrides: this fragment does not handle these callbacks.
     */
    @Override
    public void onPillow(GwtXmlParPolicyPillow pillow, String name, int count) { }

    @Override
    public void onRisks(String name, List<GwtXmlParInsuranceRisk> risks, String subtitle, int quantity) { }

    /**
     * True only when the policy data and its risk list exist and a risk whose id starts with "PR"
     * is present and active. Expects policy to be non-null.
     */
    private boolean hasRiskPR() {
        return policy.getParPolicy() != null && policy.getParPolicy().getRisks() != null
                && (policy.getParPolicy().getRiskIdStartsWith("PR") != null
                        && policy.getParPolicy().getRiskIdStartsWith("PR").getActive());
    }

    @Override
    public void onMenu(int position) {
        if (getActivity() != null) {
            sheetPay.setState(BottomSheetBehavior.STATE_HIDDEN);
            sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);
            MenuActivity activity = (MenuActivity) getActivity();
            String subtitle;
            // There is no default case, so a position outside 0–7 only hides the two sheets.
            switch (position) {
                case 0: // policy detail
                    subtitle = getString(R.string.policy);
                    activity.addFragment(PolicyDetailFragment.newInstance(policy.getId(), photoFilePath, photoResId), subtitle, "PolicyDetailFragment");
                    break;
                case 1: // payments
                    subtitle = policy.getName();
                    // account is inherited from PolicyFragment and passed as it stands.
                    activity.addFragment(PaymentsFragment.newInstance(policy.getId(), account), subtitle, "PaymentsFragment");
                    break;
                case 2: // car and card
                    // For example, an offer with an active PR risk gets the car_and_green_card
                    // title. A valid policy without one gets car_cz, as does any policy that is
                    // neither an offer nor valid.
                    subtitle = (policy.isOffer() || policy.isPolicyValid())
                            && hasRiskPR()
                            ? getString(R.string.car_and_green_card) : getString(R.string.car_cz);
                    activity.addFragment(CarAndCardFragment.newInstance(policy.getId(), photoFilePath, photoResId), subtitle, "CarAndCardFragment");
                    break;
                case 3: // km photo
                    subtitle = getString(R.string.km_photo);
                    activity.addFragment(KmsFragment.newInstance(policy.getId()), subtitle, "KmsFragment");
                    break;
                case 4: // car photo
                    subtitle = getString(R.string.car_photo);
                    activity.addFragment(CarsFragment.newInstance(policy.getId()), subtitle, "CarsFragment");
                    break;
                case 5: // message search
                    subtitle = getString(R.string.message_search);
                    activity.addFragment(MessageSearchFragment.newInstance(policy.getId()), subtitle, "MessageSearchFragment");
                    break;
                case 6: // new task
                    subtitle = getString(R.string.new_task);
                    activity.addFragment(TaskFragment.newInstance(policy.getId()), subtitle, "TaskFragment");
                    break;
                case 7: // agent
                    subtitle = getString(R.string.agent);
                    activity.addFragment(AgentFragment.newInstance(policy.getId()), subtitle, "AgentFragment");
                break;
            }
        }
    }
}

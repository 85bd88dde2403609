package cz.pelvoro.pillow.fragments.policy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.fragments.car.BaseFragment;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPm1Property;

/**
 * Shows where the insured property of a PM1 policy is: the policy name and the property's address
 * from the cached policy. It is added on top of PropertyFragment and takes the policy from it.
 */
public class WherePropertyFragment extends BaseFragment {
    /**
     * Tag fragmentu.
     */
    public static final String TAG = "WherePropertyFragment";

    /**
     * Key under which PropertyFragment keeps its policy id in its arguments.
     */
    private static final String POLICY_ID = "policy_id";

    @BindView(R.id.where_property_name)
    TextView textName;
    @BindView(R.id.where_property_address)
    TextView textAddress;

    /**
     * Vytvori novou instanci.
     * @return fragment
     */
    public static WherePropertyFragment newInstance() {
        return new WherePropertyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_where_property, container, false);
        ButterKnife.bind(this, view);

        // MenuActivity adds this screen over PropertyFragment, which stays in the container and
        // holds the policy id. Without it, or with the cache not initialised, the texts stay empty.
        Fragment propertyFragment = getActivity() != null
                ? getActivity().getSupportFragmentManager().findFragmentByTag(PropertyFragment.TAG) : null;
        if (propertyFragment != null && propertyFragment.getArguments() != null) {
            try {
                PolicyCacheEntry policy = PolicyCacheList.getInstance().get(propertyFragment.getArguments().getString(POLICY_ID));
                textName.setText(policy.getName());
                GwtXmlParPm1Property property = policy.getParPolicy().getProperty();
                if (property != null) {
                    String address = property.getThreeLineAddress(getContext());
                    textAddress.setText(TextUtils.isEmpty(address) ? "" : address);
                }
            } catch (NotInitializedException e) {
                // ignore
            }
        }

        return view;
    }
}

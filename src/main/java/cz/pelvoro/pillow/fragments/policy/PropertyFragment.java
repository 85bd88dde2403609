/*
 * Lists the insured property of a policy. The policy is read from the PolicyCacheList singleton
 * using the id in the arguments, and its data is handed to a PropertyAdapter. Seven codelist
 * requests are then started in the background. Each callback sends its list to the matching
 * adapter setter when the response is successful and an adapter is present. The adapter reports a
 * menu click through onMenuClick, which opens WherePropertyFragment.
 */
package cz.pelvoro.pillow.fragments.policy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.adapters.policy.PropertyAdapter;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.fragments.car.BaseFragment;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the adapter's listener as well as the screen. TAG is the name MenuActivity receives when
 * PolicyPM1Fragment adds this fragment.
 */
public class PropertyFragment extends BaseFragment implements PropertyAdapter.PropertyListener {
    /**
     * Tag fragmentu.
     */
    public static final String TAG = "PropertyFragment";

    /**
     * Klic v bundle.
     */
    private static final String POLICY_ID = "policy_id";

    /**
     * puvodni smlouva.
     */
    private PolicyCacheEntry policy;

    /**
     * Recycler view.
     */
    @BindView(R.id.property_recycler)
    RecyclerView recycler;

    /**
     * Vytvori novou instanci.
     * @param policyId id smlouvy
     * @return fragment
     */
    public static PropertyFragment newInstance(String policyId) {
        // Build the fragment through this method so that the argument read in onCreateView is
        // present. Otherwise getArguments() returns null.
        PropertyFragment fragment = new PropertyFragment();

        Bundle arguments = new Bundle();
        arguments.putString(POLICY_ID, policyId);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_property, container, false);
        // bind has to come before any use of recycler, because until then the field is null.
        ButterKnife.bind(this, view);

        // If the cache throws NotInitializedException, the recycler gets no layout manager and no
        // adapter. The codelist requests below still run, but every response is then dropped by
        // the adapter null check.
        try {
            policy = PolicyCacheList.getInstance().get(getArguments().getString(POLICY_ID));

            recycler.setLayoutManager(new LinearLayoutManager(getContext()));

            // The adapter receives the policy's parameter data and uses this fragment as its click
            // listener.
            PropertyAdapter adapter = new PropertyAdapter(policy.getParPolicy(), this);

            recycler.setAdapter(adapter);
        } catch (NotInitializedException e) {
            // ignore
        }

        // All seven requests run in parallel and finish in any order. Each one fills a single list
        // in the adapter, so the adapter can be partly loaded for a while.
        getPropertyTypes();
        getPropertyOwnerships();
        getPropertyUses();
        getPropertyMaterials();
        getPropertyAges();
        getPropertyHouseTypes();
        getPropertySecurities();

        return view;
    }

    /**
     * Nacte kategorie nemovitosti.
     */
    private void getPropertyTypes() {
        // Each request sends the REST uid saved in preferences. Retrofit's enqueue runs it in the
        // background and calls back later.
        Api.getService(getContext()).getPropertyTypes(Prefs.getRestUid(getContext())).enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                // Only a successful HTTP response with an adapter present is used. An error
                // status, or a failed cache lookup that left no adapter, is silently ignored.
                if (response.isSuccessful() && recycler.getAdapter() != null) {
                    //noinspection ConstantConditions
                    ((PropertyAdapter) recycler.getAdapter()).setPropertyTypes(response.body());
                }
            }

            // On a network error the matching setter is never called, and nothing is retried.
            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
                // ignore
            }
        });
    }

    /**
     * Nacte vlastnictvi nemovitosti.
     */
    private void getPropertyOwnerships() {
        Api.getService(getContext()).getPropertyOwnerships(Prefs.getRestUid(getContext())).enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                // Same guard as for property types: this applies only on success and only when an
                // adapter exists.
                if (response.isSuccessful() && recycler.getAdapter() != null) {
                    //noinspection ConstantConditions
                    ((PropertyAdapter) recycler.getAdapter()).setPropertyOwnerships(response.body());
                }
            }

            // Failures are ignored, so the ownership list stays unset.
            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
                // ignore
            }
        });
    }

    /**
     * Nacte pouziti prostor.
     */
    private void getPropertyUses() {
        Api.getService(getContext()).getPropertyUses(Prefs.getRestUid(getContext())).enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                // Applied under the same success and adapter check.
                if (response.isSuccessful() && recycler.getAdapter() != null) {
                    //noinspection ConstantConditions
                    ((PropertyAdapter) recycler.getAdapter()).setPropertyUses(response.body());
                }
            }

            // A failure leaves the uses list unset.
            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
                // ignore
            }
        });
    }

    /**
     * Nacte materialy.
     */
    private void getPropertyMaterials() {
        Api.getService(getContext()).getPropertyMaterials(Prefs.getRestUid(getContext())).enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                // Applied under the same success and adapter check.
                if (response.isSuccessful() && recycler.getAdapter() != null) {
                    //noinspection ConstantConditions
                    ((PropertyAdapter) recycler.getAdapter()).setPropertyMaterials(response.body());
                }
            }

            // A failure leaves the materials list unset.
            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
                // ignore
            }
        });
    }

    /**
     * Nacte roky nemovitosti.
     */
    private void getPropertyAges() {
        Api.getService(getContext()).getPropertyAges(Prefs.getRestUid(getContext())).enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                // Applied under the same success and adapter check.
                if (response.isSuccessful() && recycler.getAdapter() != null) {
                    //noinspection ConstantConditions
                    ((PropertyAdapter) recycler.getAdapter()).setPropertyAges(response.body());
                }
            }

            // A failure leaves the ages list unset.
            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
                // ignore
            }
        });
    }

    /**
     * Nacte typ budovy.
     */
    private void getPropertyHouseTypes() {
        Api.getService(getContext()).getPropertyHouseTypes(Prefs.getRestUid(getContext())).enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                // Applied under the same success and adapter check.
                if (response.isSuccessful() && recycler.getAdapter() != null) {
                    //noinspection ConstantConditions
                    ((PropertyAdapter) recycler.getAdapter()).setPropertyHouseTypes(response.body());
                }
            }

            // A failure leaves the building type list unset.
            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
                // ignore
            }
        });
    }

    /**
     * Nacte zabezpeceni nemovitosti.
     */
    private void getPropertySecurities() {
        Api.getService(getContext()).getPropertySecurities(Prefs.getRestUid(getContext())).enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                // Applied under the same success and adapter check.
                if (response.isSuccessful() && recycler.getAdapter() != null) {
                    //noinspection ConstantConditions
                    ((PropertyAdapter) recycler.getAdapter()).setPropertySecurities(response.body());
                }
            }

            // A failure leaves the security list unset.
            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
                // ignore
            }
        });
    }


    /**
     * action is not read. Every menu click opens the same where-property screen.
     */
    @Override
    public void onMenuClick(int action) {
        // When the fragment is detached from its activity, the click is dropped.
        if (getActivity() != null) {
            MenuActivity activity = (MenuActivity) getActivity();

            activity.addFragment(WherePropertyFragment.newInstance(), getString(R.string.where_property_title), "WherePropertyFragment");
        }
    }
}

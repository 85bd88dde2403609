/*
 * Lets the user pick an online payment method for an amount, then opens the payment page.
 * onCreateView normalises the amount from the arguments and loads the methods. The adapter reports
 * a pick through onSelect, which requests a payment URL for the method id and amount. payOnline
 * then swaps this screen for an OnlineFragment showing that URL. The first flag is only passed
 * through to OnlineFragment.
 */
package cz.pelvoro.pillow.fragments.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.adapters.account.ChooseOnlineAdapter;
import cz.pelvoro.pillow.fragments.car.BaseFragment;
import cz.pelvoro.pillow.models.account.PayRequest;
import cz.pelvoro.pillow.models.account.PaymentMethod;
import cz.pelvoro.pillow.models.account.PaymentMethods;
import cz.pelvoro.pillow.models.car.ResponseCode;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChooseOnlineFragment extends BaseFragment implements ChooseOnlineAdapter.ChooseOnlineListener{

    public final static String TAG = "ChooseOnlineFragment";
    private final static String VALUE = "value";
    private final static String FIRST = "first";

    @BindView(R.id.choose_online_recycler)
    RecyclerView recycler;
    @BindView(R.id.progress)
    RelativeLayout progress;

    /**
     * Amount to pay, set from the arguments in onCreateView. It is never negative after that
     * point.
     */
    double value;
    /**
     * Passed unchanged to OnlineFragment.
     */
    boolean first;

    /**
     * Both values go into the arguments Bundle and are read back in onCreateView.
     */
    public static ChooseOnlineFragment newInstance(double value, boolean first) {
        ChooseOnlineFragment f = new ChooseOnlineFragment();

        Bundle b = new Bundle();
        b.putDouble(VALUE, value);
        b.putBoolean(FIRST, first);

        f.setArguments(b);

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_choose_online, container, false);
        ButterKnife.bind(this, v);

        recycler.setLayoutManager(new LinearLayoutManager(getContext()));

        // the amount to pay is always sent as a positive value
        value = getArguments().getDouble(VALUE);
        // For example, an argument of -250.0 becomes 250.0, while 0 and positive values are kept
        // as they are.
        if (value < 0) {
            value *= -1;
        }

        first = getArguments().getBoolean(FIRST);

        getPaymentMethods();

        return v;
    }

    private void getPaymentMethods() {
        progress.setVisibility(View.VISIBLE);
        Api.getService(getContext()).getPaymentMethods(Prefs.getRestUid(getContext())).enqueue(new Callback<PaymentMethods>() {
            @Override
            public void onResponse(Call<PaymentMethods> call, Response<PaymentMethods> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful() && getContext() != null) {
                    PaymentMethods pm = response.body();
                    if (pm != null && pm.getItems() != null) {
                        // A null body or item list leaves the recycler with no adapter, so nothing
                        // can be selected.
                        ChooseOnlineFragment.this.recycler.setAdapter(new ChooseOnlineAdapter(pm.getItems(), ChooseOnlineFragment.this));
                    }
                } else {
                    ApiUtils.checkForKnownErrors(getActivity(), response);
                }
            }

            @Override
            public void onFailure(Call<PaymentMethods> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onSelect(PaymentMethod pm) {
        getPayUrl(pm.getId());
    }

    private void getPayUrl(int id) {
        // The amount is sent as Double.toString text, so 250.0 becomes "250.0". The third argument
        // is a fixed value.
        PayRequest request = new PayRequest(Double.toString(value), id, 1111);
        Api.getService(getContext()).getPayUrl(Prefs.getRestUid(getContext()), request).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                if (response.isSuccessful() && getContext() != null) {
                    ResponseCode rc = response.body();
                    // The code field of the reply carries the URL of the payment page.
                    String url = rc.getCode();

                    payOnline(url);
                }
            }

            @Override
            public void onFailure(Call<ResponseCode> call, Throwable t) {

            }
        });
    }

    /**
     * Guarded on getActivity() because the reply can arrive after the fragment has been detached.
     * The new fragment goes to replaceTopFragment with the online-payment title and
     * OnlineFragment's tag.
     */
    private void payOnline(String url) {
        if (getActivity() != null) {
            MenuActivity activity = (MenuActivity) getActivity();

            OnlineFragment fragment = OnlineFragment.newInstance(url, first);

            activity.replaceTopFragment(fragment, getString(R.string.online_payment), OnlineFragment.TAG);
        }
    }
}

/*
 * Shows one assistance case. The case arrives as JSON in the fragment arguments, is drawn as soon
 * as the view is created, and is then replaced by a fresh copy fetched from the API by its object
 * id. The shared assistanceCase field feeds show(), which fills the arrival time and vehicle texts
 * and toggles the map button, and mapClick(), which opens the tracking link in WebActivity. The
 * unbinder field also tells whether the view is alive: onDestroyView clears it, and the network
 * callbacks return early when it is null.
 */
package cz.pelvoro.pillow.fragments.assistance;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.assistance.WebActivity;
import cz.pelvoro.pillow.fragments.car.BaseFragment;
import cz.pelvoro.pillow.models.assistance.GwtXmlParGACase;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CaseFragment extends BaseFragment {

    public static String tag = "CaseFragment";

    /**
     * Argument key under which newInstance stores the case as a Gson JSON string and onCreateView
     * reads it back into a GwtXmlParGACase.
     */
    private static final String ASSISTANCE_CASE = "assistance_case";

    @BindView(R.id.progress) RelativeLayout progress;
    @BindView(R.id.case_map) Button buttonMap;
    @BindView(R.id.case_time) TextView textTime;
    @BindView(R.id.case_vehicle) TextView textVehicle;

    private GwtXmlParGACase assistanceCase;
    private Unbinder unbinder;

    public static CaseFragment newInstance(GwtXmlParGACase assistanceCase) {

        CaseFragment fragment = new CaseFragment();
        Bundle args = new Bundle();
        args.putString(ASSISTANCE_CASE, new Gson().toJson(assistanceCase));
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_case, container, false);
        unbinder = ButterKnife.bind(this, view);

        if (getArguments() != null) {
            // show() runs on the copy from the arguments first, so the screen is filled while the
            // refreshed case loads; it must come after ButterKnife.bind because it writes to the
            // bound views.
            this.assistanceCase = new Gson().fromJson(getArguments().getString(ASSISTANCE_CASE), GwtXmlParGACase.class);
            show();
            getAssistanceCase(this.assistanceCase.getObjId());
        }

        return view;
    }

    private void getAssistanceCase(int caseId) {
        progress.setVisibility(View.VISIBLE);
        Api.getService(getContext()).getAssistanceCase(Prefs.getRestUid(getContext()), caseId).enqueue(new Callback<GwtXmlParGACase>() {
            @Override
            public void onResponse(Call<GwtXmlParGACase> call, Response<GwtXmlParGACase> response) {
                // unbinder is null once onDestroyView has run, so a late response stops here
                // instead of touching views whose fields unbind() has cleared.
                if (unbinder == null) return;
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // On success the fetched case replaces the argument copy, so a later map click
                    // uses the refreshed tracking link.
                    assistanceCase = response.body();
                    show();
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParGACase> call, Throwable t) {
                if (unbinder == null) return;
                progress.setVisibility(View.GONE);
            }
        });
    }

    private void show() {
        // Each text falls back to the dont_know string when its nested object is missing or its
        // text is empty.
        if (assistanceCase.getDetail() != null && !TextUtils.isEmpty(assistanceCase.getDetail().getEstimateArrivalTimeText())) {
            textTime.setText(assistanceCase.getDetail().getEstimateArrivalTimeText());
        } else {
            textTime.setText(R.string.dont_know);
        }

        if (assistanceCase.getAssistantVehicle() != null && !TextUtils.isEmpty(assistanceCase.getAssistantVehicle().getDescription())) {
            textVehicle.setText(assistanceCase.getAssistantVehicle().getDescription());
        } else {
            textVehicle.setText(R.string.dont_know);
        }

        // The map button is hidden when there is no tracking link, so mapClick is only reachable
        // while a non-empty link is present.
        buttonMap.setVisibility(TextUtils.isEmpty(assistanceCase.getTrackingHttpLink()) ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.case_map)
    void mapClick() {
        startActivity(WebActivity.newIntent(getContext(), assistanceCase.getTrackingHttpLink(), getString(R.string.help_on_way)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is released once and the field is then nulled, which also signals pending
        // callbacks that the view is gone.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

}

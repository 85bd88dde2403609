/*
 * Binds a SkiAdapter for one cached policy to a list, loads PM1 limits into that adapter, lets the
 * user pick a language on a bottom-sheet number wheel, and opens the newest "CERTIF" document of
 * the policy as a file. The policy is read from PolicyCacheList by the id passed through
 * newInstance, and both the adapter and the document download use it. The adapter calls back into
 * onLanguageClick and onPdfClick, and the wheel's confirm button sends the chosen index back to
 * the adapter and retitles the activity. onPdfClick picks the document, then getFile downloads it
 * and starts DocumentActivity, with the progress overlay shown across both requests.
 */
package cz.pelvoro.pillow.fragments.policy;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.car.BaseActivity;
import cz.pelvoro.pillow.activities.documents.DocumentActivity;
import cz.pelvoro.pillow.adapters.policy.SkiAdapter;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.fragments.car.BaseFragment;
import cz.pelvoro.pillow.models.docs.GwtXmlDocument;
import cz.pelvoro.pillow.models.docs.GwtXmlDocumentList;
import cz.pelvoro.pillow.models.docs.GwtXmlFile;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.FileUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;
import cz.pelvoro.pillow.utils.Utils;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the adapter's SkiListener, so the adapter's language and PDF actions arrive in
 * onLanguageClick and onPdfClick.
 */
public class SkiFragment extends BaseFragment implements SkiAdapter.SkiListener {

    /**
     * Bundle key under which newInstance stores the policy id and onCreateView reads it back.
     */
    private static final String POLICY_ID = "policy_id";

    @BindView(R.id.ski_recycler)
    RecyclerView recycler;

    @BindView(R.id.wheel_bottom_sheet)
    LinearLayout layoutSheetLanguage;
    @BindView(R.id.wheel_wheel)
    NumberPicker wheelLanguage;
    @BindView(R.id.progress)
    RelativeLayout progress;

    /**
     * Controls the wheel_bottom_sheet layout; onLanguageClick expands it and both wheel buttons
     * hide it.
     */
    private BottomSheetBehavior sheetLanguage;

    /**
     * Cached policy looked up in onCreateView; it stays null if there are no arguments or the
     * cache throws NotInitializedException, and onPdfClick and getFile read its object id.
     */
    private PolicyCacheEntry policy;

    public SkiFragment(){}

    /**
     * Passes the id through arguments, so a fragment recreated with the empty constructor can
     * still find its policy.
     */
    public static SkiFragment newInstance(String policyId){
        SkiFragment fragment = new SkiFragment();
        Bundle bundle = new Bundle();
        bundle.putString(POLICY_ID, policyId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ski, container, false);
        ButterKnife.bind(this, view);
        // Must follow ButterKnife.bind, because layoutSheetLanguage is only set by the binding.
        sheetLanguage = BottomSheetBehavior.from(layoutSheetLanguage);

        try {
            if (getArguments() != null) {
                policy = PolicyCacheList.getInstance().get(getArguments().getString(POLICY_ID));
                // The layout manager and adapter are set only when the lookup succeeds, so without
                // arguments or an initialized cache the recycler has no adapter.
                recycler.setLayoutManager(new LinearLayoutManager(getContext()));
                recycler.setAdapter(new SkiAdapter(getContext(), policy, this));
            }
        } catch (NotInitializedException e) {
        }
        // Runs even when no adapter was set; the response handler checks for an adapter before
        // using it.
        getPM1Limits();
        return view;
    }
    private void getPM1Limits(){
        Api.getService(getContext()).getPM1Limits(Prefs.getRestUid(getContext())).enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(@NonNull Call<GwtXmlCodelistEntries> call, @NonNull Response<GwtXmlCodelistEntries> response) {
                // Limits reach the adapter only if one exists, and the response body is passed on
                // as is, even if null.
                if(response.isSuccessful() && recycler.getAdapter() != null){
                    ((SkiAdapter)recycler.getAdapter()).setPM1Limits(response.body());
                }
            }


            @Override
            public void onFailure(@NonNull Call<GwtXmlCodelistEntries> call, @NonNull Throwable t) {

            }
        });
    }

    @Override
    public void onLanguageClick(int position) {
        if (getContext() != null) {
            // Loads the language names from resources for the app's chosen language, so the wheel
            // labels follow that setting rather than the device locale.
            Resources res = Utils.getCustomResources(getContext(), Prefs.getLanguageAndroid(getContext()));
            String[] languages = res.getStringArray(R.array.languages);
            wheelLanguage.setDisplayedValues(languages);
            // The wheel range is 0 to languages.length - 1, so five entries give 0..4, and the
            // adapter's position preselects the wheel.
            wheelLanguage.setMinValue(0);
            wheelLanguage.setMaxValue(languages.length - 1);
            wheelLanguage.setValue(position);
            sheetLanguage.setState(BottomSheetBehavior.STATE_EXPANDED);
            res = Utils.getCustomResources(getContext(), Prefs.getLanguageAndroid(getContext()));
        }
    }

    @OnClick(R.id.wheel_cancel)
    void onWheelCancelClick() {
        sheetLanguage.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @OnClick(R.id.wheel_complete)
    void onWheelCompleteClick() {
        // Hides the sheet, then sends the wheel index to the adapter and retitles the activity in
        // the chosen language.
        sheetLanguage.setState(BottomSheetBehavior.STATE_HIDDEN);
        if (recycler.getAdapter() != null) ((SkiAdapter)recycler.getAdapter()).setLanguage(wheelLanguage.getValue());
        if(getActivity() != null){
            Resources res = null;
            // Maps the wheel index to a locale code: 1 sk, 2 en, 3 it, 4 de, and 0 or any other
            // index cs; for example, index 3 takes the ski_certificate title from Italian
            // resources.
            switch (wheelLanguage.getValue()){
                case 1:
                    res = Utils.getCustomResources(getActivity(), "sk");
                    break;
                case 2:
                    res = Utils.getCustomResources(getActivity(), "en");
                    break;
                case 3:
                    res = Utils.getCustomResources(getActivity(), "it");
                    break;
                case 4:
                    res = Utils.getCustomResources(getActivity(), "de");
                    break;
                default:
                    res = Utils.getCustomResources(getActivity(), "cs");
                    break;
            }
            ((BaseActivity) getActivity()).setTitle(res.getString(R.string.ski_certificate));
            res = Utils.getCustomResources(getActivity(), Prefs.getLanguageAndroid(getContext()));
        }
    }

    @Override
    public void onPdfClick() {
        // The overlay stays visible until getFile's callback when a document is found; on every
        // other path it is hidden inside this callback.
        progress.setVisibility(View.VISIBLE);
        Api.getService(getContext()).getPolicyDocuments(Prefs.getRestUid(getContext()), policy.getObjId()).enqueue(new Callback<GwtXmlDocumentList>() {
            @Override
            public void onResponse(@NonNull Call<GwtXmlDocumentList> call, @NonNull Response<GwtXmlDocumentList> response) {
                if(response.isSuccessful()){
                    GwtXmlDocumentList list = response.body();
                    if(list != null && list.getDocuments() != null){
                        // Among documents with def id "CERTIF", keeps the one with the largest
                        // created time that has at least one file. For example, with CERTIF
                        // documents at times 100 (no files) and 50 (one file), the one at 50 wins
                        // in either order, because the one without files is never stored.
                        GwtXmlDocument most = null;
                        for(GwtXmlDocument doc : list.getDocuments()){
                            if("CERTIF".equals(doc.getDefId())){
                                if(most == null || doc.getCreatedMillis() > most.getCreatedMillis()){
                                    if(doc.getFiles() != null && doc.getFiles().size() > 0) most = doc;
                                }
                            }
                        }
                        if(most != null){
                            getFile(most);
                        }else{
                            // The error dialog and overlay update run only while the fragment is
                            // still attached to an activity.
                            if (getActivity() != null) {
                                progress.setVisibility(View.GONE);
                                UIUtils.showError(getActivity(), R.string.error_jejda, R.string.ski_not_created);
                            }
                        }
                    }else{
                        if (getActivity() != null) {
                            progress.setVisibility(View.GONE);
                            UIUtils.showError(getActivity(), R.string.error_jejda, R.string.ski_not_created);
                        }
                    }
                }else{
                    // Non-success HTTP responses go to ApiUtils.checkForKnownErrors instead of the
                    // generic error.
                    progress.setVisibility(View.GONE);
                    ApiUtils.checkForKnownErrors(getActivity(), response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<GwtXmlDocumentList> call, @NonNull Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(getActivity(), R.string.error, R.string.error_request);
            }
        });
    }

    /**
     * Downloads the chosen document from the policy's "portal/myPolicies/<objId>" path, writes the
     * bytes to a temporary file and opens that file in DocumentActivity.
     */
    private void getFile(final GwtXmlDocument doc){
        String policyPath = "portal/myPolicies/" + policy.getObjId();
        Api.getService(getContext()).getFile(Prefs.getRestUid(getContext()), policyPath, doc.getObjId(), 1, null).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // Hides the overlay as soon as any response arrives, whatever its outcome.
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    ResponseBody resBody = response.body();
                    if (resBody != null) {
                        try {
                            // Reads the whole body into memory; an IOException anywhere in this
                            // block shows the generic request error.
                            byte[] bytes = resBody.bytes();
                            // Metadata comes from the document's first file, which onPdfClick
                            // ensured exists; the file name is passed for both name arguments of
                            // bytesToTemp and newIntent.
                            GwtXmlFile f = doc.getFiles().get(0);
                            String name = f.getFileName(), ext = f.getFileType(), mime = f.getMimeType();
                            String path = FileUtils.bytesToTemp(getContext(), bytes, name, name);
                            Intent intent = DocumentActivity.newIntent(getContext(), name, ext, mime, path, name);
                            startActivity(intent);
                        } catch (IOException e) {
                            UIUtils.showError(getActivity(), R.string.error, R.string.error_request);
                        }
                    }
                } else {
                    ApiUtils.checkForKnownErrors(getActivity(), response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(getActivity(), R.string.error, R.string.error_request);
            }
        });
    }
}

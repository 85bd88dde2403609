/*
 * Shows one cached policy entry from PolicyCacheList as a list driven by PolicyDetailAdapter, then
 * fills that adapter asynchronously with documents, party, cancel types, a flag and whether
 * changes are enabled, each fetched through the Api service. Menu taps reported by the adapter
 * either start a cancel activity or run a change flow, in which getChanges asks the server's
 * change list what to do and then rejects, creates or continues a change, or shows a dialog. A
 * bottom sheet lets the user take, pick or reset the policy photo; permission grants re-enter
 * those handlers, and picked or taken images come back in onActivityResult, which uploads them and
 * pushes the new path into the adapter and MenuActivity. The fragment listens to PolicyCacheList
 * from onCreateView until onDestroyView, and the policy field must be found in the cache before
 * any call that reads its id.
 */
package cz.pelvoro.pillow.fragments.policy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.cancel.CancelActivity;
import cz.pelvoro.pillow.activities.cancel.CancelOfferActivity;
import cz.pelvoro.pillow.activities.car.CameraActivity;
import cz.pelvoro.pillow.activities.change.PolicyChangeActivity;
import cz.pelvoro.pillow.activities.change.RoleActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.adapters.policy.PolicyDetailAdapter;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.fragments.car.BaseFragment;
import cz.pelvoro.pillow.fragments.workflow.TaskFragment;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.models.cancel.GwtXmlParCancelTypeList;
import cz.pelvoro.pillow.models.car.ResponseError;
import cz.pelvoro.pillow.models.change.GwtXmlParPolicyChange;
import cz.pelvoro.pillow.models.change.GwtXmlParPolicyChangeList;
import cz.pelvoro.pillow.models.docs.GwtXmlDocument;
import cz.pelvoro.pillow.models.docs.GwtXmlDocumentList;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Const;
import cz.pelvoro.pillow.utils.FileUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;
import cz.pelvoro.pillow.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives row events from the adapter (header tap, menu click) and cache initialization events,
 * so callbacks can arrive after the view has been torn down; the network callbacks below therefore
 * check getContext() or the adapter before touching it.
 */
public class PolicyDetailFragment extends BaseFragment
        implements PolicyDetailAdapter.PolicyPaymentsListener,
        PolicyCacheList.PolicyCacheListener {

    public static final String TAG = "PolicyDetailFragment";
    /**
     * Argument keys written by newInstance and read back in onCreateView, onPoliciesInitFinished
     * and refresh.
     */
    private static final String POLICY_ID = "policy_id";
    private static final String PHOTO_FILE_PATH = "photo_file_path";
    private static final String PHOTO_RES_ID = "photo_res_id";

    @BindView(R.id.policy_payments_recycler)
    RecyclerView recycler;
    @BindView(R.id.progress)
    RelativeLayout progress;

    /**
     * Stays null until onCreateView finds the entry in the cache; the request methods and click
     * handlers that call policy.getId() run only after that lookup succeeded.
     */
    private PolicyCacheEntry policy = null;

    /**
     * Set only at the end of onCreateView when the policy was found; on the early returns it stays
     * null, which is why onResume checks it.
     */
    private BottomSheetBehavior<View> sheetPhoto;

    /**
     * Request codes that tell the results apart in onActivityResult and
     * onRequestPermissionsResult; the camera, gallery and permission requests are started on the
     * host activity rather than on the fragment, so the platform delivers those results to that
     * activity first.
     */
    private static final int REQUEST_CANCEL = 100;
    private static final int REQUEST_CANCEL_OFFER = 101;
    private static final int REQUEST_CHANGE = 102;
    private static final int REQUEST_PICK_IMAGE = 103;
    private static final int REQUEST_TAKE = 104;
    private static final int REQUEST_PICTURE_PERMISSION = 105;
    private static final int REQUEST_CHOOSE_PICTURE_PERMISSION = 106;
    /**
     * Path of the photo currently shown, seeded from the arguments, replaced by setPhotoPath and
     * cleared by setDefaultPhoto.
     */
    private String photoFilePath = null;

    /**
     * The bottom sheet view whose BottomSheetBehavior becomes sheetPhoto in onCreateView.
     */
    @BindView(R.id.photo_bottom_sheet)
    LinearLayout layoutSheetPhoto;

    /**
     * A null photoResId is left out of the arguments, because putInt would unbox it.
     */
    public static PolicyDetailFragment newInstance(String policyId, String photoFilePath, Integer photoResId) {
        PolicyDetailFragment fragment = new PolicyDetailFragment();
        Bundle args = new Bundle();
        args.putString(POLICY_ID, policyId);
        args.putString(PHOTO_FILE_PATH, photoFilePath);
        if (photoResId != null) args.putInt(PHOTO_RES_ID, photoResId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_policy_detail, container, false);
        // Binding must come before anything touches recycler, progress or layoutSheetPhoto,
        // because they are injected here.
        ButterKnife.bind(this, view);

        // Registering before the lookup lets init start and finish events from the cache reach
        // this fragment; the matching removal is in onDestroyView.
        PolicyCacheList.getInstance().addListener(this);

        photoFilePath = getArguments().getString(PHOTO_FILE_PATH);
        // getInt returns 0 when the key is absent, so a null photoResId given to newInstance
        // reaches the adapter as 0.
        int photoResId = getArguments().getInt(PHOTO_RES_ID);

        String policyId = getArguments().getString(POLICY_ID);
        try {
            // get throws NotInitializedException while the cache is not ready; that case, like a
            // missing entry, closes the fragment below.
            policy = PolicyCacheList.getInstance().get(policyId);
            if (policy != null && policy.getParPolicy() != null) {
                recycler.setLayoutManager(new LinearLayoutManager(getContext()));
                // The adapter is installed before the requests are sent because every callback
                // writes into recycler.getAdapter(); the requests run in parallel and may finish
                // in any order, each updating its own part of the adapter.
                recycler.setAdapter(new PolicyDetailAdapter(getContext(), policy, photoFilePath, photoResId, this));
                loadDocuments();
                // Of these requests only getParty shows the progress overlay.
                getParty(Prefs.getPartyObjId(getContext()));
                getCancelTypes();
                getCekKmStorno();
                getPolicyChangesEnabled();
            } else {
                // Nothing to show without the entry or its ParPolicy, so the host is asked to pop
                // this fragment; the cast requires the host to be a MenuActivity.
                if (getActivity() != null) {
                    ((MenuActivity) getActivity()).removeFragment();
                }
                return view;
            }
        } catch (NotInitializedException e) {
            if (getActivity() != null) {
                ((MenuActivity) getActivity()).removeFragment();
            }
            return view;
        }

        // Reached only when the policy was found, so sheetPhoto is non-null exactly when the
        // adapter exists.
        sheetPhoto = BottomSheetBehavior.from(layoutSheetPhoto);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with addListener in onCreateView, so later cache events no longer call into this
        // fragment's released views.
        PolicyCacheList.getInstance().removeListener(this);
    }

    @Override
    public void onPoliciesInitStarted() {
        // A cache reload is running; the overlay stays until onPoliciesInitFinished hides it.
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPoliciesInitFinished() {
        progress.setVisibility(View.GONE);
        // After a reload the entry is looked up again by id, since the cache may now hold a
        // different object, and the list is redrawn; an uninitialized cache closes the fragment as
        // in onCreateView.
        if (getArguments() != null) {
            try {
                String policyId = getArguments().getString(POLICY_ID);
                policy = PolicyCacheList.getInstance().get(policyId);

                if (recycler.getAdapter() != null) {
                    recycler.getAdapter().notifyDataSetChanged();
                }
            } catch (NotInitializedException e) {
                if (getActivity() != null) {
                    ((MenuActivity) getActivity()).removeFragment();
                }
            }
        }
    }

    @Override
    public void onPoliciesChange(PolicyCacheEntry entryUpdate) {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (sheetPhoto != null) {
            // Hides the photo sheet whenever the fragment resumes, for example on returning from
            // the camera, gallery or a permission dialog.
            sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    private void getPolicyChangesEnabled() {
        // Only status 200 enables changes in the adapter and any other status disables them; a
        // network failure leaves the adapter as it was.
        Api.getService(getContext()).getPolicyChanges(Prefs.getRestUid(getContext()), policy.getId(), null).enqueue(new Callback<GwtXmlParPolicyChangeList>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicyChangeList> call, Response<GwtXmlParPolicyChangeList> response) {
                if (recycler.getAdapter() != null && getContext() != null) {
                    ((PolicyDetailAdapter) recycler.getAdapter()).setPolicyChangesEnabled(response.code() == 200);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicyChangeList> call, Throwable t) {

            }
        });
    }

    private void getCekKmStorno() {
        // Maps the flag response to three states: any successful status gives true, 404 gives
        // false, and every other status gives null, which leaves the adapter unchanged, as does a
        // network failure.
        Api.getService(getContext()).getPolicyFlag(Prefs.getRestUid(getContext()), policy.getId(), "CEK_KM_STORNO").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Boolean cek = null;
                if (response.isSuccessful()) {
                    cek = true;
                } else if (response.code() == 404) {
                    cek = false;
                }
                if (cek != null && recycler.getAdapter() != null && getContext() != null) {
                    ((PolicyDetailAdapter) recycler.getAdapter()).setCekKmStorno(cek);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    private void loadDocuments() {
        if (policy != null) {
            // The documents path is built from the policy's objId, while the other requests pass
            // getId().
            Api.getService(getContext()).getDocuments(Prefs.getRestUid(getContext()), "portal/myPolicies/" + policy.getObjId()).enqueue(new Callback<GwtXmlDocumentList>() {
                @Override
                public void onResponse(Call<GwtXmlDocumentList> call, Response<GwtXmlDocumentList> response) {
                    if (response.isSuccessful() && getContext() != null) {
                        GwtXmlDocumentList documentList = response.body();
                        if (documentList != null) {
                            List<GwtXmlDocument> documents = documentList.getDocuments();
                            List<GwtXmlDocument> filtered = new ArrayList<>();
                            // Keeps only documents whose defId equals one of the three listed
                            // codes, in the order the server sent them; all other documents are
                            // dropped before the adapter sees them.
                            for (GwtXmlDocument document : documents) {
                                if ("NAVRHPS".equals(document.getDefId()) ||
                                        "AKCEPT".equals(document.getDefId()) ||
                                        "STORNO".equals(document.getDefId())) {
                                    filtered.add(document);
                                }
                            }
                            if (recycler.getAdapter() != null) {
                                ((PolicyDetailAdapter) recycler.getAdapter()).setDocuments(filtered);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<GwtXmlDocumentList> call, Throwable t) {

                }
            });
        }
    }

    private void getCancelTypes() {
        if (policy != null) {
            // Forwards the server's item list as is; an unsuccessful response or empty body leaves
            // the adapter's cancel types unchanged.
            Api.getService(getContext()).getCancelTypes(Prefs.getRestUid(getContext()), policy.getId()).enqueue(new Callback<GwtXmlParCancelTypeList>() {
                @Override
                public void onResponse(Call<GwtXmlParCancelTypeList> call, Response<GwtXmlParCancelTypeList> response) {
                    if (response.isSuccessful()) {
                        GwtXmlParCancelTypeList cancelTypeList = response.body();
                        if (recycler.getAdapter() != null && cancelTypeList != null) {
                            ((PolicyDetailAdapter) recycler.getAdapter()).setCancelTypes(cancelTypeList.getItems());
                        }
                    }
                }

                @Override
                public void onFailure(Call<GwtXmlParCancelTypeList> call, Throwable t) {

                }
            });
        }
    }

    private void getParty(int partyObjId) {
        // The overlay shown here is hidden in both callbacks, even when the fragment has been
        // detached.
        progress.setVisibility(View.VISIBLE);
        Api.getService(getContext()).getParty(Prefs.getRestUid(getContext()), partyObjId).enqueue(new Callback<GwtXmlParParty>() {
            @Override
            public void onResponse(Call<GwtXmlParParty> call, Response<GwtXmlParParty> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful() && getContext() != null) {
                    GwtXmlParParty party = response.body();
                    // An empty body passes null to setParty; only a detached fragment or an
                    // unsuccessful response skips the update.
                    if (recycler.getAdapter() != null) {
                        ((PolicyDetailAdapter) recycler.getAdapter()).setParty(party);
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParParty> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onHeader() {
        // The adapter exists only when sheetPhoto was set, so this header callback always finds
        // the sheet initialized.
        sheetPhoto.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onMenuClick(int menuId) {
        // Ids 5 and 7 open the cancel and cancel-offer screens, ids 11, 10 and 6 run the change
        // flow with role kinds "6", "7" and empty; any other id is ignored.
        switch (menuId) {
            case 5:
                startActivityForResult(CancelActivity.newIntent(getContext(), policy.getId()), REQUEST_CANCEL);
                break;
            case 7:
                startActivityForResult(CancelOfferActivity.newIntent(getContext(), policy.getId()), REQUEST_CANCEL_OFFER);
                break;
            case 11:
                getChanges("6");
                break;
            case 10:
                getChanges("7");
                break;
            case 6:
                getChanges("");
                break;
        }
    }

    /**
     * Shows the overlay and lets changeList.whatToDo decide the next step; for CREATE_CHANGE and
     * REJECT_AND_CREATE_CHANGE the overlay stays visible because the follow-up request hides it,
     * while every other branch hides it here.
     */
    private void getChanges(final String roleKind) {
        progress.setVisibility(View.VISIBLE);
        Api.getService(getContext()).getPolicyChanges(Prefs.getRestUid(getContext()), policy.getId(), "V").enqueue(new Callback<GwtXmlParPolicyChangeList>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicyChangeList> call, Response<GwtXmlParPolicyChangeList> response) {
                if (getContext() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    GwtXmlParPolicyChangeList changeList = response.body();
                    int userObjId = Prefs.getUserObjId(getContext());

                    if (changeList != null) {
                        switch (changeList.whatToDo(Prefs.getUserObjId(getContext()))) {
                            case CREATE_CHANGE:
                                createChange(roleKind);
                                break;

                            case REJECT_AND_CREATE_CHANGE:
                                // get(0) requires a non-empty item list in this case; that first
                                // item is rejected before a new change is created with the same
                                // roleKind.
                                rejectAndCreateChange(changeList.getItems().get(0), roleKind);
                                break;

                            case SHOW_WAIT:
                                progress.setVisibility(View.GONE);
                                // A null change gives the dialog with only the wait and
                                // contact-service buttons.
                                showSheet(null);
                                break;
                            case SHOW_WAIT_OR_CONTINUE:
                                progress.setVisibility(View.GONE);
                                // When getMyOtherChange returns null the dialog looks the same as
                                // for SHOW_WAIT; otherwise it also offers to continue that change.
                                showSheet(changeList.getMyOtherChange(userObjId));
                                break;
                            case CONTINUE_CHANGE:
                                progress.setVisibility(View.GONE);

                                // Reopens the first listed change in PolicyChangeActivity;
                                // roleKind is not used on this path.
                                continueChange(changeList.getItems().get(0));
                                break;
                            default:
                                progress.setVisibility(View.GONE);
                                UIUtils.showError(getActivity(), R.string.error, R.string.error_response);
                                break;
                        }
                    } else {
                        progress.setVisibility(View.GONE);
                        UIUtils.showError(getActivity(), R.string.error, R.string.error_response);
                    }
                } else {
                    progress.setVisibility(View.GONE);
                    UIUtils.showError(getActivity(), R.string.error, R.string.error_response);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicyChangeList> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(getActivity(), R.string.error, R.string.error_request);
            }
        });
    }

    private void rejectAndCreateChange(GwtXmlParPolicyChange myNewChange, final String roleKind) {
        // Rejects the given change by its objId; success continues straight into createChange with
        // the overlay still shown, and any failure hides it and shows an error.
        Api.getService(getContext()).rejectPolicyChange(Prefs.getRestUid(getContext()), policy.getId(), myNewChange.getObjId()).enqueue(new Callback<GwtXmlParPolicyChange>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicyChange> call, Response<GwtXmlParPolicyChange> response) {
                // A detached fragment drops the result without touching the overlay.
                if (getContext() == null) return;
                if (response.isSuccessful()) {
                    createChange(roleKind);
                } else {
                    progress.setVisibility(View.GONE);
                    UIUtils.showError(getActivity(), R.string.error, R.string.error_response);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicyChange> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(getActivity(), R.string.error, R.string.error_request);
            }
        });
    }

    private void createChange(final String roleKind) {
        // Requests a change of type POLICY_CHANGE_REQ; the reply counts as valid only when it
        // carries that same type.
        Api.getService(getContext()).createPolicyChange(Prefs.getRestUid(getContext()), policy.getId(), "POLICY_CHANGE_REQ").enqueue(new Callback<GwtXmlParPolicyChange>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicyChange> call, Response<GwtXmlParPolicyChange> response) {
                // Every outcome below ends the change flow, so the progress overlay is hidden
                // before anything else. A null context means the fragment is detached, so the
                // result is dropped.
                progress.setVisibility(View.GONE);
                if (getContext() == null) {
                    return;
                }

                if (response.isSuccessful()) {
                    GwtXmlParPolicyChange change = response.body();
                    if (change != null && change.getType() != null && "POLICY_CHANGE_REQ".equals(change.getType())) {
                        // An empty roleKind (menu id 6) opens PolicyChangeActivity directly, any
                        // other role kind goes through RoleActivity; either result returns as
                        // REQUEST_CHANGE and triggers refresh.
                        if (TextUtils.isEmpty(roleKind)) {
                            startActivityForResult(PolicyChangeActivity.newIntent(getContext(), policy.getId(), change), REQUEST_CHANGE);
                        } else {
                            startActivityForResult(RoleActivity.newIntent(getContext(), policy.getId(), change, roleKind, null), REQUEST_CHANGE);
                        }
                    } else {
                        UIUtils.showError(getActivity(), R.string.error, R.string.error_response);
                    }

                } else {
                    // Only a 400 response is parsed for a message code; every other failing status
                    // shows the generic response error.
                    if (response.code() == 400) {
                        ResponseBody errorBody = response.errorBody();
                        if (errorBody != null) {
                            try {
                                String s = errorBody.string();
                                Gson gson = new Gson();
                                ResponseError error = gson.fromJson(s, ResponseError.class);
                                // An empty body or one without a code gives the generic message.
                                String msgCode = error != null && error.getMsgCode() != null ? error.getMsgCode() : "";
                                showError(msgCode);
                            } catch (IOException | JsonSyntaxException e) {
                                UIUtils.showError(getActivity(), R.string.error, R.string.error_response);
                            }
                        } else {
                            UIUtils.showError(getActivity(), R.string.error, R.string.error_response);
                        }
                    } else {
                        UIUtils.showError(getActivity(), R.string.error, R.string.error_response);
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicyChange> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(getActivity(), R.string.error, R.string.error_request);
            }
        });
    }

    /**
     * Maps a server message code to the dialog text and decides whether a wait button is added.
     * For example "621809" gives cant_continue_change_message with the wait button, while an
     * unknown code or "" keeps error_response without it. Every variant offers contact service,
     * which opens a TaskFragment for this policy.
     */
    private void showError(String msgCode) {
        int message = R.string.error_response;
        boolean waitButton = false;
        switch (msgCode) {
            case "622092":
                message = R.string.cant_continue_policy_ends;
                waitButton = false;
                break;

            case "622093":
                message = R.string.cant_continue_already_change;
                waitButton = false;
                break;

            case "621808":
            case "621809":
                message = R.string.cant_continue_change_message;
                waitButton = true;
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(R.string.cant_start_change)
                .setMessage(message)
                .setNegativeButton(R.string.contact_service, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() != null) {
                            ((MenuActivity) getActivity()).addFragment(
                                    TaskFragment.newInstance(policy.getId()),
                                    getString(R.string.new_task),
                                    "TaskFragment"
                            );
                        }
                    }
                });

        if (waitButton) {
            // A null listener means the button only dismisses the dialog.
            builder.setPositiveButton(R.string.wait_till_tomorrow, null);
        }

        builder.show();

    }

    /**
     * Opens an existing change as is, without the RoleActivity step that createChange may take.
     */
    private void continueChange(GwtXmlParPolicyChange gwtXmlParPolicyChange) {
        startActivityForResult(PolicyChangeActivity.newIntent(getContext(), policy.getId(), gwtXmlParPolicyChange), REQUEST_CHANGE);
    }

    /**
     * Despite its name it builds an AlertDialog: a non-null change selects
     * cant_start_change_message and adds a neutral button that opens that change, while null
     * selects cant_continue_change_message.
     */
    private void showSheet(final GwtXmlParPolicyChange gwtXmlParPolicyChange) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(R.string.cant_continue_change)
                .setMessage(gwtXmlParPolicyChange != null ? R.string.cant_start_change_message : R.string.cant_continue_change_message)
                .setPositiveButton(R.string.wait_till_tomorrow, null)
                .setNegativeButton(R.string.contact_service, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() != null) {
                            ((MenuActivity) getActivity()).addFragment(
                                    TaskFragment.newInstance(policy.getId()),
                                    getString(R.string.new_task),
                                    "TaskFragment"
                            );
                        }
                    }
                });

        if (gwtXmlParPolicyChange != null) {
            builder.setNeutralButton(R.string.continue_other_change, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivityForResult(PolicyChangeActivity.newIntent(getContext(), policy.getId(), gwtXmlParPolicyChange), REQUEST_CHANGE);
                }
            });
        }

        builder.show();
    }

    @OnClick(R.id.photo_cancel)
    public void close() {
        // Closes the sheet without changing the photo.
        sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @OnClick(R.id.photo_take)
    public void photoTake() {
        // The sheet is hidden first on both paths; when camera permission is missing the request
        // is made and a grant calls photoTake again through onRequestPermissionsResult.
        sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);
        if (checkCameraPermission()) {
            Activity activity = Utils.getActivity(getContext());
            // The camera result comes back as REQUEST_TAKE, whose handler expects a
            // "photo_file_name" extra naming a file in the app's files directory.
            activity.startActivityForResult(CameraActivity.newIntent(getContext(), 0), REQUEST_TAKE);
        } else {
            requestPicturePermission();
        }
    }

    @OnClick(R.id.photo_choose)
    public void photoChoose() {
        sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Without read permission the request is made instead, and a grant re-enters photoChoose
        // through onRequestPermissionsResult.
        if (checkChoosePicturePermission()) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Activity activity = Utils.getActivity(getContext());
            if (activity != null) {
                // The gallery is offered through a chooser, and its result returns as
                // REQUEST_PICK_IMAGE.
                activity.startActivityForResult(Intent.createChooser(intent, getContext().getString(R.string.choose_from_galery)), REQUEST_PICK_IMAGE);
            }
        } else {
            requestChoosePicturePermission();
        }
    }

    @OnClick(R.id.photo_default)
    public void photoDefault() {
        // The server avatar delete is sent without waiting for its result, so the local photo
        // resets to the default even if that call fails.
        deleteAvatarPhoto();
        setDefaultPhoto();
        sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    void setDefaultPhoto() {
        // Does nothing when no adapter was installed, which happens only when the policy was never
        // found.
        if (recycler.getAdapter() != null) {
            photoFilePath = null;
            ((PolicyDetailAdapter) recycler.getAdapter()).setPhotoPath(photoFilePath);
        }
    }

    // pouzivame i po navratu z Change
    public void refresh() {
        // Loads the entry if onCreateView did not, then asks the cache to update it from the
        // server; while the cache is uninitialized nothing is refreshed.
        if (getArguments() != null) {
            String policyId = getArguments().getString(POLICY_ID);

            try {
                if (policy == null)
                    policy = PolicyCacheList.getInstance().get(policyId);
                PolicyCacheList.getInstance().updateFromServer(getContext(), policy);
            } catch (NotInitializedException ignored) {}
        }
    }

    private void requestPicturePermission() {
        final Activity activity = Utils.getActivity(getContext());
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CAMERA }, REQUEST_PICTURE_PERMISSION);
        }
    }

    private void requestChoosePicturePermission() {
        final Activity activity = Utils.getActivity(getContext());
        if (activity != null) {
            // Android 13 (TIRAMISU) and newer use READ_MEDIA_IMAGES, older versions
            // READ_EXTERNAL_STORAGE; checkChoosePicturePermission uses the same split, so the
            // check and the request ask about the same permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.READ_MEDIA_IMAGES }, REQUEST_CHOOSE_PICTURE_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, REQUEST_CHOOSE_PICTURE_PERMISSION);
            }
        }
    }

    /**
     * Reports false when the fragment has no context, which makes the caller request the
     * permission.
     */
    private boolean checkChoosePicturePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (getContext() != null) {
                if (getContext() != null) {
                    return ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
                }
            }
        } else {
            if (getContext() != null) {
                return ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant re-enters the same handler that asked for the permission, so the user does not
        // need to tap again. A denial, an interrupted request (empty results) or any other
        // request code does nothing.
        if (requestCode == REQUEST_CHOOSE_PICTURE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            photoChoose();
        } else if (requestCode == REQUEST_PICTURE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            photoTake();
        }
    }

    private boolean checkCameraPermission() {
        // Without a context the permission counts as not granted.
        if (getContext() != null) {
            return ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful cancel or cancel offer calls removeFragment twice on the host; other result
        // codes keep the detail open.
        if (requestCode == REQUEST_CANCEL && resultCode == Activity.RESULT_OK && getActivity() != null) {
            ((MenuActivity) getActivity()).removeFragment();
            ((MenuActivity) getActivity()).removeFragment();
        } else if (requestCode == REQUEST_CANCEL_OFFER && resultCode == Activity.RESULT_OK && getActivity() != null) {
            ((MenuActivity) getActivity()).removeFragment();
            ((MenuActivity) getActivity()).removeFragment();
        } else if (requestCode == REQUEST_CHANGE) {
            // Any return from a change screen refreshes the policy, whatever its result code.
            refresh();
        } else if (requestCode == REQUEST_TAKE && data != null) {
            // This branch ignores resultCode and needs only the data intent, resolving the
            // returned file name inside the app's internal files directory.
            File photoFile = new File(getContext().getFilesDir(), data.getStringExtra("photo_file_name"));
            String path = photoFile.getAbsolutePath();
            // The upload is started and the new path shown at once; the upload has no result
            // handling, so the local photo changes even if it fails.
            setAvatarPhoto(path);
            setPhotoPath(path);
        } else if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                // A name built from the current time in milliseconds keeps picks in the cache
                // directory apart, for example "document-1700000000000.jpg".
                String fileName = "document-" + System.currentTimeMillis() + ".jpg";
                final File photoFile = new File(getContext().getCacheDir(), fileName);
                try  {
                    long copied;
                    // The try-with-resources closes both streams before the copied size is checked
                    // or the file is used.
                    try (FileOutputStream fos = new FileOutputStream(photoFile);
                         InputStream inputStream = getContext().getContentResolver().openInputStream(uri)) {
                        // copy at most 10 MB
                        copied = FileUtils.copyStream(inputStream, fos, Const.MAX_FILE_SIZE);
                    }
                    // copyStream is given Const.MAX_FILE_SIZE as its limit, and a returned count
                    // above that limit rejects the picture and deletes the partial copy.
                    if (copied > Const.MAX_FILE_SIZE) {
                        UIUtils.showError(Utils.getActivity(getContext()), R.string.error, R.string.error_file_size);
                        photoFile.delete();
                        return;
                    }
                } catch (IOException e) {
                    // On a read or write error the partial file is removed and the exception's
                    // message is shown.
                    photoFile.delete();
                    UIUtils.showError(Utils.getActivity(getContext()), R.string.error, e.getLocalizedMessage());
                    return;
                }
                setAvatarPhoto(photoFile.getAbsolutePath());
                setPhotoPath(photoFile.getAbsolutePath());
            }
        }
    }

    /**
     * Sends the file as a multipart part named "docUpload" with type image/jpeg and the file's own
     * name; the response and any failure are ignored.
     */
    private void setAvatarPhoto(String path) {
        final File file = new File(path);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);

        MultipartBody.Part body = MultipartBody.Part.createFormData("docUpload", file.getName(), requestFile);

        Api.getService(getContext()).setPolicyAvatar(Prefs.getRestUid(getContext()), policy.getId(), body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    private void deleteAvatarPhoto() {
        // Asks the server to drop the avatar; the response and any failure are ignored.
        Api.getService(getContext()).deletePolicyAvatar(Prefs.getRestUid(getContext()), policy.getId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Keeps the field, the adapter and MenuActivity showing the same photo path.
     */
    public void setPhotoPath(String photoFilePath) {
        this.photoFilePath = photoFilePath;
        if (recycler.getAdapter() != null) {
            ((PolicyDetailAdapter) recycler.getAdapter()).setPhotoPath(photoFilePath);
        }
        if (getActivity() != null) {
            ((MenuActivity) getActivity()).setPolicyPhotoPath(photoFilePath);
        }
    }

    private void getDocumentPhoto(GwtXmlDocument document) {
        // Fetches a document's file content and saves it as a temporary file that becomes the
        // shown photo.
        String policyPath = "portal/myPolicies/" + policy.getObjId();
        Api.getService(getContext()).getFile(Prefs.getRestUid(getContext()), policyPath, document.getObjId(), 1, null).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && getContext() != null) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        try {
                            // Reads the whole body into memory, then writes it using the name and
                            // type of the document's first file.
                            byte[] data = body.bytes();
                            String path = FileUtils.bytesToTemp(getContext(), data,
                                    document.getFiles().get(0).getFileName(),
                                    document.getFiles().get(0).getFileType());
                            setPhotoPath(path);
                        } catch (IOException e) {
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }
}

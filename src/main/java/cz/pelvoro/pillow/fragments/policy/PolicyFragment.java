/*
 * Shows the details of one cached policy and handles the actions that start from that screen. When
 * the view is created, it looks up the policy by its argument id in the shared `PolicyCacheList`.
 * It then starts several independent async requests: agent, account, minimum payment amount, risk
 * icons, review thresholds and avatar. Their callbacks store results in fields and push them into
 * the recycler's `PolicyAdapter` once one is attached. Adapter events reach `onButton`, which
 * opens fragments, bottom sheets or activities started for result. `onActivityResult` dispatches
 * on the request code, mostly by refreshing the policy. The wallet payment runs in a fixed order:
 * `debtWallet`, then `getAuthorizationWay`, an optional PIN screen, `authorize`,
 * `AuthorizeActivity` and finally `PayActivity`.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.account.PayActivity;
import cz.pelvoro.pillow.activities.authorize.AuthorizeActivity;
import cz.pelvoro.pillow.activities.authorize.AuthorizePinActivity;
import cz.pelvoro.pillow.activities.cancel.CancelConfirmActivity;
import cz.pelvoro.pillow.activities.cancel.DoneActivity;
import cz.pelvoro.pillow.activities.car.CameraActivity;
import cz.pelvoro.pillow.activities.change.PolicyChangeActivity;
import cz.pelvoro.pillow.activities.change.PolicyConfirmActivity;
import cz.pelvoro.pillow.activities.change.SpzActivity;
import cz.pelvoro.pillow.activities.change.SpzConfirmActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.adapters.policy.PolicyAdapter;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.fragments.account.QrFragment;
import cz.pelvoro.pillow.fragments.car.BaseFragment;
import cz.pelvoro.pillow.fragments.car.CarsFragment;
import cz.pelvoro.pillow.fragments.car.KmsFragment;
import cz.pelvoro.pillow.fragments.workflow.TaskFragment;
import cz.pelvoro.pillow.models.account.GwtXmlParMyInsuranceAccount;
import cz.pelvoro.pillow.models.account.ProposalPayAccRequest;
import cz.pelvoro.pillow.models.authorize.GwtXmlParamStringList;
import cz.pelvoro.pillow.models.authorize.GwtXmlPortalAuthorizationToken;
import cz.pelvoro.pillow.models.authorize.GwtXmlPortalAuthorizationWay;
import cz.pelvoro.pillow.models.car.ResponseCode;
import cz.pelvoro.pillow.models.change.GwtXmlParPolicyChange;
import cz.pelvoro.pillow.models.policy.GwtXmlParPolicyAgent;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Const;
import cz.pelvoro.pillow.utils.FileUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.ReviewHelper;
import cz.pelvoro.pillow.utils.UIUtils;
import cz.pelvoro.pillow.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the listener for adapter events and for policy cache events. It is registered with the
 * cache in `onCreateView` and unregistered in `onDestroyView`.
 */
public abstract class PolicyFragment extends BaseFragment implements PolicyAdapter.PolicyListener, PolicyCacheList.PolicyCacheListener {

    public static final String TAG = "PolicyFragment";

    /**
     * Argument key for the policy id. `onCreateView`, `refresh` and `onPoliciesInitFinished` all
     * read it from `getArguments()`, so the fragment must be created with this argument set.
     */
    protected static final String POLICY_ID = "policy_id";

    /**
     * Request codes are compared one by one in `onActivityResult` and
     * `onRequestPermissionsResult`, so each value must stay distinct or results would reach the
     * wrong branch.
     */
    private static final int REQUEST_CAR = 100;
    private static final int REQUEST_KM = 101;
    private static final int REQUEST_AUTHORIZE = 102;
    private static final int REQUEST_CALL = 103;
    private static final int REQUEST_PROPOSAL_PAY_ACC = 104;
    private static final int REQUEST_PIN = 105;
    private static final int REQUEST_CANCEL_CONFIRM = 106;
    private static final int REQUEST_CHANGE_SPZ = 107;
    private static final int REQUEST_CANCEL_CHANGE = 108;
    private static final int REQUEST_CONTINUE_CHANGE = 109;
    private static final int REQUEST_CHANGE_CONFIRM = 110;
    private static final int REQUEST_SPZ_CONFIRM = 111;

    /**
     * The camera and gallery requests are started through the hosting activity, not this fragment.
     * Their results therefore go to that activity's `onActivityResult` first and only reach the
     * handler here if the activity passes them on.
     */
    private static final int REQUEST_PICK_IMAGE = 112;
    private static final int REQUEST_TAKE = 113;
    private static final int REQUEST_PICTURE_PERMISSION = 114;
    private static final int REQUEST_CHOOSE_PICTURE_PERMISSION = 115;

    /**
     * These action ids are matched against `GwtXmlParPolicyChange.getType()` in the change
     * switches. `ACTION_PROPOSAL_PAY_ACC_REQ` is also the actionId sent to the authorization
     * request.
     */
    public static final String ACTION_PROPOSAL_PAY_ACC_REQ = "PROPOSAL_PAY_ACC_REQ";
    public static final String ACTION_POLICY_CHANGE_REQ = "POLICY_CHANGE_REQ";
    public static final String ACTION_POLICY_LIC_PL_CH_REQ = "POLICY_LIC_PL_CH_REQ";
    public static final String ACTION_POLICY_OBJECT_CH_REQ = "POLICY_OBJECT_CH_REQ";

    @BindView(R.id.policy_recycler)
    RecyclerView recycler;
    @BindView(R.id.photo_bottom_sheet)
    LinearLayout layoutSheetPhoto;
    @BindView(R.id.debt_bottom_sheet)
    LinearLayout layoutSheetPay;
    @BindView(R.id.progress)
    RelativeLayout progress;
    @BindView(R.id.debt_wallet_layout)
    LinearLayout layoutDebtWallet;

    /**
     * Both sheets are created only after the policy is found, so they stay null when
     * `onCreateView` returns early; `onResume` checks for null because of this.
     */
    protected BottomSheetBehavior sheetPhoto;
    protected BottomSheetBehavior sheetPay;

    /**
     * Set by the `getAccount` callback and null until it arrives. The pay sheet, `debtQr`,
     * `authorize` and `checkForReview` all read it.
     */
    protected GwtXmlParMyInsuranceAccount account;
    protected GwtXmlPortalAuthorizationWay authorizationWay;
    /**
     * Stored by `getAuthorizationWay` before its request, so the later authorize step and the
     * `REQUEST_AUTHORIZE` result know which action is running.
     */
    protected String actionId;
    /**
     * Number chosen in `phoneDialog`, kept so the call can still be placed after a permission
     * grant. It is cleared once that deferred call is made.
     */
    protected String number;
    /**
     * Amount string taken from the pay button's params. It is parsed with `Double.parseDouble` and
     * sent unchanged as the `AMOUNT` authorization parameter.
     */
    protected String payAmount;
    protected String minOnlinePaymentAmount;

    /**
     * Review thresholds from the server. Each stays null until its response arrives, and
     * `checkForReview` does nothing until all of them are set; `minPolicyDuration` is held in
     * milliseconds.
     */
    private Long minPolicyDuration = null;
    private Long maxWSDuration = null;
    private Integer minLoginCount = null;
    /**
     * Resolved from the cache in `onCreateView`, and replaced again after a cache
     * re-initialisation.
     */
    protected PolicyCacheEntry policy = null;
    protected String photoFilePath = null;
    protected GwtXmlCodelistEntries riskIcons = null;
    protected Integer photoResId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_policy, container, false);
        ButterKnife.bind(this, view);
        // Registration happens before the lookup, so it also holds on the early-return paths and
        // is always matched by the removal in `onDestroyView`.
        PolicyCacheList.getInstance().addListener(this);
        String policyId = getArguments().getString(POLICY_ID);
        // `NotInitializedException` means the cache has no data yet. The fragment then asks the
        // activity to remove it and returns the inflated view without wiring anything else.
        try {
            policy = PolicyCacheList.getInstance().get(policyId);
        } catch (NotInitializedException ignored) {
            ((MenuActivity) getActivity()).removeFragment();
            return view;
        }

        // The cache is loaded but has no entry for this id, so the fragment is removed in the same
        // way.
        if (policy == null) {
            ((MenuActivity) getActivity()).removeFragment();
            return view;
        }
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        sheetPhoto = BottomSheetBehavior.from(layoutSheetPhoto);
        sheetPay = BottomSheetBehavior.from(layoutSheetPay);

        // Each request uses `policy.getId()`, so these calls must stay after the null checks.
        // Responses may arrive in any order and possibly before an adapter is attached.
        getAgent();
        getAccount();
        getMinOnlinePaymentAmount();
        getRiskIcons();
        getMinPolicyDuration();
        getMaxWSDuration();
        getMinLoginCount();
        getAvatarPhoto();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the cache from calling back into this fragment after its views are gone.
        PolicyCacheList.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        // Returning from any launched activity reopens the screen with both sheets closed. The
        // null checks cover the early-return path where the sheets were never built.
        super.onResume();
        if (sheetPay != null) {
            sheetPay.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (sheetPhoto != null) {
            sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Re-resolves the policy only if it is still null, then asks the cache to reload that entry
     * from the server. If the cache is not initialised, it silently does nothing.
     */
    public void refresh() {
        String policyId = getArguments().getString(POLICY_ID);
        try {
            if (policy == null) {
                policy = PolicyCacheList.getInstance().get(policyId);
            }
            PolicyCacheList.getInstance().updateFromServer(getContext(), policy);
        } catch (NotInitializedException ignored) {
        }
    }

    private void getAvatarPhoto() {
        // Requests the `MEDIUM` avatar image. A failed call or an `IOException` is ignored, so the
        // screen keeps whatever photo it already shows.
        Api.getService(getContext()).getPolicyAvatar(Prefs.getRestUid(getContext()), policy.getId(), "MEDIUM").enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The context check skips the work when the fragment was detached before the
                // response arrived.
                if (response.isSuccessful() && getContext() != null) {
                    try {
                        byte[] bytes = response.body().bytes();
                        // The current time in milliseconds is used as the temp file name, so each
                        // download gets a distinct `.jpg` file.
                        String path = FileUtils.bytesToTemp(getContext(), bytes, System.currentTimeMillis() + "", "jpg");
                        setPhotoPath(path);
                    } catch (IOException ignored) {
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    @Override
    public void onPoliciesInitStarted() {
        // Shows the blocking progress overlay while the cache reloads its policies.
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPoliciesInitFinished() {
        progress.setVisibility(View.GONE);
        try {
            String policyId = getArguments().getString(POLICY_ID);
            // Looks the policy up again by the same id after a reload and then redraws the
            // attached adapter. If the cache is still not initialised, the overlay is hidden but
            // the old policy object stays.
            policy = PolicyCacheList.getInstance().get(policyId);
            if (recycler.getAdapter() != null) {
                recycler.getAdapter().notifyDataSetChanged();
            }
        } catch (NotInitializedException ignored) {
        }
    }

    private void getRiskIcons() {
        Api.getService(getContext()).getRisks(Prefs.getRestUid(getContext())).enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                if (response.isSuccessful()) {
                    // Stored even when no adapter is attached yet, so the icons are still held in
                    // the field.
                    riskIcons = response.body();
                    if (getContext() != null && recycler.getAdapter() != null) {
                        ((PolicyAdapter) recycler.getAdapter()).setRiskIcons(riskIcons);
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {

            }
        });
    }

    private void getAgent() {
        Api.getService(getContext()).getAgent(Prefs.getRestUid(getContext()), policy.getId()).enqueue(new Callback<GwtXmlParPolicyAgent>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicyAgent> call, Response<GwtXmlParPolicyAgent> response) {
                if (response.isSuccessful() && getContext() != null) {
                    // The agent menu entry is shown when either id differs from -1. For example,
                    // agent -1 and superior 42 shows it, while both -1 hides it.
                    GwtXmlParPolicyAgent agent = response.body();
                    ((PolicyAdapter) recycler.getAdapter()).showMenuAgent(agent.getAgentObjId() != -1 || agent.getSuperiorObjId() != -1);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicyAgent> call, Throwable t) {
            }
        });
    }

    private void phoneDialog(int title) {
        // The same string resource serves as both the dialog title and the dialled number, so the
        // resource text must be a plain phone number.
        this.number = getString(title);
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With the permission granted, the call starts at once. Otherwise the
                        // number stays in the field and `onRequestPermissionsResult` places the
                        // call after the grant.
                        if (checkCallPermission()) {
                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                            startActivity(callIntent);
                        } else {
                            requestCallPermission();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void requestCallPermission() {
        // The request goes through the activity, so its result reaches this fragment's
        // `onRequestPermissionsResult` only if the activity passes it on.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For calls, the current permission state is checked rather than `grantResults`. `number`
        // is then nulled so that a later result cannot dial again.
        if (requestCode == REQUEST_CALL && checkCallPermission()) {
            if (number != null) {
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
                number = null;
            }
        } else if (requestCode == REQUEST_CHOOSE_PICTURE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // After a storage or camera grant, the original photo action is re-run. Only the first
            // grant result is checked because each request asks for one permission.
            photoChoose();
        } else if (requestCode == REQUEST_PICTURE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            photoTake();
        }
    }

    private boolean checkCallPermission() {
        return ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onButton(int id, List<String> params) {
        // Returns when the fragment is detached, since every branch below needs the activity or
        // its context.
        if (getActivity() == null) {
            return;
        }
        // Closes both sheets first, so any button leaves at most the one panel it opens itself.
        sheetPay.setState(BottomSheetBehavior.STATE_HIDDEN);
        sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);
        MenuActivity menuActivity = (MenuActivity) getActivity();
        switch (id) {
            case 1:
                menuActivity.addFragment(KmsFragment.newInstance(policy.getId()), getString(R.string.km_photo), "KmsFragment");
                break;
            case 2:
                menuActivity.addFragment(CarsFragment.newInstance(policy.getId()), getString(R.string.car_photo), "CarsFragment");
                break;
            case 3:
                if (params != null && params.size() >= 2) {
                    payAmount = params.get(1);
                    // `params[1]` holds the debt amount. The wallet option is shown only if the
                    // account balance covers it: amount "150.5" with balance 200 shows it, with
                    // balance 100 hides it. A missing account or balance also hides it, and a
                    // non-numeric amount throws `NumberFormatException`.
                    boolean enoughFounds = account != null && account.getStateValue() != null && Double.parseDouble(payAmount) <= account.getStateValue();
                    layoutDebtWallet.setVisibility(enoughFounds ? View.VISIBLE : View.GONE);
                    if (minOnlinePaymentAmount != null) {
                        boolean enoughAmount = Double.parseDouble(payAmount) > Double.parseDouble(minOnlinePaymentAmount);
                    }
                    boolean companyCz = !Prefs.isCompanyPillowSk(getContext());
                    sheetPay.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                break;
            case 4:
                // The phone number resource is chosen by the company preference flag.
                phoneDialog(Prefs.isCompanyPillowSk(getContext()) ? R.string.contact_phone_number_sk : R.string.contact_phone_number_cz);
                break;
            case 5:
                if (params != null && params.size() >= 1) {
                    // `params[0]` is the numeric change id, parsed with `Integer.parseInt`. The
                    // change is then fetched and routed to the continue or reject flow.
                    getChangeForChange(Integer.parseInt(params.get(0)), "");
                }
                break;
            case 6:
                if (params != null && params.size() >= 1) {
                    // Same id parsing as above, but the fetched change goes to a confirmation
                    // screen instead.
                    getChangeForConfirm(Integer.parseInt(params.get(0)));
                }
                break;
            case 7:
                // `params[0]` is a free-text note and `params[1]` an integer reason code. Both go
                // to the cancel-confirmation screen, whose result decides whether this fragment
                // closes.
                if (params != null && params.size() >= 2) {
                    String note = params.get(0);
                    int reason = Integer.parseInt(params.get(1));
                    startActivityForResult(CancelConfirmActivity.newIntent(getContext(), policy.getId(), reason, note, false), REQUEST_CANCEL_CONFIRM);
                }
                break;
            case 8:
                // The result of this screen triggers a refresh in `onActivityResult`.
                startActivityForResult(SpzActivity.newIntent(getContext(), policy.getId()), REQUEST_CHANGE_SPZ);
            break;
            case 9:
                ((MenuActivity) getActivity()).wallet();
                break;
        }
    }

    private void getChangeForChange(int id, String spz) {
        // The overlay is shown during the request and hidden on both success and failure.
        progress.setVisibility(View.VISIBLE);
        Api.getService(getContext()).getPolicyChange(Prefs.getRestUid(getContext()), policy.getId(), id).enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicyChange> call, Response<GwtXmlParPolicyChange> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    GwtXmlParPolicyChange change = response.body();
                    // `POLICY_CHANGE_REQ` reopens the change for editing and
                    // `POLICY_LIC_PL_CH_REQ` rejects it. Any other type, such as
                    // `POLICY_OBJECT_CH_REQ`, does nothing.
                    switch (change.getType()) {
                        case ACTION_POLICY_CHANGE_REQ:
                            continueChange(policy.getId(), change);
                            break;
                        case ACTION_POLICY_LIC_PL_CH_REQ:
                            rejectChange(policy.getId(), change);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicyChange> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    private void getChangeForConfirm(int id) {
        progress.setVisibility(View.VISIBLE);
        // Fetches the same change as `getChangeForChange` but routes by type to the confirmation
        // activities instead.
        Api.getService(getContext()).getPolicyChange(Prefs.getRestUid(getContext()), policy.getId(), id).enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicyChange> call, Response<GwtXmlParPolicyChange> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    GwtXmlParPolicyChange change = response.body();
                    switch (change.getType()) {
                        case ACTION_POLICY_CHANGE_REQ:
                            confirmChange(policy.getId(), change);
                            break;
                        case ACTION_POLICY_LIC_PL_CH_REQ:
                            confirmChangeSPZ(policy.getId(), change);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicyChange> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    private void continueChange(String policyId, GwtXmlParPolicyChange change) {
        // A successful result refreshes the policy through `REQUEST_CONTINUE_CHANGE`.
        startActivityForResult(PolicyChangeActivity.newIntent(getContext(), policyId, change), REQUEST_CONTINUE_CHANGE);
    }

    private void rejectChange(String policyId, GwtXmlParPolicyChange change) {
        progress.setVisibility(View.VISIBLE);
        // Rejects the change by its object id. On success, a done screen opens whose OK result
        // triggers a refresh.
        Api.getService(getContext()).rejectPolicyChange(Prefs.getRestUid(getContext()), policyId, change.getObjId()).enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<GwtXmlParPolicyChange> call, Response<GwtXmlParPolicyChange> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    startActivityForResult(DoneActivity.newIntent(getContext(), R.string.change_cancel, R.drawable.ic_check_ok_big, R.string.done, R.string.change_canceled, R.string.back_to_overview), REQUEST_CANCEL_CHANGE);
                } else if (response.code() == 400 && getContext() != null) {
                    new AlertDialog.Builder(getContext()).setTitle(R.string.cant_continue_change)
                            .setMessage(R.string.cant_continue_change_message)
                            .setPositiveButton(R.string.wait_till_tomorrow, null)
                            .setNegativeButton(R.string.contact_service, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (getActivity() != null) {
                                        ((MenuActivity) getActivity()).addFragment(TaskFragment.newInstance(policy.getId()), getString(R.string.new_task), "TaskFragment");
                                    }
                                }
                            })
                            .show();
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParPolicyChange> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    private void confirmChange(String policyId, GwtXmlParPolicyChange change) {
        // The `false` flag is passed unchanged to the confirmation screen, and its OK result
        // refreshes the policy.
        startActivityForResult(PolicyConfirmActivity.newIntent(getContext(), policyId, change, false), REQUEST_CHANGE_CONFIRM);
    }

    private void confirmChangeSPZ(String policyId, GwtXmlParPolicyChange change) {
        startActivityForResult(SpzConfirmActivity.newIntent(getContext(), policyId, change), REQUEST_SPZ_CONFIRM);
    }

    @Override
    public void onHeader() {
        // Tapping the header opens the photo sheet and makes sure the pay sheet is closed.
        sheetPay.setState(BottomSheetBehavior.STATE_HIDDEN);
        sheetPhoto.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @OnClick(R.id.photo_close)
    public void newClose() {
        sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @OnClick(R.id.photo_take)
    public void photoTake() {
        sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Without the camera permission, a request is made instead. The grant path in
        // `onRequestPermissionsResult` calls this method again.
        if (checkCameraPermission()) {
            Activity activity = Utils.getActivity(getContext());
            activity.startActivityForResult(CameraActivity.newIntent(getContext(), 0), REQUEST_TAKE);
        } else {
            requestPicturePermission();
        }
    }

    @OnClick(R.id.photo_choose)
    public void photoChoose() {
        sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);
        if (checkChoosePicturePermission()) {
            // Picks from external media images through a system chooser. The permission needed
            // depends on the Android version, which `checkChoosePicturePermission` decides.
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Activity activity = Utils.getActivity(getContext());
            if (activity != null) {
                activity.startActivityForResult(Intent.createChooser(intent,
                        getContext().getString(R.string.choose_from_galery)), REQUEST_PICK_IMAGE);
            }
        } else {
            requestChoosePicturePermission();
        }
    }

    @OnClick(R.id.photo_default)
    public void photoDefault() {
        // The server copy is deleted in the background. The local path is cleared right away so
        // the adapter shows its default picture whatever the server answers.
        deleteAvatarPhoto();
        photoFilePath = null;
        if (recycler.getAdapter() != null) {
            ((PolicyAdapter) recycler.getAdapter()).setPhotoPath(photoFilePath);
        }
        sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void requestPicturePermission() {
        Activity activity = Utils.getActivity(getContext());
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, new String[]{ Manifest.permission.CAMERA }, REQUEST_PICTURE_PERMISSION);
        }
    }

    private void requestChoosePicturePermission() {
        Activity activity = Utils.getActivity(getContext());
        if (activity != null) {
            // From API 33 (TIRAMISU), image access needs `READ_MEDIA_IMAGES`; older versions use
            // `READ_EXTERNAL_STORAGE`. This split must match the one in
            // `checkChoosePicturePermission`.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(activity, new String[]{ Manifest.permission.READ_MEDIA_IMAGES }, REQUEST_CHOOSE_PICTURE_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE }, REQUEST_CHOOSE_PICTURE_PERMISSION);
            }
        }
    }

    private boolean checkChoosePicturePermission() {
        // Returns false whenever the context is gone, for both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && getContext() != null) {
            return getContext() != null && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
        } else {
            return getContext() != null && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    private boolean checkCameraPermission() {
        return ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The PIN screen continues to authorisation only when it returns OK with the `pin_ok`
        // extra set to true.
        if (requestCode == REQUEST_PIN) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                boolean pinOk = intent.getBooleanExtra("pin_ok", false);
                if (pinOk) {
                    authorize();
                }
            }
        } else if (requestCode == REQUEST_AUTHORIZE) {
            if (resultCode == Activity.RESULT_OK) {
                // For the wallet payment, the authorisation token comes back as JSON in the
                // `token` extra. Gson turns it into a token object, which is sent with the amount
                // and policy id to the payment screen.
                if (actionId.equals(ACTION_PROPOSAL_PAY_ACC_REQ)) {
                    Gson gson = new Gson();
                    String tokenString = intent.getStringExtra("token");
                    GwtXmlPortalAuthorizationToken token = gson.fromJson(tokenString, GwtXmlPortalAuthorizationToken.class);
                    ProposalPayAccRequest request = new ProposalPayAccRequest(payAmount, policy.getId(), token);
                    Intent payIntent = PayActivity.newIntent(getContext(), request);
                    startActivityForResult(payIntent, REQUEST_PROPOSAL_PAY_ACC);
                }
            }
        } else if (requestCode == REQUEST_PROPOSAL_PAY_ACC) {
            // A finished payment reloads the policy from the server; the same refresh follows the
            // next several successful results.
            if (resultCode == Activity.RESULT_OK && getActivity() != null) {
                refresh();
            }
        } else if (requestCode == REQUEST_CHANGE_SPZ) {
            if (resultCode == Activity.RESULT_OK && getActivity() != null) {
                refresh();
            }
        } else if (requestCode == REQUEST_SPZ_CONFIRM) {
            if (resultCode == Activity.RESULT_OK && getActivity() != null) {
                refresh();
            }
        } else if (requestCode == REQUEST_CANCEL_CHANGE) {
            if (resultCode == Activity.RESULT_OK && getActivity() != null) {
                refresh();
            }
        } else if (requestCode == REQUEST_CONTINUE_CHANGE) {
            if (resultCode == Activity.RESULT_OK && getActivity() != null) {
                refresh();
            }
        } else if (requestCode == REQUEST_CHANGE_CONFIRM) {
            if (resultCode == Activity.RESULT_OK && getActivity() != null) {
                refresh();
            }
        } else if (requestCode == REQUEST_CANCEL_CONFIRM && getActivity() != null) {
            // An OK cancel confirmation removes this fragment. Any other result refreshes the
            // policy and keeps the screen.
            if (resultCode == Activity.RESULT_OK) {
                ((MenuActivity) getActivity()).removeFragment();
            } else {
                refresh();
            }
        } else if (requestCode == REQUEST_TAKE && intent != null) {
            // The camera result carries only a file name, which is resolved under the app's
            // private files directory. The file is then uploaded and shown.
            String path = new File(getContext().getFilesDir(), intent.getStringExtra("photo_file_name")).getAbsolutePath();
            setAvatarPhoto(path);
            setPhotoPath(path);
        } else if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            // The picked image is copied into a cache file named with the current time. This gives
            // the upload a real file path and gives each pick a distinct name.
            Uri imageUri = intent.getData();
            if (imageUri != null) {
                String docName = "document-" + System.currentTimeMillis() + ".jpg";
                File docFile = new File(getContext().getCacheDir(), docName);
                try {
                    long size;
                    try (FileOutputStream out = new FileOutputStream(docFile);
                         InputStream is = getContext().getContentResolver().openInputStream(imageUri)) {
                        // copies at most 10 MB; a larger result means the picture is too big
                        size = FileUtils.copyStream(is, out, Const.MAX_FILE_SIZE);
                    }
                    if (size > Const.MAX_FILE_SIZE) {
                        UIUtils.showError(Utils.getActivity(getContext()), R.string.error, R.string.error_file_size);
                        // The oversized copy is deleted before returning, so no partial file is
                        // uploaded or left in the cache.
                        docFile.delete();
                        return;
                    }
                } catch (IOException e) {
                    // On a copy failure, the partial file is removed and the exception message is
                    // shown.
                    docFile.delete();
                    UIUtils.showError(Utils.getActivity(getContext()), R.string.error, e.getLocalizedMessage());
                    return;
                }
                // Upload and local display both use the copied cache file, not the original
                // content URI.
                setAvatarPhoto(docFile.getAbsolutePath());
                setPhotoPath(docFile.getAbsolutePath());
            }
        }
    }

    private void setAvatarPhoto(String photoPath) {
        File file = new File(photoPath);
        // Sends the file as a JPEG multipart part named `content`. The response is ignored, so the
        // locally shown photo stays even if the upload fails.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("content", file.getName(), requestFile);
        Api.getService(getContext()).setPolicyAvatar(Prefs.getRestUid(getContext()), policy.getId(), body).enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    private void deleteAvatarPhoto() {
        // Fire-and-forget delete; the caller has already reset the local photo.
        Api.getService(getContext()).deletePolicyAvatar(Prefs.getRestUid(getContext()), policy.getId()).enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    public void setPhotoPath(String photoPath) {
        // The path is stored in `photoFilePath` and forwarded only when an adapter is attached.
        this.photoFilePath = photoPath;
        if (recycler.getAdapter() != null) {
            ((PolicyAdapter) recycler.getAdapter()).setPhotoPath(photoPath);
        }
    }

    @OnClick(R.id.debt_qr)
    public void debtQr() {
        sheetPay.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Needs an activity, the account with its company bank account and a chosen amount. If any
        // is missing, the button only closes the sheet.
        if (getActivity() != null && account != null && account.getInsuranceCompanyBankAccount() != null && payAmount != null) {
            String account = this.account.getInsuranceCompanyBankAccount().getAccountWithBank(getContext());
            String currency = this.account.getCurrency();
            String vs = this.account.getVariableSymbol();
            // The amount string from the pay button is parsed to a double for the QR payment
            // together with account, variable symbol and currency.
            double value = Double.parseDouble(payAmount);
            QrFragment qrFragment = QrFragment.newInstance(value, account, vs, currency);

            ((MenuActivity) getActivity()).addFragment(qrFragment, getString(R.string.pay_the_debt), "QrFragment");
        }
    }

    @OnClick(R.id.debt_wallet)
    public void debtWallet() {
        sheetPay.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Starts the wallet payment chain; each step continues through `onActivityResult`.
        getAuthorizationWay(ACTION_PROPOSAL_PAY_ACC_REQ);
    }

    private void getAccount() {
        Api.getService(getContext()).getAccount(Prefs.getRestUid(getContext())).enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<GwtXmlParMyInsuranceAccount> call, Response<GwtXmlParMyInsuranceAccount> response) {
                if (response.isSuccessful() && getContext() != null) {
                    account = response.body();
                    // The account is one of the review inputs, so its arrival re-runs the check.
                    checkForReview();
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParMyInsuranceAccount> call, Throwable t) {
            }
        });
    }

    private void getMinOnlinePaymentAmount() {
        Api.getService(getContext()).getMinOnlinePaymentAmount(Prefs.getRestUid(getContext())).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                if (response.isSuccessful() && getContext() != null) {
                    // Kept as the raw string from the response code.
                    minOnlinePaymentAmount = response.body().getCode();
                }
            }

            @Override
            public void onFailure(Call<ResponseCode> call, Throwable t) {
            }
        });
    }

    private void getAuthorizationWay(String actionId) {
        // Stored before the request because `authorize` and the `REQUEST_AUTHORIZE` result read it
        // later.
        this.actionId = actionId;
        progress.setVisibility(View.VISIBLE);
        Api.getService(getContext()).getAuthorizationWay(Prefs.getRestUid(getContext()), actionId).enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<GwtXmlPortalAuthorizationWay> call, Response<GwtXmlPortalAuthorizationWay> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful() && getContext() != null) {
                    authorizationWay = response.body();
                    if (authorizationWay != null) {
                        // Password-based authorisation first opens the PIN screen; its
                        // `REQUEST_PIN` result calls `authorize`. Otherwise `authorize` runs right
                        // away. A null body starts nothing.
                        if (authorizationWay.isAuthPassword()) {
                            startActivityForResult(AuthorizePinActivity.newIntent(getContext()), REQUEST_PIN);
                        } else {
                            authorize();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlPortalAuthorizationWay> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    private void authorize() {
        // Sends `AMOUNT` and `POLICYID` as parameters, with the currency taken from the loaded
        // account. The authorisation result comes back as `REQUEST_AUTHORIZE`.
        GwtXmlParamStringList params = new GwtXmlParamStringList();
        String currency = account.getCurrency();
        params.addParam("AMOUNT", payAmount);
        params.addParam("POLICYID", policy.getId());
        Intent intent = AuthorizeActivity.newIntent(getContext(), actionId, authorizationWay, params, currency);
        startActivityForResult(intent, REQUEST_AUTHORIZE);
    }

    @OnClick(R.id.debt_close)
    public void debtClose() {
        sheetPay.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void getMinPolicyDuration() {
        Api.getService(getContext()).getMinPolicyDuration(Prefs.getRestUid(getContext())).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                if (response.isSuccessful()) {
                    // The month count is turned into milliseconds using 30-day months, with long
                    // literals so the product cannot overflow an int. For example, 6 gives 6 × 30
                    // × 24 × 3600 × 1000 = 15,552,000,000 ms.
                    minPolicyDuration = Long.parseLong(response.body().getCode()) * 30L * 24L * 3600L * 1000L; // months
                    checkForReview();
                }
            }

            @Override
            public void onFailure(Call<ResponseCode> call, Throwable t) {
            }
        });
    }

    private void getMaxWSDuration() {
        Api.getService(getContext()).getMaxWSDuration(Prefs.getRestUid(getContext())).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                if (response.isSuccessful()) {
                    // Stored as received; `checkForReview` multiplies it by the number of cached
                    // policies.
                    maxWSDuration = Long.parseLong(response.body().getCode());
                    checkForReview();
                }
            }

            @Override
            public void onFailure(Call<ResponseCode> call, Throwable t) {
            }
        });
    }

    private void getMinLoginCount() {
        Api.getService(getContext()).getMinLoginCount(Prefs.getRestUid(getContext())).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                if (response.isSuccessful()) {
                    // Parsed with `Integer.parseInt`, so a non-numeric code throws inside the
                    // callback.
                    minLoginCount = Integer.parseInt(response.body().getCode());
                    checkForReview();
                }
            }

            @Override
            public void onFailure(Call<ResponseCode> call, Throwable t) {
            }
        });
    }

    /**
     * Called by each of the four callbacks that fill its inputs. Whichever arrives last, with all
     * of them set, is the one that can start the review prompt.
     */
    private void checkForReview() {
        if (getContext() == null) {
            return;
        }
        if (maxWSDuration != null && minLoginCount != null && minPolicyDuration != null && account != null && policy != null && policy.getParPolicy() != null) {
            // Compares stored preference values against the server thresholds fetched above.
            long wsDuration = Prefs.getPolicyCacheWSDuration(getContext());
            long createDate = policy.getParPolicy().getBeginValue();
            int loginCount = Prefs.getLoginCount(getContext());
            Double accountState = account.getStateValue();
            try {
                int policyCount = PolicyCacheList.getInstance().keys().size();
                // All conditions must hold: state "A", a start date older than the minimum
                // duration, a stored duration under `policyCount × maxWSDuration`, a balance of
                // zero or more, and enough logins. For example, with 3 policies and
                // `maxWSDuration` 2000, the limit is 6000, so a stored 4500 passes.
                if ("A".equals(policy.getState()) && createDate < System.currentTimeMillis() - minPolicyDuration &&
                        wsDuration < (policyCount * maxWSDuration) && policy.getParPolicy() != null && accountState >= 0 && loginCount >= minLoginCount) {
                    // Starts the review prompt with the fixed `POLICY_DETAIL` key and the `true`
                    // flag.
                    new ReviewHelper(getActivity(), "POLICY_DETAIL", true).start();
                }
            } catch (NotInitializedException ignored) {
            }
        }
    }

    /**
     * Single-policy change events need no handling on this screen.
     */
    @Override
    public void onPoliciesChange(PolicyCacheEntry policy) {

    }
}

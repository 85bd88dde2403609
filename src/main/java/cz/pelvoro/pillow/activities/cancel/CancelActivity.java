package cz.pelvoro.pillow.activities.cancel;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.adapters.cancel.CancelAdapter;
import cz.pelvoro.pillow.components.documents.DocumentsView;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.models.cancel.GwtXmlParCancelRequest;
import cz.pelvoro.pillow.models.cancel.GwtXmlParCancelRequestSTR;
import cz.pelvoro.pillow.models.cancel.GwtXmlParCancelType;
import cz.pelvoro.pillow.models.docs.GwtXmlDocument;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Cancels a policy. CancelAdapter walks the user through the form: truthfulness, cancel type
 * (picked in CancelTypeActivity), effective date, client confirmation and, for some types, photos,
 * odometer reading and the reason for leaving (codelist getCancelReasons). The request is sent with
 * sendCancelRequest, or sendCancelRequestSTR when it carries any of those extra parts. A request the
 * client is to accept goes on to CancelConfirmActivity, which authorizes and accepts it; otherwise
 * DoneActivity reports it as sent. RESULT_OK tells the caller the request was sent.
 */
public class CancelActivity extends LoginBaseActivity implements CancelAdapter.StornoListener {

    private static final String POLICY_ID = "policy_id";

    /**
     * Request codes must stay distinct because onActivityResult dispatches on them, after first
     * forwarding every result to the documents view.
     */
    private static final int REQUEST_CANCEL_TYPE = 100;
    private static final int REQUEST_CONFIRM = 101;
    private static final int REQUEST_DONE = 102;

    @BindView(R.id.cancel_recycler)
    RecyclerView recycler;
    @BindView(R.id.cancel_photo_sheet)
    LinearLayout layoutSheetPhoto;
    @BindView(R.id.progress)
    RelativeLayout progress;

    private BottomSheetBehavior sheetPhoto;
    private DocumentsView documentsView;
    private String policyId;

    /**
     * Section (CancelAdapter.DOCUMENTS_*) the next uploaded photo belongs to.
     */
    private int documentType;

    public static Intent newIntent(Context context, String policyId) {
        Intent intent = new Intent(context, CancelActivity.class);
        intent.putExtra(POLICY_ID, policyId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel);
        ButterKnife.bind(this);

        policyId = getIntent().getStringExtra(POLICY_ID);
        // The adapter needs the cached policy. If the cache is not initialised, the screen closes.
        try {
            recycler.setLayoutManager(new LinearLayoutManager(this));
            recycler.setAdapter(new CancelAdapter(this, PolicyCacheList.getInstance().get(policyId), this));
        } catch (NotInitializedException e) {
            finish();
            return;
        }

        sheetPhoto = BottomSheetBehavior.from(layoutSheetPhoto);
        documentsView = new DocumentsView(this);
        documentsView.setAddListener(new DocumentsView.AddListener() {
            @Override
            public void beforeAdd() {
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterAdd(GwtXmlDocument document, String filePath) {
                progress.setVisibility(View.GONE);
                // The uploaded document goes to the section whose add tile was tapped.
                CancelAdapter adapter = (CancelAdapter) recycler.getAdapter();
                if (documentType == CancelAdapter.DOCUMENTS_CERTIFICATE) {
                    adapter.addTechnicalCertificate(filePath, document);
                } else if (documentType == CancelAdapter.DOCUMENTS_ODOMETER) {
                    adapter.addOdometerPhoto(filePath, document);
                } else {
                    adapter.addProtocol(filePath, document);
                }
            }

            @Override
            public void onFail() {
                progress.setVisibility(View.GONE);
            }
        });

        getCancelReasons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the photo sheet whenever the screen comes back, for example from the camera.
        if (sheetPhoto != null) {
            sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * The reasons feed the why-leave section. Without them that section stays empty.
     */
    private void getCancelReasons() {
        Api.getService(this).getCancelReasons(Prefs.getRestUid(this)).enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                if (response.isSuccessful() && response.body() != null && recycler.getAdapter() != null) {
                    ((CancelAdapter) recycler.getAdapter()).setReasons(response.body());
                    recycler.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
                // ignore
            }
        });
    }

    @Override
    public void onCancelType(GwtXmlParCancelType cancel) {
        startActivityForResult(CancelTypeActivity.newIntent(this, policyId, cancel), REQUEST_CANCEL_TYPE);
    }

    /**
     * The picker opens on the current date, or today, and is limited to the bounds the adapter
     * gives; the adapter clamps the picked day again.
     */
    @Override
    public void onDate(Date date, Date min, Date max) {
        Calendar c = Calendar.getInstance();
        if (date != null) {
            c.setTime(date);
        }
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar selected = Calendar.getInstance();
                selected.set(year, month, day, 0, 0, 0);
                ((CancelAdapter) recycler.getAdapter()).setDate(selected.getTime());
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        if (min != null) {
            dialog.getDatePicker().setMinDate(min.getTime());
        }
        if (max != null) {
            dialog.getDatePicker().setMaxDate(max.getTime());
        }
        dialog.show();
    }

    @Override
    public void onAddDocument(int type) {
        documentType = type;
        sheetPhoto.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @OnClick(R.id.cancel_photo_close)
    void photoClose() {
        sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @OnClick(R.id.cancel_photo_take)
    void photoTake() {
        documentsView.takePhoto();
        sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @OnClick(R.id.cancel_photo_choose)
    void photoChoose() {
        documentsView.showPictureChooser();
        sheetPhoto.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * A request without any extra part goes as the plain common request, otherwise the STR form
     * carries the documents, odometer reading and reason. Both post to the chosen cancel type.
     */
    @Override
    public void onContinue(final GwtXmlParCancelRequestSTR cancel) {
        progress.setVisibility(View.VISIBLE);
        String cancelId = cancel.getCommon().getType();
        Call<GwtXmlParCancelRequest> call = cancel.isAllNull()
                ? Api.getService(this).sendCancelRequest(Prefs.getRestUid(this), policyId, cancelId, cancel.getCommon())
                : Api.getService(this).sendCancelRequestSTR(Prefs.getRestUid(this), policyId, cancelId, cancel);
        call.enqueue(new Callback<GwtXmlParCancelRequest>() {
            @Override
            public void onResponse(Call<GwtXmlParCancelRequest> call, Response<GwtXmlParCancelRequest> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    onSent(cancel.getCommon(), response.body());
                } else if (response.code() == 400) {
                    UIUtils.showError(CancelActivity.this, R.string.error, response.errorBody());
                } else {
                    ApiUtils.checkForKnownErrors(CancelActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParCancelRequest> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(CancelActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    /**
     * The request model has no getter for its acceptance flag, so the flag is read from its JSON
     * form. A request the client accepts continues in CancelConfirmActivity with the saved request
     * id and effective date (yyyy-MM-dd); Back there rejects it again.
     */
    private void onSent(GwtXmlParCancelRequest sent, GwtXmlParCancelRequest saved) {
        JsonElement accept = new Gson().toJsonTree(sent).getAsJsonObject().get("shouldBeAcceptedByClient");
        boolean clientAccepts = accept != null && !accept.isJsonNull() && accept.getAsBoolean();
        if (clientAccepts && saved != null && saved.getObjId() != null) {
            String date = saved.getEffectDate() != null ? saved.getEffectDate() : sent.getEffectDate();
            if (date != null && date.length() > 10) {
                date = date.substring(0, 10);
            }
            startActivityForResult(CancelConfirmActivity.newIntent(this, policyId, saved.getObjId(), date, true), REQUEST_CONFIRM);
        } else {
            startActivityForResult(DoneActivity.newIntent(this, R.string.end_policy, R.drawable.ic_check_ok_big,
                    R.string.done, R.string.sent, R.string.back_to_overview), REQUEST_DONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photos taken or picked through the documents view come back under its own codes.
        if (documentsView != null) {
            documentsView.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_CANCEL_TYPE && resultCode == RESULT_OK && data != null) {
            GwtXmlParCancelType cancelType = new Gson().fromJson(data.getStringExtra(CancelTypeActivity.CANCEL_TYPE), GwtXmlParCancelType.class);
            if (cancelType != null) {
                ((CancelAdapter) recycler.getAdapter()).setCancelType(cancelType, this);
            }
        } else if (requestCode == REQUEST_CONFIRM && resultCode == RESULT_OK) {
            // Accepted, or closed by the client: either way the cancellation flow is over.
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == REQUEST_DONE) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted camera or gallery permission resumes the action the documents view asked for.
        if (documentsView != null) {
            documentsView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

/*
 * Submits either an odometer record (Km) or a car record (Car), picked by the intent extras, and
 * shows progress as three check steps (policy, term, send) above a final result header. The Km
 * path runs a test sendKm call, uploads all photos as one Document, then sends the record with
 * that document; the Car path runs a test sendCar call, uploads photos state by state, then sends
 * the car with the collected documents. Each network step starts the next one from its success
 * callback, so the order is strict and any failure stops the chain and shows an error screen. The
 * Km path also records its slowest call in kmWSDuration and may start a review prompt once three
 * limit values are available.
 */
package cz.pelvoro.pillow.activities.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.models.account.GwtXmlParMyInsuranceAccount;
import cz.pelvoro.pillow.models.car.Car;
import cz.pelvoro.pillow.models.car.Document;
import cz.pelvoro.pillow.models.car.GwtXmlParOdometerStateResponse;
import cz.pelvoro.pillow.models.car.Km;
import cz.pelvoro.pillow.models.car.RequestCarSend;
import cz.pelvoro.pillow.models.car.RequestKmSend;
import cz.pelvoro.pillow.models.car.ResponseCode;
import cz.pelvoro.pillow.models.car.ResponseError;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.ReviewHelper;
import cz.pelvoro.pillow.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendActivity extends BaseActivity {
    private static final String KM_ID = "km_id";
    public static final String IS_AUTORIZED = "is_authorized";
    private static final String CAR_ID = "car_id";

    /**
     * Only the Km id is put in the intent, so the activity reloads the record with Km.findById
     * instead of using this instance.
     */
    public static Intent newIntent(Context context, Km km, boolean isAuthorized) {
        Intent intent = new Intent(context, SendActivity.class);
        intent.putExtra(KM_ID, km.getId());
        intent.putExtra(IS_AUTORIZED, isAuthorized);
        return intent;
    }

    /**
     * IS_AUTORIZED is not set here, so isAuthorized stays false; it is only read in the Km flow's
     * review step.
     */
    public static Intent newIntent(Context context, Car car) {
        Intent intent = new Intent(context, SendActivity.class);
        intent.putExtra(CAR_ID, car.getId());
        return intent;
    }

    /**
     * Result header: title and desc texts, the close button and the large status image, all
     * rewritten by the success and error handlers.
     */
    @BindView(R.id.send_title)
    TextView title;
    @BindView(R.id.send_desc)
    TextView desc;
    @BindView(R.id.send_button)
    TextView button;
    @BindView(R.id.send_image)
    ImageView image;

    /**
     * Each step has a check icon, a label, a connector line and a spinner; the policy step covers
     * the test call, term is marked together with policy when the test passes, and send covers the
     * upload and the final submit.
     */
    @BindView(R.id.send_policy_check)
    ImageView imagePolicy;
    @BindView(R.id.send_policy_text)
    TextView textPolicy;
    @BindView(R.id.send_policy_line)
    View linePolicy;
    @BindView(R.id.send_policy_progress)
    ProgressBar progressPolicy;

    @BindView(R.id.send_term_check)
    ImageView imageTerm;
    @BindView(R.id.send_term_text)
    TextView textTerm;
    @BindView(R.id.send_term_line)
    View lineTerm;
    @BindView(R.id.send_term_progress)
    ProgressBar progressTerm;

    @BindView(R.id.send_send_check)
    ImageView imageSend;
    @BindView(R.id.send_send_text)
    TextView textSend;
    @BindView(R.id.send_send_line)
    View lineSend;
    @BindView(R.id.send_send_progress)
    ProgressBar progressSend;

    /**
     * The three limit fields start as null, which marks "not loaded yet"; checkForReview unboxes
     * all three, so it must only run once every one is set.
     */
    private Long maxKmDuration = null;
    private Long maxKmWSDuration = null;
    /**
     * Longest duration in milliseconds of any single Km web service call in this run, compared
     * against maxKmWSDuration.
     */
    private long kmWSDuration = 0;
    private Double accountStateValue = null;
    private boolean kmSent = false;
    private boolean isAuthorized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);
        ButterKnife.bind(this);
        setTitle(R.string.control);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        start();
    }

    private void start() {
        // Without the extra, isAuthorized keeps its false default.
        if (getIntent().hasExtra(IS_AUTORIZED)) {
            isAuthorized = getIntent().getBooleanExtra(IS_AUTORIZED, false);
        }
        // The Km extra is checked first, so it wins if both are present; with neither extra no
        // request starts and the screen keeps its initial layout.
        if (getIntent().hasExtra(KM_ID)) {
            Km km = Km.findById(getIntent().getLongExtra(KM_ID, -1));
            testKm(km);
        } else if (getIntent().hasExtra(CAR_ID)) {
            Car car = Car.findById(getIntent().getLongExtra(CAR_ID, -1));
            testCar(car);
        }
    }

    /**
     * A passed step gets the ok icon and a line in the theme's baseColor attribute, a failed one
     * gets the fail icon and light gray; the icon is made visible either way.
     */
    private void checkPolicy(boolean ok) {
        imagePolicy.setImageResource(ok ? R.drawable.ic_check_ok : R.drawable.ic_check_no);
        linePolicy.setBackgroundColor(ok ? Utils.getAttrColor(SendActivity.this, R.attr.baseColor) : ContextCompat.getColor(this, R.color.lt_lt_gray));
        imagePolicy.setVisibility(View.VISIBLE);
    }

    /**
     * Same pattern as checkPolicy, for the term step.
     */
    private void checkTerm(boolean ok) {
        imageTerm.setImageResource(ok ? R.drawable.ic_check_ok : R.drawable.ic_check_no);
        lineTerm.setBackgroundColor(ok ? Utils.getAttrColor(SendActivity.this, R.attr.baseColor) : ContextCompat.getColor(this, R.color.lt_lt_gray));
        imageTerm.setVisibility(View.VISIBLE);
    }

    /**
     * Same pattern as checkPolicy, for the send step.
     */
    private void checkSend(boolean ok) {
        imageSend.setImageResource(ok ? R.drawable.ic_check_ok : R.drawable.ic_check_no);
        lineSend.setBackgroundColor(ok ? Utils.getAttrColor(SendActivity.this, R.attr.baseColor) : ContextCompat.getColor(this, R.color.lt_lt_gray));
        imageSend.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.send_button)
    public void close() {
        finish();
    }

    /**
     * Turns a failed Km response into the error screen; the fail image and close button are set
     * first so every branch shows them. A null response and any exception inside (reading the
     * error body, JSON parsing, date parsing, a null code in the switch) fall into the catch and
     * the generic error. onSendPhase only matters for that generic case.
     */
    void showKmError(Response response, boolean onSendPhase) {
        try {
            image.setImageResource(R.drawable.ic_check_no_big);
            button.setVisibility(View.VISIBLE);
            if (response == null) {
                // Routes a null response into the catch so it gets the same generic handling as
                // other failures.
                throw new Exception();
            }
            if (response.code() == 400) {
                // The error body is read as ResponseError JSON; an OkHttp body can be consumed
                // once, so it is read only here.
                ResponseError responseError = new Gson().fromJson(response.errorBody().string(), ResponseError.class);
                // Default text is the server message; each listed code overrides it, while a code
                // not listed keeps this text and the current title.
                desc.setText(responseError.getMsgText());
                switch (responseError.getMsgCode()) {
                    case "622937":
                        title.setText(R.string.error_km_lower);
                        desc.setText(R.string.error_km_lower_desc);
                        checkPolicy(true);
                        checkTerm(true);
                        checkSend(false);
                        button.setText(R.string.understand);
                        // The result code differs by case: 622937 and 621002/621003 return
                        // RESULT_CANCELED, while 621004 and the later groups return RESULT_OK.
                        setResult(RESULT_CANCELED);
                        break;
                    case "621002":
                    case "621003":
                        title.setText(R.string.error_jejda);
                        desc.setText(R.string.error_jejda_desc);
                        checkPolicy(false);
                        button.setText(R.string.back_to_fill);
                        setResult(RESULT_CANCELED);
                        break;
                    case "621004":
                        title.setText(R.string.error_already_km);
                        desc.setText(R.string.error_already_km_desc);
                        checkPolicy(true);
                        checkTerm(true);
                        checkSend(false);
                        button.setText(R.string.understand);
                        setResult(RESULT_OK);
                        break;
                    case "621006":
                    case "621967":
                    case "621968":
                        title.setText(R.string.error_early);
                        // The first message argument is parsed as yyyy-MM-dd, reformatted as
                        // d.M.yyyy and put in place of every % in the chosen text; a value that
                        // does not parse throws and ends in the generic error.
                        String dateString = responseError.getMsgText(0);
                        Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(dateString);
                        // Within this group the code picks the text variant: 621968 the cancel
                        // text, 621967 the renew text, 621006 the plain one.
                        if ("621968".equals(responseError.getMsgCode())) {
                            desc.setText(getString(R.string.error_early_km_desc_cancel).replaceAll("%", new SimpleDateFormat("d.M.yyyy", Locale.getDefault()).format(date)));
                        } else if ("621967".equals(responseError.getMsgCode())) {
                            desc.setText(getString(R.string.error_early_km_desc_renew).replaceAll("%", new SimpleDateFormat("d.M.yyyy", Locale.getDefault()).format(date)));
                        } else {
                            desc.setText(getString(R.string.error_early_km_desc).replaceAll("%", new SimpleDateFormat("d.M.yyyy", Locale.getDefault()).format(date)));
                        }
                        checkPolicy(true);
                        checkTerm(false);
                        button.setText(R.string.understand);
                        setResult(RESULT_OK);
                        break;
                    case "621057":
                    case "621971":
                    case "621972":
                        title.setText(R.string.error_gone);
                        // Same variant choice as above: 621972 cancel, 621971 renew, 621057 plain.
                        if ("621972".equals(responseError.getMsgCode())) {
                            desc.setText(R.string.error_gone_km_desc_cancel);
                        } else if ("621971".equals(responseError.getMsgCode())) {
                            desc.setText(R.string.error_gone_km_desc_renew);
                        } else {
                            desc.setText(R.string.error_gone_km_desc);
                        }
                        checkPolicy(true);
                        checkTerm(false);
                        button.setText(R.string.understand);
                        setResult(RESULT_OK);
                        break;
                    case "621093":
                    case "621969":
                    case "621970":
                        title.setText(R.string.error_old_photos);
                        desc.setText(getString(R.string.error_old_photos_desc));
                        checkPolicy(true);
                        checkTerm(false);
                        button.setText(R.string.understand);
                        setResult(RESULT_OK);
                        break;
                }
            } else if (response.code() == 403) {
                // A 403 fails the policy step and returns RESULT_CANCELED regardless of phase.
                desc.setText(R.string.error_not_exists);
                title.setText(R.string.error_jejda);
                button.setText(R.string.back_to_fill);
                checkPolicy(false);
                setResult(RESULT_CANCELED);
            } else {
                // Any other status code, for example a 500, gets the generic error on the step
                // given by onSendPhase.
                showUnspecifiedError(onSendPhase);
            }
        } catch (Exception e) {
            showUnspecifiedError(onSendPhase);
        }
    }

    /**
     * Marks the send step failed when onSendPhase is true, otherwise the policy step, and shows
     * the generic texts. It sets no result, so whatever result was set earlier, or the activity's
     * default RESULT_CANCELED, is returned.
     */
    void showUnspecifiedError(boolean onSendPhase) {
        if (onSendPhase) {
            checkSend(false);
        } else {
            checkPolicy(false);
        }
        title.setText(R.string.error_sending);
        desc.setText(R.string.error_sending_desc);
        button.setText(R.string.back_to_fill);
        image.setImageResource(R.drawable.ic_check_no_big);
        button.setVisibility(View.VISIBLE);
    }

    /**
     * First stage of the Km flow: sendKm with no document and flags true, true, whose reply
     * decides whether to upload. A successful reply with a body marks policy and term ok; a
     * successful reply without a body gets the generic error on the policy step.
     */
    private void testKm(Km km) {
        final long kmWsStart = System.currentTimeMillis();
        progressPolicy.setVisibility(View.VISIBLE);

        RequestKmSend requestKmSend = km.getRequest(this, null);
        Api.getService(this).sendKm(requestKmSend, true, true).enqueue(new Callback<GwtXmlParOdometerStateResponse>() {
            @Override
            public void onResponse(Call<GwtXmlParOdometerStateResponse> call, Response<GwtXmlParOdometerStateResponse> response) {
                progressPolicy.setVisibility(View.GONE);
                // Only the maximum is kept: if this call took 1200 ms and the earlier maximum was
                // 800 ms, kmWSDuration becomes 1200.
                long wsDuration = System.currentTimeMillis() - kmWsStart;
                if (kmWSDuration < wsDuration) {
                    kmWSDuration = wsDuration;
                }
                if (response.isSuccessful()) {
                    GwtXmlParOdometerStateResponse responseBody = response.body();
                    if (responseBody != null) {
                        checkPolicy(true);
                        checkTerm(true);
                        // Warning 622938 asks the user to confirm before the photos are uploaded;
                        // without it the upload starts at once.
                        if (responseBody.containsWarning("622938")) {
                            isKmOkQuestion();
                        } else {
                            documentsKm(km);
                        }
                    } else {
                        showUnspecifiedError(false);
                    }
                } else {
                    showKmError(response, false);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParOdometerStateResponse> call, Throwable t) {
                progressPolicy.setVisibility(View.GONE);
                showUnspecifiedError(false);
            }
        });
    }

    /**
     * The positive button reloads the Km by the intent id because the instance from testKm is not
     * kept in a field; the negative button returns RESULT_CANCELED and closes.
     */
    private void isKmOkQuestion() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.warning_km_lower)
                .setMessage(R.string.warning_km_lower_desc)
                .setPositiveButton(R.string.kms_ok, (d, w) -> documentsKm(Km.findById(getIntent().getLongExtra(KM_ID, -1))))
                .setNegativeButton(R.string.rather_check, (d, w) -> {
                    setResult(RESULT_CANCELED);
                    finish();
                })
                .show();
    }

    /**
     * Uploads all Km photos in one multipart call, tags the returned Document with setKmDefId and
     * passes it to sendKm. The spinner is hidden only on failure, since sendKm shows it again
     * right away; the upload time also counts toward kmWSDuration.
     */
    private void documentsKm(Km km) {
        final long kmWsStart = System.currentTimeMillis();
        List<MultipartBody.Part> photos = km.getPhotoBodies(this);
        progressSend.setVisibility(View.VISIBLE);
        Api.getService(this).sendDocuments(photos).enqueue(new Callback<Document>() {
            @Override
            public void onResponse(Call<Document> call, Response<Document> response) {
                long wsDuration = System.currentTimeMillis() - kmWsStart;
                if (kmWSDuration < wsDuration) {
                    kmWSDuration = wsDuration;
                }
                if (response.isSuccessful()) {
                    Document document = response.body();
                    document.setKmDefId();
                    sendKm(km, document);
                } else {
                    progressSend.setVisibility(View.GONE);
                    // A non-2xx upload reply goes through the Km error mapping as a send-phase
                    // error.
                    showKmError(response, true);
                }
            }

            @Override
            public void onFailure(Call<Document> call, Throwable t) {
                progressSend.setVisibility(View.GONE);
                showUnspecifiedError(true);
            }
        });
    }

    /**
     * Final Km submit: the same sendKm endpoint with the first flag false and the uploaded
     * document attached. On success the reply's code and kind pick the texts, the record is marked
     * sent and saved, and the review limits are gathered.
     */
    private void sendKm(Km km, Document document) {
        final long kmWsStart = System.currentTimeMillis();
        progressSend.setVisibility(View.VISIBLE);
        RequestKmSend requestKmSend = km.getRequest(this, document);

        Api.getService(this).sendKm(requestKmSend, false, true).enqueue(new Callback<GwtXmlParOdometerStateResponse>() {
            @Override
            public void onResponse(Call<GwtXmlParOdometerStateResponse> call, Response<GwtXmlParOdometerStateResponse> response) {
                progressSend.setVisibility(View.GONE);
                long wsDuration = System.currentTimeMillis() - kmWsStart;
                if (kmWSDuration < wsDuration) {
                    kmWSDuration = wsDuration;
                }
                if (response.isSuccessful()) {
                    checkSend(true);
                    image.setImageResource(R.drawable.ic_check_ok_big);
                    GwtXmlParOdometerStateResponse responseBody = response.body();
                    if (responseBody != null) {
                        String resCode = responseBody.getCode();
                        String resKind = responseBody.getKind();
                        // "LATER" selects the later texts, any other code the "one" texts; kind
                        // CANCEL, RENEW or anything else then picks the variant.
                        if (resCode.equals("LATER")) {
                            title.setText(R.string.later);
                            String descText;
                            if ("CANCEL".equals(resKind)) {
                                // For LATER with kind CANCEL the title is replaced by the "one"
                                // title and no message value is substituted.
                                title.setText(R.string.one);
                                descText = SendActivity.this.getString(R.string.later_km_desc_cancel);
                            } else if ("RENEW".equals(resKind)) {
                                // The first entry of the reply's message list replaces every % in
                                // the text.
                                descText = SendActivity.this.getString(R.string.later_km_desc_renew)
                                        .replaceAll("%", responseBody.getMessage().get(0));
                            } else {
                                descText = SendActivity.this.getString(R.string.later_km_desc)
                                        .replaceAll("%", responseBody.getMessage().get(0));
                            }
                            desc.setText(descText);
                        } else {
                            title.setText(R.string.one);
                            if ("CANCEL".equals(resKind)) {
                                desc.setText(R.string.one_km_desc_cancel);
                            } else if ("RENEW".equals(resKind)) {
                                desc.setText(R.string.one_km_desc_renew);
                            } else {
                                desc.setText(R.string.one_km_desc);
                            }
                        }
                        button.setVisibility(View.VISIBLE);
                        button.setText(R.string.ready);
                        setResult(RESULT_OK);

                        // The record is marked sent only after a successful reply with a body, and
                        // saved so the flag persists.
                        km.setSent(true);
                        km.save();

                        // Review limits: defaults for unauthorized users, loaded from the server otherwise
                        if (response.code() == 200) {
                            // This runs only for status 200, not other 2xx codes. Unauthorized
                            // users get fixed limits (300000 ms since the last stored Km time,
                            // 10000 ms slowest call, state 1.0, which passes the >= 0 test) and
                            // are checked at once. Authorized users start three requests; each
                            // callback checks whether the other two values are in, so the one
                            // finishing last calls checkForReview, and a failed request means no
                            // review.
                            if (!isAuthorized) {
                                accountStateValue = 1.0;
                                maxKmDuration = 300000L; //5 min
                                maxKmWSDuration = 10000L; //10 sec
                                checkForReview();
                            } else {
                                getMaxKmDuration();
                                getMaxKmWSDuration();
                                getAccount();
                            }
                    }
                    } else {
                        showUnspecifiedError(true);
                    }
                } else {
                    showUnspecifiedError(true);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParOdometerStateResponse> call, Throwable t) {
                progressSend.setVisibility(View.GONE);
                showUnspecifiedError(true);
            }
        });
    }

    /**
     * Same structure as showKmError with the car texts; 621101 and 621093 put the server message
     * in place of %, and 621006 reads its date from getMsgText() without an index.
     */
    void showCarError(Response response, boolean onSendPhase) {
        try {
            image.setImageResource(R.drawable.ic_check_no_big);
            button.setVisibility(View.VISIBLE);
            if (response == null) {
                throw new Exception();
            }
            if (response.code() == 400) {
                ResponseError responseError = new Gson().fromJson(response.errorBody().string(), ResponseError.class);
                desc.setText(responseError.getMsgText());
                switch (responseError.getMsgCode()) {
                    case "621002":
                    case "621003":
                        title.setText(R.string.error_jejda);
                        desc.setText(R.string.error_jejda_desc);
                        checkPolicy(false);
                        button.setText(R.string.back_to_fill);
                        setResult(RESULT_CANCELED);
                        break;
                    case "621101":
                        title.setText(R.string.error_few_photos);
                        desc.setText(getString(R.string.error_few_photos_desc).replaceAll("%", responseError.getMsgText()));
                        checkPolicy(false);
                        button.setText(R.string.understand);
                        setResult(RESULT_OK);
                        break;
                    case "621093":
                        title.setText(R.string.error_old_car);
                        desc.setText(getString(R.string.error_old_car_desc).replaceAll("%", responseError.getMsgText()));
                        checkPolicy(true);
                        checkTerm(false);
                        button.setText(R.string.understand);
                        setResult(RESULT_OK);
                        break;
                    case "621004":
                        title.setText(R.string.error_already_car);
                        desc.setText(R.string.error_already_car_desc);
                        checkPolicy(true);
                        checkTerm(true);
                        checkSend(false);
                        button.setText(R.string.understand);
                        setResult(RESULT_OK);
                        break;
                    case "621057":
                        title.setText(R.string.error_gone);
                        desc.setText(R.string.error_gone_car_desc);
                        checkPolicy(true);
                        checkTerm(false);
                        button.setText(R.string.understand);
                        setResult(RESULT_OK);
                        break;
                    case "621006":
                        title.setText(R.string.error_early);
                        String dateString = responseError.getMsgText();
                        Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(dateString);
                        desc.setText(getString(R.string.error_early_car_desc).replaceAll("%", new SimpleDateFormat("d.M.yyyy", Locale.getDefault()).format(date)));
                        checkPolicy(true);
                        checkTerm(false);
                        button.setText(R.string.understand);
                        setResult(RESULT_OK);
                        break;
                }
            } else if (response.code() == 403) {
                desc.setText(R.string.error_not_exists);
                title.setText(R.string.error_jejda);
                button.setText(R.string.back_to_fill);
                checkPolicy(false);
                setResult(RESULT_CANCELED);
            } else {
                showUnspecifiedError(onSendPhase);
            }
        } catch (Exception e) {
            showUnspecifiedError(onSendPhase);
        }
    }

    /**
     * First stage of the Car flow: sendCar with an empty document list and the test flag true;
     * success marks policy and term ok and starts the uploads at state 0 with a fresh list.
     */
    private void testCar(Car car) {
        progressPolicy.setVisibility(View.VISIBLE);
        RequestCarSend requestCarSend = car.getRequest(this, new ArrayList<>());
        Api.getService(this).sendCar(requestCarSend, true).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                progressPolicy.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    checkPolicy(true);
                    checkTerm(true);
                    documentsCar(car, new ArrayList<>(), 0);
                } else {
                    showCarError(response, false);
                }
            }

            @Override
            public void onFailure(Call<ResponseCode> call, Throwable t) {
                progressPolicy.setVisibility(View.GONE);
                showUnspecifiedError(false);
            }
        });
    }

    /**
     * Walks photo states 0 to 4 one at a time: a state with photos is uploaded, its Document
     * tagged with setCarDefId(state) and appended, and the next state starts from the callback, so
     * the list follows state order. Empty or null states are skipped without a call. With photos
     * only in states 0 and 3, it uploads 0, skips 1 and 2, uploads 3, skips 4, then calls sendCar
     * with two documents. A failed upload stops the chain.
     */
    private void documentsCar(Car car, List<Document> documents, int state) {
        List<MultipartBody.Part> photos = car.getPhotoBodies(this, state);
        if (photos == null || photos.isEmpty()) {
            if (state < 4) {
                documentsCar(car, documents, state + 1);
            } else {
                sendCar(car, documents);
            }

        } else {
            progressSend.setVisibility(View.VISIBLE);
            Api.getService(this).sendDocuments(photos).enqueue(new Callback<Document>() {
                @Override
                public void onResponse(Call<Document> call, Response<Document> response) {
                    if (response.isSuccessful()) {
                        Document document = response.body();
                        document.setCarDefId(state);
                        documents.add(document);
                        if (state < 4) {
                            documentsCar(car, documents, state + 1);
                        } else {
                            sendCar(car, documents);
                        }
                    } else {
                        progressSend.setVisibility(View.GONE);
                        showCarError(response, true);
                    }
                }

                @Override
                public void onFailure(Call<Document> call, Throwable t) {
                    progressSend.setVisibility(View.GONE);
                    showUnspecifiedError(true);
                }
            });
        }
    }

    /**
     * Final Car submit with all collected documents and the test flag false; the request JSON is
     * written to the debug log first. Success marks the car sent and saves it; cars have no review
     * step.
     */
    private void sendCar(Car car, List<Document> documents) {
        progressSend.setVisibility(View.VISIBLE);
        RequestCarSend requestCarSend = car.getRequest(this, documents);
        Log.d("sendCar", new Gson().toJson(requestCarSend));
        Api.getService(this).sendCar(requestCarSend, false).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                progressSend.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    checkSend(true);
                    image.setImageResource(R.drawable.ic_check_ok_big);
                    title.setText(R.string.one);
                    desc.setText(R.string.one_car_desc);
                    button.setVisibility(View.VISIBLE);
                    button.setText(R.string.ready);
                    setResult(RESULT_OK);

                    car.setSent(true);
                    car.save();
                } else {
                    showCarError(response, true);
                }
            }

            @Override
            public void onFailure(Call<ResponseCode> call, Throwable t) {
                progressSend.setVisibility(View.GONE);
                showUnspecifiedError(true);
            }
        });
    }

    /**
     * The server returns the limit as the code string, which is parsed to milliseconds; a failed
     * request leaves the field null, so no review runs.
     */
    private void getMaxKmDuration() {
        Api.getService(SendActivity.this).getMaxKmDuration(Prefs.getRestUid(SendActivity.this)).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                if (response.isSuccessful()) {
                    maxKmDuration = Long.parseLong(response.body().getCode());
                    if (maxKmWSDuration != null && accountStateValue != null) {
                        checkForReview();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseCode> call, Throwable t) {

            }
        });
    }

    /**
     * Same as getMaxKmDuration, for the limit on the slowest single call.
     */
    private void getMaxKmWSDuration() {
        Api.getService(SendActivity.this).getMaxKmWSDuration(Prefs.getRestUid(SendActivity.this)).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                if (response.isSuccessful()) {
                    maxKmWSDuration = Long.parseLong(response.body().getCode());
                    if (maxKmDuration != null && accountStateValue != null) {
                        checkForReview();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseCode> call, Throwable t) {

            }
        });
    }

    /**
     * Stores the account's state value, the third input checkForReview needs.
     */
    private void getAccount() {
        Api.getService(SendActivity.this).getAccount(Prefs.getRestUid(this)).enqueue(new Callback<GwtXmlParMyInsuranceAccount>() {
            @Override
            public void onResponse(Call<GwtXmlParMyInsuranceAccount> call, Response<GwtXmlParMyInsuranceAccount> response) {
                if (response.isSuccessful()) {
                    accountStateValue = response.body().getStateValue();
                    if (maxKmDuration != null && maxKmWSDuration != null) {
                        checkForReview();
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParMyInsuranceAccount> call, Throwable t) {

            }
        });
    }

    /**
     * Elapsed time is now minus the time stored by Prefs.getLastKmTime. The review starts only if
     * that time, the slowest call and the account state are all within limits: with the
     * unauthorized defaults, 240000 ms elapsed and a slowest call of 3000 ms start it, while a
     * slowest call of 12000 ms does not.
     */
    private void checkForReview() {
        long kmDuration = System.currentTimeMillis() - Prefs.getLastKmTime(this);
        if (kmDuration <= maxKmDuration && kmWSDuration <= maxKmWSDuration  && accountStateValue >= 0) {
            new ReviewHelper(this, "ODOMETER_READINGS", isAuthorized).start();
        }
    }
}

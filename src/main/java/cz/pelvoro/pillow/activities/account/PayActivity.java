/*
 * Shows the outcome of a money transfer or first policy payment, or a result passed in by the
 * caller. The two request extras hold JSON-serialized requests that onCreate sends once, only on
 * first creation; the callbacks fill the image, title and message and record shownImage and
 * answered, which onSaveInstanceState and onCreate use to redraw the outcome after recreation. A
 * successful transfer also times itself and fetches two server limits in parallel, and
 * checkForReview runs once both have arrived. The back button shows a progress overlay and closes
 * the screen three seconds later.
 */
package cz.pelvoro.pillow.activities.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.car.BaseActivity;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.models.account.ProposalPayAccRequest;
import cz.pelvoro.pillow.models.account.TransferRequest;
import cz.pelvoro.pillow.models.car.ResponseCode;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.ReviewHelper;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayActivity extends BaseActivity {

    @BindView(R.id.paid_image)
    ImageView image;
    @BindView(R.id.paid_back)
    Button buttonBack;
    @BindView(R.id.paid_title)
    TextView textTitle;
    @BindView(R.id.paid_message)
    TextView textMessage;
    @BindView(R.id.progress)
    RelativeLayout progress;

    private static final String TRANSFER_REQUEST = "transfer_request";
    private static final String PROPOSAL_PAY_ACC_REQ = "proposal_pay_acc_req";

    private static final String FIRST = "first";
    private static final String SUCCESS = "success";
    private static final String SHOWN_IMAGE = "shown_image";
    private static final String SHOWN_TITLE = "shown_title";
    private static final String SHOWN_MESSAGE = "shown_message";
    private static final String ANSWERED = "answered";

    /**
     * The outcome's image, and whether the server answered, kept so that a recreated screen
     * shows the outcome again.
     */
    private int shownImage;
    private boolean answered;

    /**
     * Durations in milliseconds and their server limits, all null until known; checkForReview
     * reads all four and is only called once both limits are set, after a successful transfer has
     * set the two measured ones.
     */
    Long maxWsDuration = null;
    Long maxTransferDuration = null;
    Long transferDuration = null;
    Long transferWSDuration = null;

    /**
     * The request travels as a JSON string extra and is parsed back in transferRequest, so the
     * model must round-trip through Gson.
     */
    public static Intent newIntent(final Context context, final TransferRequest transferRequest) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra(TRANSFER_REQUEST, new Gson().toJson(transferRequest));
        return intent;
    }

    public static Intent newIntent(final Context context, final ProposalPayAccRequest proposalPayAccRequest) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra(PROPOSAL_PAY_ACC_REQ, new Gson().toJson(proposalPayAccRequest));
        return intent;
    }

    /**
     * Sends no request: success picks the tick or cross and texts, and first picks the back label,
     * policy when true and account otherwise.
     */
    public static Intent newIntent(final Context context, final boolean first, final boolean success) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra(FIRST, first);
        intent.putExtra(SUCCESS, success);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_paid);
        ButterKnife.bind(this);

        // The extras are checked in order, so an intent carrying a transfer request takes that
        // branch even if other extras are present; the savedInstanceState check keeps recreation
        // from sending the request a second time.
        if(getIntent().hasExtra(TRANSFER_REQUEST)) {
            buttonBack.setText(R.string.back_to_account);
            if (savedInstanceState == null) transferRequest();
        } else if(getIntent().hasExtra(PROPOSAL_PAY_ACC_REQ)) {
            buttonBack.setText(R.string.back_to_policy);
            if (savedInstanceState == null) proposalPayAccReq();
        } else {
            // Missing flags default to false, giving the account label and the error texts;
            // shownImage stays 0 here, so nothing is saved, and recreation rebuilds these views
            // from the extras instead.
            final boolean first = getIntent().getBooleanExtra(FIRST, false);
            final boolean success = getIntent().getBooleanExtra(SUCCESS, false);
            buttonBack.setText(first ? R.string.back_to_policy : R.string.back_to_account);
            image.setImageResource(success ? R.drawable.ic_check_ok_big : R.drawable.ic_check_no_big);
            textTitle.setText(success ? R.string.paid : R.string.error_pay_title);
            textMessage.setText(success ? R.string.payment_message : R.string.error_pay_message);
        }
        // A recreated screen shows the outcome it had; the request is not sent again.
        if (savedInstanceState != null && savedInstanceState.getInt(SHOWN_IMAGE) != 0) {
            shownImage = savedInstanceState.getInt(SHOWN_IMAGE);
            image.setImageResource(shownImage);
            textTitle.setText(savedInstanceState.getCharSequence(SHOWN_TITLE));
            textMessage.setText(savedInstanceState.getCharSequence(SHOWN_MESSAGE));
            answered = savedInstanceState.getBoolean(ANSWERED);
            // A recreated activity is a new instance without the earlier setResult, so the OK
            // result is set again when the server had answered.
            if (answered) setResult(RESULT_OK);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Zero means no request outcome has been shown yet, so nothing is saved and the restore
        // branch in onCreate is skipped.
        if (shownImage != 0) {
            outState.putInt(SHOWN_IMAGE, shownImage);
            outState.putCharSequence(SHOWN_TITLE, textTitle.getText());
            outState.putCharSequence(SHOWN_MESSAGE, textMessage.getText());
            outState.putBoolean(ANSWERED, answered);
        }
    }

    private void transferRequest() {
        progress.setVisibility(View.VISIBLE);
        TransferRequest transferRequest =
                new Gson().fromJson(getIntent().getStringExtra(TRANSFER_REQUEST), TransferRequest.class);

        // Taken before enqueue, so transferWSDuration covers the whole round trip up to the
        // response; for example, a start of 1,000 and a response at 1,800 give 800 ms.
        long start = System.currentTimeMillis();
        Api.getService(this).transferRequest(Prefs.getRestUid(this), transferRequest).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
                progress.setVisibility(View.GONE);
                final boolean success = response.isSuccessful();
                shownImage = success ? R.drawable.ic_check_ok_big : R.drawable.ic_check_no_big;
                image.setImageResource(shownImage);
                textTitle.setText(success ? R.string.sent : R.string.not_sent);
                textMessage.setText(success ? R.string.transfer_message : R.string.error_transfer_message);
                // Any HTTP answer, success or error, sets RESULT_OK and answered; a network
                // failure in onFailure sets neither, so the caller gets no OK result.
                setResult(RESULT_OK);
                answered = true;
                if(success){
                    transferWSDuration = System.currentTimeMillis() - start;
                    // Time since the stored last transfer time, for example 12,000 ms if that time
                    // was 12 seconds ago, and compared against maxTransferDuration.
                    transferDuration= System.currentTimeMillis() - Prefs.getLastTransferTime(PayActivity.this);
                    // Both limits are requested together; whichever response arrives second sees
                    // the other field set and runs checkForReview.
                    getMaxTransferDuration();
                    getMaxWSDuration();
                }
            }

            @Override
            public void onFailure(final Call<ResponseBody> call, final Throwable t) {
                progress.setVisibility(View.GONE);
                shownImage = R.drawable.ic_check_no_big;
                image.setImageResource(shownImage);
                textTitle.setText(R.string.not_sent);
                textMessage.setText(R.string.error_transfer_message);
            }
        });
    }

    private void proposalPayAccReq() {
        progress.setVisibility(View.VISIBLE);
        ProposalPayAccRequest proposalPayAccRequest =
                new Gson().fromJson(getIntent().getStringExtra(PROPOSAL_PAY_ACC_REQ), ProposalPayAccRequest.class);
        Api.getService(this).proposalPayAccRequest(Prefs.getRestUid(this), proposalPayAccRequest)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
                        progress.setVisibility(View.GONE);
                        // Unlike a transfer, a successful payment starts no timing or review
                        // check.
                        final boolean success = response.isSuccessful();
                        shownImage = success ? R.drawable.ic_check_ok_big : R.drawable.ic_check_no_big;
                        image.setImageResource(shownImage);
                        textTitle.setText(success ? R.string.paid : R.string.error_pay_title);
                        textMessage.setText(success ? R.string.first_payment_message : R.string.error_pay_message);
                        setResult(RESULT_OK);
                        answered = true;
                    }

                    @Override
                    public void onFailure(final Call<ResponseBody> call, final Throwable t) {
                        progress.setVisibility(View.GONE);
                        shownImage = R.drawable.ic_check_no_big;
                        image.setImageResource(shownImage);
                        textTitle.setText(R.string.error_pay_title);
                        textMessage.setText(R.string.error_pay_message);
                    }
                });
    }

    @OnClick(R.id.paid_back)
    public void ok() {
        wait3seconds();
    }

    /**
     * The overlay stays visible for the 3000 ms delay before finish; the Handler posts to the
     * looper of the thread that creates it, here the main thread.
     */
    private void wait3seconds(){
        progress.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);
    }

    private void getMaxWSDuration(){
        Api.getService(this).getMaxWSDuration(Prefs.getRestUid(this)).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(final Call<ResponseCode> call, final Response<ResponseCode> response) {
                if(response.isSuccessful()) {
                    // The code string must parse as a long; it is used as a millisecond limit, and
                    // an unsuccessful response leaves the field null, so the check never runs.
                    maxWsDuration = Long.parseLong(response.body().getCode());
                    if (maxTransferDuration != null)
                        checkForReview();
                }
            }

            @Override
            public void onFailure(final Call<ResponseCode> call, final Throwable t) {
            }
        });
    }

    private void getMaxTransferDuration(){
        Api.getService(this).getMaxTransferDuration(Prefs.getRestUid(this)).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(final Call<ResponseCode> call, final Response<ResponseCode> response) {
                if(response.isSuccessful()) {
                    maxTransferDuration = Long.parseLong(response.body().getCode());
                    if (maxWsDuration != null)
                        checkForReview();
                }
            }

            @Override
            public void onFailure(final Call<ResponseCode> call, final Throwable t) {
            }
        });
    }

    /**
     * Asks for a review only when every measured time is within its limit and some cached policy
     * has state "A". For example, with maxWsDuration 2,000 and maxTransferDuration 15,000, a
     * transfer 800 ms long that took 12,000 ms in all passes only if the stored authorize duration
     * is also at most 2,000.
     */
    private void checkForReview(){
        long authorizeWSDuration = Prefs.getAuthorizeWSDuration(this);
        boolean contractActive = false;
        try {
            for(PolicyCacheEntry entry : PolicyCacheList.getInstance().keys()){
                if("A".equals(entry.getState())){
                    contractActive = true;
                    break;
                }
            }
        } catch (NotInitializedException ignored) {
        }
        // The stored authorize duration is held to the same limit as this transfer's round trip.
        if(transferDuration <= maxTransferDuration && contractActive && transferWSDuration <= maxWsDuration && authorizeWSDuration <= maxWsDuration)
            new ReviewHelper(this, "TRANSFER_REQUEST", true).start();
    }
}

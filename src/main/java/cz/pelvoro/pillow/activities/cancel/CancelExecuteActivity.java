/*
 * Sends the acceptance of a cancellation request and shows whether it succeeded. The policy id and
 * the request id come from the intent, and the authorization token arrives there as JSON.
 * Responses are routed through a static field to whichever instance is on screen, and the outcome
 * and its message are kept in the instance state so that a recreation shows them again without
 * sending another request. The activity result mirrors the outcome: RESULT_OK on success and
 * RESULT_CANCELED on any error.
 */
package cz.pelvoro.pillow.activities.cancel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.models.authorize.GwtXmlPortalAuthorizationToken;
import cz.pelvoro.pillow.models.car.ResponseError;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CancelExecuteActivity extends LoginBaseActivity {

    private static final String POLICY_ID = "policy_id";
    private static final String REQUEST_ID = "request_id";
    private static final String TOKEN = "token";
    private static final String RESULT = "result";
    private static final String MESSAGE = "message";

    // The instance that shows the outcome; a recreated activity takes over a pending request.
    private static CancelExecuteActivity shown;

    /**
     * Null while the request is pending. success or fail sets it to RESULT_OK or RESULT_CANCELED,
     * and it is saved only once set.
     */
    private Integer outcome;

    @BindView(R.id.progress)
    RelativeLayout progress;
    @BindView(R.id.done_image)
    ImageView image;
    @BindView(R.id.done_title)
    TextView textTitle;
    @BindView(R.id.done_message)
    TextView textMessage;

    public static Intent newIntent(Context context, String policyId, int requestId,
                                   GwtXmlPortalAuthorizationToken token) {
        Intent intent = new Intent(context, CancelExecuteActivity.class);
        intent.putExtra(POLICY_ID, policyId);
        intent.putExtra(REQUEST_ID, requestId);
        // The token travels as a JSON string and is decoded with Gson in onCreate.
        intent.putExtra(TOKEN, new Gson().toJson(token));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_done);
        ButterKnife.bind(this);

        String policyId = getIntent().getStringExtra(POLICY_ID);
        int requestId = getIntent().getIntExtra(REQUEST_ID, 0);
        String tokenJson = getIntent().getStringExtra(TOKEN);
        GwtXmlPortalAuthorizationToken token =
                new Gson().fromJson(tokenJson, GwtXmlPortalAuthorizationToken.class);

        // Sent only on the first creation; a recreation restores the outcome or keeps waiting.
        shown = this;
        if (savedInstanceState == null) {
            acceptCancelRequest(policyId, requestId, token);
        } else if (savedInstanceState.containsKey(RESULT)) {
            if (savedInstanceState.getInt(RESULT) == RESULT_OK) {
                success();
            } else {
                fail(null);
                textMessage.setText(savedInstanceState.getCharSequence(MESSAGE));
            }
        } else {
            // If the activity is recreated before the response arrives, the spinner stays on and
            // the pending callback later updates this instance through shown.
            progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outcome != null) {
            outState.putInt(RESULT, outcome);
            // The message text is saved as well, because an error text sent by the server cannot
            // be rebuilt from the result code alone.
            outState.putCharSequence(MESSAGE, textMessage.getText());
        }
    }

    @Override
    protected void onDestroy() {
        // The reference is cleared only if no newer instance has taken it over; a response that
        // arrives while no instance is shown is dropped.
        if (shown == this) {
            shown = null;
        }
        super.onDestroy();
    }

    private void acceptCancelRequest(String policyId, int requestId,
                                     GwtXmlPortalAuthorizationToken token) {
        progress.setVisibility(View.VISIBLE);
        String restUid = Prefs.getRestUid(this);

        Api.getService(this)
                .acceptCancelRequest(restUid, policyId, requestId, token)
                .enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // With no instance on screen, the result is dropped and nothing is kept for a
                // later recreation.
                if (shown == null) {
                    return;
                }
                shown.progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    shown.success();
                } else {
                    shown.fail(response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (shown == null) {
                    return;
                }
                shown.progress.setVisibility(View.GONE);
                shown.fail(null);
            }
        });
    }

    private void success() {
        image.setImageResource(R.drawable.ic_check_ok_big);
        image.setVisibility(View.VISIBLE);
        textTitle.setVisibility(View.VISIBLE);
        textTitle.setText(R.string.complete);
        outcome = RESULT_OK;
        setResult(RESULT_OK);
    }

    /**
     * A 400 body is read as a JSON ResponseError and its message is shown. Any other code, a null
     * response or an unreadable body shows the generic request error.
     */
    private void fail(Response<ResponseBody> response) {
        image.setImageResource(R.drawable.ic_check_no_big);
        image.setVisibility(View.VISIBLE);
        textTitle.setVisibility(View.VISIBLE);
        textTitle.setText(R.string.error);
        if (response != null && response.code() == 400) {
            try {
                Gson gson = new Gson();
                ResponseError error = gson.fromJson(response.errorBody().string(), ResponseError.class);
                textMessage.setText(error.getMsgText());
            } catch (Exception e) {
                textMessage.setText(R.string.error_request);
            }
        } else {
            textMessage.setText(R.string.error_request);
        }
        outcome = RESULT_CANCELED;
        setResult(RESULT_CANCELED);
    }

    @OnClick(R.id.done_back)
    void back() {
        finish();
    }
}

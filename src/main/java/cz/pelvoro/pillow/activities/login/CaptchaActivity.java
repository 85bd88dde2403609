/*
 * Runs a server captcha check in three chained calls: on start it sends the stored token to get a
 * uid, asks for a captcha handle under that uid, then loads the image for that handle. The uid and
 * handle fields carry state from these callbacks to send, which relies on both being set; until
 * then they are null. Any non-success status or empty body shows an error and stops the chain, and
 * a verified answer closes the screen.
 */
package cz.pelvoro.pillow.activities.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.car.BaseActivity;
import cz.pelvoro.pillow.models.car.ResponseCode;
import cz.pelvoro.pillow.models.login.GwtXmlRestUidRequest;
import cz.pelvoro.pillow.models.login.ResponseAuthorize;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CaptchaActivity extends BaseActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, CaptchaActivity.class);
    }

    @BindView(R.id.captcha_image)
    ImageView imageCaptcha;
    @BindView(R.id.captcha_code)
    EditText editCaptcha;

    /**
     * Set from the authorize response and reused by createCaptcha and send; null until the first
     * successful authorize.
     */
    String uid;
    /**
     * Identifies the captcha currently shown; it forms the image path and is sent back with the
     * answer in send.
     */
    String handle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captcha);
        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        // Starts the chain at once, so the captcha is requested as soon as the screen opens.
        authorize();
    }

    /**
     * Sends the saved token; the returned uid is kept both here and in Prefs before chaining on. A
     * non-success status or null body shows error_response, a transport failure shows
     * error_request, and in both cases no captcha is requested.
     */
    protected void authorize() {
        String token = Prefs.getToken(CaptchaActivity.this);
        GwtXmlRestUidRequest request = new GwtXmlRestUidRequest(token);

        Api.getService(CaptchaActivity.this).restUid(request).enqueue(new Callback<ResponseAuthorize>() {
            @Override
            public void onResponse(Call<ResponseAuthorize> call, Response<ResponseAuthorize> response) {
                if (response.isSuccessful()) {
                    ResponseAuthorize authorize = response.body();
                    if (authorize != null) {
                        uid = authorize.getUid();
                        Prefs.setRestUid(CaptchaActivity.this, authorize.getUid());
                        // Called only after uid is assigned, because createCaptcha sends that uid.
                        createCaptcha();
                    } else {
                        UIUtils.showError(CaptchaActivity.this, R.string.error, R.string.error_response);
                    }
                } else {
                    UIUtils.showError(CaptchaActivity.this, R.string.error, R.string.error_response);
                }
            }

            @Override
            public void onFailure(Call<ResponseAuthorize> call, Throwable t) {
                UIUtils.showError(CaptchaActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    /**
     * The code value of the returned ResponseCode is used as the captcha handle, not as a status.
     */
    private void createCaptcha() {
        Api.getService(CaptchaActivity.this).createCaptcha(uid).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                if (response.isSuccessful()) {
                    ResponseCode code = response.body();
                    if (code != null) {
                        handle = code.getCode();
                        getCaptchaImage();
                    } else {
                        UIUtils.showError(CaptchaActivity.this, R.string.error, R.string.error_response);
                    }
                } else {
                    UIUtils.showError(CaptchaActivity.this, R.string.error, R.string.error_response);
                }
            }

            @Override
            public void onFailure(Call<ResponseCode> call, Throwable t) {
                UIUtils.showError(CaptchaActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    private void getCaptchaImage() {
        // Clears the earlier answer so text typed for the old image is not sent against the new
        // handle.
        editCaptcha.setText("");
        // The handle is appended as the last path segment of the image address.
        String url = "https://www.app.example/sirael/u3intf/json/v1/system/captcha/" + handle;
        Glide.with(CaptchaActivity.this)
                .load(url)
                .into(imageCaptcha);
    }

    /**
     * Repeats the whole chain, so a fresh uid is fetched as well as a new captcha.
     */
    @OnClick(R.id.captcha_again)
    protected void again() {
        authorize();
    }

    @OnClick(R.id.captcha_send)
    protected void send() {
        // Sent exactly as typed; there is no trimming or empty check here.
        final String captcha = editCaptcha.getText().toString();

        Api.getService(CaptchaActivity.this).captchaVerify(uid, handle, captcha).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                if (response.isSuccessful()) {
                    ResponseCode code = response.body();

                    // "OK" closes the screen, "ERROR" means the answer was wrong and shows the
                    // captcha message, and any other value, including a null body, is treated as a
                    // bad response.
                    if (code != null && code.getCode().equals("OK")) {
                        finish();
                    } else if (code != null && code.getCode().equals("ERROR")) {
                        UIUtils.showError(CaptchaActivity.this, R.string.control_please, R.string.error_captcha);
                    } else {
                        UIUtils.showError(CaptchaActivity.this, R.string.error, R.string.error_response);
                    }
                } else {
                    UIUtils.showError(CaptchaActivity.this, R.string.error, R.string.error_response);
                }
            }

            @Override
            public void onFailure(Call<ResponseCode> call, Throwable t) {
                UIUtils.showError(CaptchaActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    @OnClick(R.id.captcha_cancel)
    protected void cancel() {
        // Closes the screen the same way a successful check does, with no result set.
        finish();
    }

}

/*
 * Shows a policy offer and asks the server to cancel it, then shows the outcome in DoneActivity.
 * The policy details come from PolicyCacheList using the id in the intent. A successful
 * cancellation returns RESULT_OK to the caller once the done screen closes. A failure, or leaving
 * by back or up, gives RESULT_CANCELED, and after a failed attempt the user comes back to this
 * screen.
 */
package cz.pelvoro.pillow.activities.cancel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CancelOfferActivity extends LoginBaseActivity {

    private static final String POLICY_ID = "policy_id";
    /**
     * These request codes tell the success screen and the failure screen apart when they return.
     */
    private static final int REQUEST_DONE = 100;
    private static final int REQUEST_FAIL = 101;

    @BindView(R.id.cancel_offer_policy)
    TextView textPolicy;
    @BindView(R.id.cancel_offer_date)
    TextView textDate;
    @BindView(R.id.cancel_offer_what_label)
    TextView textWhatLabel;
    @BindView(R.id.cancel_offer_what_value)
    TextView textWhatValue;
    @BindView(R.id.progress)
    RelativeLayout progress;

    private String policyId;

    public static Intent newIntent(Context context, String policyId) {
        Intent intent = new Intent(context, CancelOfferActivity.class);
        intent.putExtra(POLICY_ID, policyId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_offer);
        ButterKnife.bind(this);

        policyId = getIntent().getStringExtra(POLICY_ID);
        // If the cache is not initialized, all fields stay empty, but the continue button still
        // sends a request with policyId.
        try {
            PolicyCacheEntry entry = PolicyCacheList.getInstance().get(policyId);
            String what;
            // For product code PM1, the insured property's three-line address is shown under a
            // changed label; other products show the user description under the layout's own
            // label.
            if ("PM1".equals(entry.getProductCode())) {
                what = entry.getParPolicy().getProperty().getThreeLineAddress(this);
                textWhatLabel.setText(R.string.insured_property);
            } else {
                what = entry.getParPolicy().getUserDescription();
            }
            textWhatValue.setText(what);
            textPolicy.setText(policyId);
            // The date shown is the policy's begin text exactly as provided.
            textDate.setText(entry.getParPolicy().getBeginText());
        } catch (NotInitializedException e) {
            // can not load policy entity
        }
    }

    @OnClick(R.id.cancel_offer_continue)
    void cont() {
        cancelOffer();
    }

    /**
     * Every outcome opens a DoneActivity. Success shows the check icon under REQUEST_DONE; a
     * non-success code or a network failure shows the error icon under REQUEST_FAIL.
     */
    private void cancelOffer() {
        progress.setVisibility(View.VISIBLE);
        String restUid = Prefs.getRestUid(this);
        Api.getService(this)
                .cancelOffer(restUid, policyId)
                .enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    startActivityForResult(DoneActivity.newIntent(CancelOfferActivity.this,
                            R.string.cancel_offer, R.drawable.ic_check_ok_big, R.string.done,
                            R.string.offer_canceled, R.string.back_to_overview), REQUEST_DONE);
                } else {
                    startActivityForResult(DoneActivity.newIntent(CancelOfferActivity.this,
                            R.string.cancel_offer, R.drawable.ic_check_no_big, R.string.error,
                            R.string.error_offer_cancel, R.string.back_to_overview), REQUEST_FAIL);
                }
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progress.setVisibility(View.GONE);
                startActivityForResult(DoneActivity.newIntent(CancelOfferActivity.this,
                        R.string.cancel_offer, R.drawable.ic_check_no_big, R.string.error,
                        R.string.error_offer_cancel, R.string.back_to_overview), REQUEST_FAIL);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the success screen closes this one. Returning from REQUEST_FAIL leaves it open so
        // the cancellation can be tried again.
        if (requestCode == REQUEST_DONE) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up and back both finish with RESULT_CANCELED, and returning true marks up as handled.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}

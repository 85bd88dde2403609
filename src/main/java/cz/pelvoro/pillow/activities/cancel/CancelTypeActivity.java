/*
 * Fetches the cancel types for one policy from the server, lists them, and returns the type the
 * user picks to the caller. The caller builds the intent with newIntent, passing the policy id and
 * the current type, which travels as Gson JSON. onCreate decodes both and starts the request. When
 * a successful response arrives, the list goes to a CancelTypeAdapter with this activity as
 * listener. Its onSelect callback puts the picked type, again as JSON, into the result intent and
 * finishes.
 */
package cz.pelvoro.pillow.activities.cancel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.adapters.cancel.CancelTypeAdapter;
import cz.pelvoro.pillow.models.cancel.GwtXmlParCancelType;
import cz.pelvoro.pillow.models.cancel.GwtXmlParCancelTypeList;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CancelTypeActivity extends LoginBaseActivity implements CancelTypeAdapter.CancelTypeListener {

    private static final String POLICY_ID = "policy_id";
    /**
     * Public because the caller reads the picked type from the result intent under this same key.
     */
    public static final String CANCEL_TYPE = "cancel_type";

    public static Intent newIntent(Context context, String policyId, GwtXmlParCancelType cancelType) {
        Intent intent = new Intent(context, CancelTypeActivity.class);
        intent.putExtra(POLICY_ID, policyId);
        // The type is sent as a JSON string rather than parcelled. A null type becomes the JSON
        // text "null" and decodes back to null in onCreate.
        intent.putExtra(CANCEL_TYPE, new Gson().toJson(cancelType));
        return intent;
    }

    @BindView(R.id.cancel_type_recycler)
    RecyclerView recycler;
    @BindView(R.id.progress)
    RelativeLayout progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_type);
        ButterKnife.bind(this);

        String policyId = getIntent().getStringExtra(POLICY_ID);
        // Decoded with the same Gson mapping that newIntent used to encode it.
        GwtXmlParCancelType cancelType = new Gson().fromJson(getIntent().getStringExtra(CANCEL_TYPE), GwtXmlParCancelType.class);

        recycler.setLayoutManager(new LinearLayoutManager(this));

        getCancelTypes(policyId, cancelType);
    }

    private void getCancelTypes(String policyId, GwtXmlParCancelType cancelType) {
        // The overlay stays visible until one of the two callbacks below hides it.
        progress.setVisibility(View.VISIBLE);

        // The request sends the uid stored in Prefs along with the policy id. enqueue runs it
        // asynchronously, and Retrofit delivers the callbacks on the main thread on Android.
        Call<GwtXmlParCancelTypeList> call = Api.getService(this).getCancelTypes(Prefs.getRestUid(this), policyId);

        call.enqueue(new Callback<GwtXmlParCancelTypeList>() {
            @Override
            public void onResponse(Call<GwtXmlParCancelTypeList> call, Response<GwtXmlParCancelTypeList> response) {
                // Hidden before any branching, so the overlay clears on every response, successful
                // or not.
                progress.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    GwtXmlParCancelTypeList cancelTypeList = response.body();

                    // A successful response with no body leaves the list without an adapter, and
                    // no error is shown.
                    if (cancelTypeList != null) {
                        recycler.setAdapter(new CancelTypeAdapter(cancelTypeList.getItems(), cancelType, CancelTypeActivity.this));
                    }
                } else {
                    // Non-success HTTP codes are handed to ApiUtils.checkForKnownErrors; no
                    // generic error dialog is shown from here.
                    ApiUtils.checkForKnownErrors(CancelTypeActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParCancelTypeList> call, Throwable t) {
                progress.setVisibility(View.GONE);
                // onFailure covers network errors and failures in processing the response, as
                // distinct from HTTP error codes.
                UIUtils.showError(CancelTypeActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    @Override
    public void onSelect(GwtXmlParCancelType cancelType) {
        String json = new Gson().toJson(cancelType);

        Intent intent = new Intent();
        // Same key as the input extra, so the caller reads the picked type back from the result
        // under CANCEL_TYPE.
        intent.putExtra(CANCEL_TYPE, json);
        setResult(RESULT_OK, intent);
        finish();
    }
}

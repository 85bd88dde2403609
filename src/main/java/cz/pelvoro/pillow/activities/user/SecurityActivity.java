/*
 * Lets the user change their password, PIN or login name through a chain of child screens.
 * onSetSetting first asks the server which authorization way the chosen action needs. If that way
 * is a password, a PIN check runs first; then the matching change screen opens, and its values go
 * on to an authorize or execute screen. The action id and the authorization way are shared by
 * every step, and they are kept in the saved-instance bundle so the chain can go on after the
 * activity is recreated. Each step's result arrives in onActivityResult, keyed by request code,
 * and that handler starts the next step.
 */
package cz.pelvoro.pillow.activities.user;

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
import cz.pelvoro.pillow.activities.authorize.AuthorizeActivity;
import cz.pelvoro.pillow.activities.authorize.AuthorizeExecuteActivity;
import cz.pelvoro.pillow.activities.authorize.AuthorizePinActivity;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.adapters.user.SecurityAdapter;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.models.authorize.GwtXmlPortalAuthorizationWay;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SecurityActivity extends LoginBaseActivity implements SecurityAdapter.SecurityListener {
    /**
     * These action ids are sent to the server as the action parameter and compared in
     * startChangeActivity. onSetSetting receives one of them.
     */
    public static final String ACTION_PASSWORD_CHANGE = "PASSWORD_CHANGE";
    public static final String ACTION_PIN_CHANGE = "PIN_CHANGE";
    public static final String ACTION_USERNAME_CHANGE = "LOGINNAME_CHANGE";

    private static final String PARTY = "party";
    private static final String ACTION_ID = "action_id";
    private static final String AUTHORIZATION_WAY = "authorization_way";

    /**
     * Each request code tells onActivityResult which child screen answered. Results for
     * REQUEST_AUTHORIZE and REQUEST_EXECUTE have no branch of their own, so they fall to the last
     * branch.
     */
    private static final int REQUEST_AUTHORIZE = 100;
    private static final int REQUEST_PASSWORD_CHANGE = 101;
    private static final int REQUEST_PIN = 102;
    private static final int REQUEST_EXECUTE = 103;
    private static final int REQUEST_PIN_CHANGE = 104;
    private static final int REQUEST_USERNAME_CHANGE = 105;

    @BindView(R.id.security_recycler) RecyclerView recycler;
    @BindView(R.id.progress) RelativeLayout progress;

    /**
     * The action in progress, null until onSetSetting runs. startChangeActivity and the result
     * branches read it long after it was set, which is why it is saved across recreation.
     */
    private String actionId = null;
    private GwtXmlPortalAuthorizationWay authorizationWay = null;

    /**
     * The party travels as a JSON string extra. onCreate parses it back and hands it to the
     * adapter.
     */
    public static Intent newIntent(Context context, GwtXmlParParty party) {
        Intent intent = new Intent(context, SecurityActivity.class);
        intent.putExtra(PARTY, new Gson().toJson(party));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        ButterKnife.bind(this);

        // Restores the action and its authorization way when a child screen returns after the
        // activity was recreated. The way is stored as JSON by onSaveInstanceState.
        if (savedInstanceState != null) {
            actionId = savedInstanceState.getString(ACTION_ID);
            authorizationWay = new Gson().fromJson(savedInstanceState.getString(AUTHORIZATION_WAY),
                    GwtXmlPortalAuthorizationWay.class);
        }

        GwtXmlParParty party = new Gson().fromJson(getIntent().getStringExtra(PARTY), GwtXmlParParty.class);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recycler.setLayoutManager(manager);
        recycler.setAdapter(new SecurityAdapter(this, this, party));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ACTION_ID, actionId);
        outState.putString(AUTHORIZATION_WAY, new Gson().toJson(authorizationWay));
    }

    @Override
    public void onSetSetting(final String actionId) {
        // Clears the way left over from an earlier action, so a failed request cannot leave the
        // previous action's way in place.
        this.actionId = actionId;
        authorizationWay = null;

        progress.setVisibility(View.VISIBLE);
        // On a successful response with a body, a password way goes through the PIN screen first,
        // and the flag is true only for PIN_CHANGE. Any other way goes straight to the change
        // screen. An unsuccessful response, an empty body or a failure only hides the progress
        // view.
        Api.getService(this).getAuthorizationWay(Prefs.getRestUid(this), actionId).enqueue(new Callback<GwtXmlPortalAuthorizationWay>() {
            @Override
            public void onResponse(Call<GwtXmlPortalAuthorizationWay> call, Response<GwtXmlPortalAuthorizationWay> response) {
                progress.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    authorizationWay = response.body();
                    if (authorizationWay != null) {
                        if (authorizationWay.isAuthPassword()) {
                            startActivityForResult(AuthorizePinActivity.newIntent(SecurityActivity.this,
                                    actionId.equals(ACTION_PIN_CHANGE)), REQUEST_PIN);
                        } else {
                            startChangeActivity();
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

    /**
     * Example for PIN_CHANGE with a password way: REQUEST_PIN with pin_ok true starts
     * ChangePinActivity. REQUEST_PIN_CHANGE then starts AuthorizeExecuteActivity with the new PIN.
     * REQUEST_EXECUTE with RESULT_OK finally reaches the last branch, which redraws the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PIN && resultCode == RESULT_OK && data != null) {
            // A missing pin_ok extra defaults to false, and then nothing further starts.
            if (data.getBooleanExtra("pin_ok", false)) {
                startChangeActivity();
            }
        } else if (requestCode == REQUEST_PASSWORD_CHANGE && resultCode == RESULT_OK && data != null) {
            // The change screen returns both the old and the new password. They are forwarded with
            // the action and its way to AuthorizeActivity.
            String newPassword = data.getStringExtra("new_password");
            String oldPassword = data.getStringExtra("old_password");
            startActivityForResult(AuthorizeActivity.newIntent(SecurityActivity.this, actionId,
                    authorizationWay, oldPassword, newPassword), REQUEST_AUTHORIZE);
        } else if (requestCode == REQUEST_PIN_CHANGE && resultCode == RESULT_OK) {
            // A PIN change skips AuthorizeActivity and goes to the execute screen with the new
            // PIN.
            String newPin = data.getStringExtra("pin");
            startActivityForResult(AuthorizeExecuteActivity.newIntent(this, actionId, newPin), REQUEST_EXECUTE);
        } else if (requestCode == REQUEST_USERNAME_CHANGE && resultCode == RESULT_OK) {
            // The new login name comes back under the "username" extra and is sent for
            // authorization like a password change.
            String email = data.getStringExtra("username");
            startActivityForResult(AuthorizeActivity.newIntent(SecurityActivity.this, actionId,
                    authorizationWay, email), REQUEST_AUTHORIZE);
        } else if (resultCode == RESULT_OK && recycler.getAdapter() != null) {
            recycler.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Maps the current action to its change screen. An id matching none of the three constants
     * starts nothing. The username screen is given the stored login name.
     */
    private void startChangeActivity() {
        if (actionId.equals(ACTION_PASSWORD_CHANGE)) {
            startActivityForResult(ChangePasswordActivity.newIntent(this), REQUEST_PASSWORD_CHANGE);
        } else if (actionId.equals(ACTION_PIN_CHANGE)) {
            startActivityForResult(ChangePinActivity.newIntent(this), REQUEST_PIN_CHANGE);
        } else if (actionId.equals(ACTION_USERNAME_CHANGE)) {
            startActivityForResult(ChangeUsernameActivity.newIntent(this, Prefs.getUsername(this)), REQUEST_USERNAME_CHANGE);
        }
    }
}

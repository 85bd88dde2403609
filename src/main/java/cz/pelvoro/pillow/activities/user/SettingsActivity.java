/*
 * Shows the party's settings and lets the user switch theme, marketing approvals and info way. The
 * party is loaded from the server on create and given to the adapter. Toggling a setting first
 * edits the local party, then asks the server for the action's authorization way. Depending on the
 * way, it then runs a PIN check followed by AuthorizeActivity, goes to AuthorizeActivity directly,
 * or saves at once. Every error path shows a message and reloads the party, which discards the
 * local edit. A successful change returns the party JSON to the caller through setResult.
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
import cz.pelvoro.pillow.activities.authorize.AuthorizePinActivity;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.adapters.user.SettingsAdapter;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.models.authorize.GwtXmlParPartyAuth;
import cz.pelvoro.pillow.models.authorize.GwtXmlParamStringList;
import cz.pelvoro.pillow.models.authorize.GwtXmlPortalAuthorizationToken;
import cz.pelvoro.pillow.models.authorize.GwtXmlPortalAuthorizationWay;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends LoginBaseActivity implements SettingsAdapter.SettingsListener {
    /**
     * Each action id selects which party field onSetSetting changes, and it is sent to the server
     * as the action.
     */
    public static final String ACTION_MARKETING_APPROVAL = "MARKETING_APPROVAL";
    public static final String ACTION_MARKETING_APPROVAL_O = "MARKETING_APPROVAL_O";
    public static final String ACTION_INFO_WAY = "INFO_WAY";

    /**
     * Public because the caller reads the returned party under this key.
     */
    public static final String PARTY = "party";

    private static final int REQUEST_PIN = 100;
    private static final int REQUEST_AUTHORIZE = 101;
    private static final String ACTION_ID = "action_id";
    private static final String AUTHORIZATION_WAY = "authorization_way";

    @BindView(R.id.settings_recycler) RecyclerView recycler;
    @BindView(R.id.progress) RelativeLayout progress;

    /**
     * actionId and authorizationWay are restored from the bundle. The party is not; onCreate
     * reloads it, so it stays null until getParty answers.
     */
    private String actionId = null;
    GwtXmlPortalAuthorizationWay authorizationWay = null;
    GwtXmlParParty party = null;

    public static Intent newIntent(Context context, GwtXmlParParty party) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra(PARTY, new Gson().toJson(party));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);

        if (savedInstanceState != null) {
            actionId = savedInstanceState.getString(ACTION_ID);
            authorizationWay = new Gson().fromJson(savedInstanceState.getString(AUTHORIZATION_WAY),
                    GwtXmlPortalAuthorizationWay.class);
        }

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recycler.setLayoutManager(manager);
        // The adapter starts without a party; getParty supplies it once the server answers.
        recycler.setAdapter(new SettingsAdapter(this, this));

        // Uses the party object id kept in Prefs.
        getParty(Prefs.getPartyObjId(this));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ACTION_ID, actionId);
        outState.putString(AUTHORIZATION_WAY, new Gson().toJson(authorizationWay));
    }

    /**
     * On success, both the field and the adapter get the server's party. An unsuccessful response
     * or a failure only hides the progress view, so the previous party stays shown.
     */
    private void getParty(int partyObjId) {
        progress.setVisibility(View.VISIBLE);
        Api.getService(SettingsActivity.this).getParty(Prefs.getRestUid(SettingsActivity.this), partyObjId).enqueue(new Callback<GwtXmlParParty>() {
            @Override
            public void onResponse(Call<GwtXmlParParty> call, Response<GwtXmlParParty> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    party = response.body();
                    ((SettingsAdapter)recycler.getAdapter()).setParty(party);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParParty> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onSetTheme(int themeId) {
        // The theme is stored before recreate() rebuilds the activity and its views.
        Prefs.setTheme(this, themeId);
        recreate();
    }

    @Override
    public void onSetSetting(final String actionId, boolean value) {
        // Without a loaded party there is nothing to edit, so an error is shown and the party is
        // loaded again.
        if (party != null) {
            this.actionId = actionId;

            // Example: INFO_WAY with true stores "M", and with false stores "P". An id matching no
            // case leaves the party unchanged but still asks for an authorization way.
            switch (actionId) {
                case ACTION_MARKETING_APPROVAL:
                    party.setMarketingApproval(value);
                    break;
                case ACTION_MARKETING_APPROVAL_O:
                    party.setMarketingApprovalOffer(value);
                    break;
                case ACTION_INFO_WAY:
                    party.setInfoWay(value ? "M" : "P");
                    break;
            }

            progress.setVisibility(View.VISIBLE);
            // A password way opens the PIN screen first. A phone or email way opens
            // AuthorizeActivity with the edited party and an empty string list. Any other way
            // saves directly.
            Api.getService(this).getAuthorizationWay(Prefs.getRestUid(this), actionId).enqueue(new Callback<GwtXmlPortalAuthorizationWay>() {
                @Override
                public void onResponse(Call<GwtXmlPortalAuthorizationWay> call, Response<GwtXmlPortalAuthorizationWay> response) {
                    progress.setVisibility(View.GONE);

                    if (response.isSuccessful()) {
                        authorizationWay = response.body();
                        if (authorizationWay != null) {
                            if (authorizationWay.isAuthPassword()) {
                                startActivityForResult(AuthorizePinActivity.newIntent(SettingsActivity.this), REQUEST_PIN);
                            } else if (authorizationWay.isAuthPhone() || authorizationWay.isAuthEmail()) {
                                startActivityForResult(AuthorizeActivity.newIntent(SettingsActivity.this, actionId,
                                        authorizationWay, party, new GwtXmlParamStringList(), null), REQUEST_AUTHORIZE);
                            } else {
                                save();
                            }
                            // Skips the error path, which only an unsuccessful response or an
                            // empty body reaches.
                            return;
                        }
                    }
                    // Reloading replaces the locally edited party, so the toggle shown goes back
                    // to the server's value.
                    UIUtils.showError(SettingsActivity.this, R.string.error, R.string.error_request);
                    getParty(Prefs.getPartyObjId(SettingsActivity.this));
                }

                @Override
                public void onFailure(Call<GwtXmlPortalAuthorizationWay> call, Throwable t) {
                    progress.setVisibility(View.GONE);
                    UIUtils.showError(SettingsActivity.this, R.string.error, R.string.error_request);
                    getParty(Prefs.getPartyObjId(SettingsActivity.this));
                }
            });
        } else {
            UIUtils.showError(this, R.string.error, R.string.error_request);
            getParty(Prefs.getPartyObjId(this));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a confirmed PIN, the same AuthorizeActivity call runs as on the phone or email
        // path.
        if (requestCode == REQUEST_PIN && resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra("pin_ok", false)) {
                startActivityForResult(AuthorizeActivity.newIntent(SettingsActivity.this, actionId,
                        authorizationWay, party, new GwtXmlParamStringList(), null), REQUEST_AUTHORIZE);
            }
        } else if (requestCode == REQUEST_AUTHORIZE && resultCode == RESULT_OK && data != null) {
            // AuthorizeActivity returns the saved party as JSON. That JSON updates the screen and
            // is passed on unchanged as this activity's result.
            String partyJson = data.getStringExtra(PARTY);
            party = new Gson().fromJson(partyJson, GwtXmlParParty.class);
            ((SettingsAdapter)recycler.getAdapter()).setParty(party);

            Intent intent = new Intent();
            intent.putExtra(PARTY, partyJson);
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * Saves the edited party for the current action when no authorization step is needed.
     */
    private void save() {
        progress.setVisibility(View.VISIBLE);
        // The token carries three nulls and an empty list, because no PIN, phone or email step
        // took place.
        GwtXmlPortalAuthorizationToken authToken = new GwtXmlPortalAuthorizationToken(null, null, null,
                new GwtXmlParamStringList());
        GwtXmlParPartyAuth auth = new GwtXmlParPartyAuth(party, authToken, null);

        Api.getService(this).saveAction(Prefs.getRestUid(this), actionId, auth).enqueue(new Callback<GwtXmlParParty>() {
            @Override
            public void onResponse(Call<GwtXmlParParty> call, Response<GwtXmlParParty> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // The server's copy replaces the local one; on failure the party is loaded
                    // again.
                    party = response.body();
                    ((SettingsAdapter)recycler.getAdapter()).setParty(party);
                    // A result is set only when the server returned a party. Otherwise the
                    // caller's party stays as it was.
                    if (party != null) {
                        Intent intent = new Intent();
                        intent.putExtra(PARTY, new Gson().toJson(party));
                        setResult(RESULT_OK, intent);
                    }
                } else {
                    UIUtils.showError(SettingsActivity.this, R.string.error, R.string.error_request);
                    getParty(Prefs.getPartyObjId(SettingsActivity.this));
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParParty> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(SettingsActivity.this, R.string.error, R.string.error_request);
                getParty(Prefs.getPartyObjId(SettingsActivity.this));
            }
        });
    }
}

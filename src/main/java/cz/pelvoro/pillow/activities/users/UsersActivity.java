/*
 * Lists the accounts stored on the device and lets the user switch to one, add one or remove one.
 * Each resume reloads the stored users, moves the current account to the front and refreshes every
 * user's operator details in the background. Switching and removing run chains of asynchronous API
 * calls in which each callback starts the next step, all beginning by exchanging a user's token
 * for a REST uid, with the progress overlay shown while a chain runs. When the device is not in
 * the logged state, adding or removing first requires a PIN check whose result returns through
 * onActivityResult.
 */
package cz.pelvoro.pillow.activities.users;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.authorize.AuthorizePinActivity;
import cz.pelvoro.pillow.activities.login.LoginActivity;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.activities.login.LoginPinActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.adapters.users.UsersAdapter;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.models.login.GwtXmlOperator;
import cz.pelvoro.pillow.models.login.GwtXmlRestUidRequest;
import cz.pelvoro.pillow.models.login.ResponseAuthInfos;
import cz.pelvoro.pillow.models.login.ResponseAuthorize;
import cz.pelvoro.pillow.models.users.User;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UsersActivity extends LoginBaseActivity implements UsersAdapter.UsersListener {

    /**
     * Request codes tell apart the PIN checks whose results come back through onActivityResult.
     */
    private static final int REQUEST_PIN_CHANGE_USER = 100;
    private static final int REQUEST_PIN_NEW_USER = 101;
    private static final int REQUEST_PIN_REMOVE_USER = 102;

    @BindView(R.id.users_recycler)
    RecyclerView recycler;
    @BindView(R.id.progress)
    RelativeLayout progress;

    /**
     * Accounts in display order; getUsers puts the one whose code matches Prefs at index 0, and
     * the removal flow relies on index 0 as the next current account.
     */
    private List<User> users;
    /**
     * The user a PIN check was started for, read again when the result arrives in
     * onActivityResult.
     */
    private User selectedUser;
    private int usersCounter;

    public static Intent newIntent(Context context) {
        return new Intent(context, UsersActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);
        ButterKnife.bind(this);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // The logged state is passed to the adapter once, here.
        recycler.setAdapter(new UsersAdapter(this, Prefs.getIsLogged(this)));
        setTitle(R.string.users_admin);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up accounts added while another screen was on top, such
        // as after NewUserActivity.
        getUsers();
    }

    private void getUsers() {
        // Reads all stored User rows, in whatever order the store returns them until the current
        // account is moved forward below.
        users = User.listAll(User.class);
        if (!users.isEmpty()) {
            for (User u : users) {
                // The current account is the one whose code equals the code in Prefs. It is moved
                // to the front, and the break is needed because changing the list while the
                // for-each loop keeps iterating would throw ConcurrentModificationException.
                if (u.getCode().equals(Prefs.getCode(this))) {
                    users.remove(u);
                    users.add(0, u);
                    break;
                }
            }
            // Each user gets its own uid and operator request; the responses arrive in any order,
            // and each one re-saves its user and refreshes the whole list.
            for (User u : users) {
                authorizeOperator(u);
            }
        } else {
            // With nothing stored, the current session is saved as the first user so the list is
            // never empty. The token here is the stored device token, as for every other user.
            User user = new User();
            user.setToken(Prefs.getToken(this));
            user.setLogin(Prefs.getUsername(this));
            user.save();
            users = new ArrayList<>();
            users.add(user);
            authorizeOperator(user);
        }
        // The list is shown right away with the stored data; operator details fill in as the
        // requests return.
        if (recycler.getAdapter() != null) {
            ((UsersAdapter)recycler.getAdapter()).setUsers(users);
        }
    }

    /**
     * Refreshes one row's operator details: the user's token is exchanged for a uid, then
     * getOperator fetches the operator with it. Failures and unsuccessful responses leave the
     * stored user as it was, with no message shown.
     */
    private void authorizeOperator(User user) {
        // request for uid
        GwtXmlRestUidRequest request = new GwtXmlRestUidRequest(user.getToken());
        Api.getService(this).restUid(request).enqueue(new Callback<ResponseAuthorize>() {
            @Override
            public void onResponse(Call<ResponseAuthorize> call, Response<ResponseAuthorize> response) {
                if (response.isSuccessful()) {
                    final String uid = response.body().getUid();
                    getOperator(user, uid);
                }
            }

            @Override
            public void onFailure(Call<ResponseAuthorize> call, Throwable t) {
            }
        });
    }

    private void getOperator(User user, String uid) {
        Api.getService(this).getOperator(uid).enqueue(new Callback<GwtXmlOperator>() {
            @Override
            public void onResponse(Call<GwtXmlOperator> call, Response<GwtXmlOperator> response) {
                if (response.isSuccessful()) {
                    GwtXmlOperator operator = response.body();
                    if (operator != null) {
                        // Saving keeps the fetched operator in the store for the next getUsers
                        // call.
                        user.setFromOperator(operator);
                        user.save();
                        ((UsersAdapter)recycler.getAdapter()).setUsers(users);
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlOperator> call, Throwable t) {

            }
        });
    }

    /**
     * Each branch acts only when its request code matches, the result is RESULT_OK, data is
     * present and its pin_ok extra is true; anything else, including a cancelled PIN screen, does
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_PIN_CHANGE_USER && resultCode == Activity.RESULT_OK && data != null) {
            boolean pinOk = data.getBooleanExtra("pin_ok", false);
            if (pinOk) {
                loginWithToken(selectedUser.getToken());
            }
        } else if (requestCode == REQUEST_PIN_NEW_USER && resultCode == Activity.RESULT_OK && data != null) {
            boolean pinOk = data.getBooleanExtra("pin_ok", false);
            if (pinOk) {
                // After a passed PIN check, the add flow continues exactly as in onNewClick on a
                // logged device.
                startActivity(NewUserActivity.getIntent(this));
            }
        } else if (requestCode == REQUEST_PIN_REMOVE_USER && resultCode == Activity.RESULT_OK && data != null) {
            boolean pinOk = data.getBooleanExtra("pin_ok", false);
            if (pinOk) {
                // selectedUser was set in onRemoveClick just before the PIN screen was opened.
                remove(selectedUser);
            }
        }
    }

    /**
     * Switches without contacting the server: the chosen user's login, code and token become the
     * current values in Prefs, and the login screen opens. finishAffinity first closes this task's
     * activities, so none of them stay behind the login screen.
     */
    private void startUnauthorized(User user) {
        finishAffinity();
        Prefs.setUsername(this, user.getLogin());
        Prefs.setCode(this, user.getCode());
        Prefs.setToken(this, user.getToken());
        startActivity(LoginActivity.newIntent(this));
    }

    /**
     * Ends the server session stored under the current rest uid, then logs in with the chosen
     * user's token. The overlay is left visible on success because loginWithToken continues the
     * same chain.
     */
    private void startAuthorized(User user) {
        progress.setVisibility(View.VISIBLE);
        Api.getService(this).logout(Prefs.getRestUid(this)).enqueue(new Callback<ResponseAuthInfos>() {
            @Override
            public void onResponse(Call<ResponseAuthInfos> call, Response<ResponseAuthInfos> response) {
                if (response.isSuccessful()) {
                    loginWithToken(user.getToken());
                } else {
                    progress.setVisibility(View.GONE);
                    ApiUtils.checkForKnownErrors(UsersActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseAuthInfos> call, Throwable t) {
                progress.setVisibility(View.GONE);;
                UIUtils.showError(UsersActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    /**
     * A logged device adds an account directly; otherwise the PIN screen runs first, and
     * REQUEST_PIN_NEW_USER leads back to NewUserActivity from onActivityResult.
     */
    @Override
    public void onNewClick() {
        if (Prefs.getIsLogged(this)) {
            startActivity(NewUserActivity.getIntent(this));
        } else {
            startActivityForResult(AuthorizePinActivity.newIntent(this), REQUEST_PIN_NEW_USER);
        }
    }

    @Override
    public void onUserClick(final User user) {
        // The label is the operator's display name with its email in parentheses once operator
        // details have been loaded, and otherwise the bare login; it replaces the % placeholder in
        // the question text.
        String name = user.getOperator() != null ? user.getOperator().getDisplayName() + " (" + user.getOperator().getEmail().getEmail() + ")" : user.getLogin();
        // Logged and not-logged devices get different question texts, and the positive button
        // branches the same way, reading the logged state again when pressed.
        String question = getString(Prefs.getIsLogged(this) ? R.string.user_change_logged_question : R.string.user_change_question);
        new AlertDialog.Builder(this)
                .setTitle(R.string.login)
                .setMessage(question.replace("%", name))
                .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Prefs.getIsLogged(UsersActivity.this)) {
                            startAuthorized(user);
                        } else {
                            startUnauthorized(user);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onRemoveClick(final User user) {
        // Only the display name is used here, without the email.
        String name = user.getOperator() != null ? user.getOperator().getDisplayName() : user.getLogin();
        new AlertDialog.Builder(this)
                .setTitle(R.string.user_remove)
                .setMessage(getString(R.string.user_remove_question).replace("%", name))
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A logged device removes the user at once; otherwise the user is
                        // remembered in selectedUser and the removal waits for a passed PIN check
                        // in onActivityResult.
                        if (Prefs.getIsLogged(UsersActivity.this)) {
                            remove(user);
                        } else {
                            selectedUser = user;
                            startActivityForResult(AuthorizePinActivity.newIntent(UsersActivity.this), REQUEST_PIN_REMOVE_USER);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Removal is a four-step chain: get a uid for the user's token, read the operator's current
     * auth info, delete that auth info by its object id, then end the uid's session. Each step
     * starts only after the previous one succeeded. Any failed or unsuccessful step hides the
     * overlay and reports with the removal error string, and the local list and store change only
     * after the last step succeeds.
     */
    private void remove(User user) {
        authorizeRemove(user);
    }

    private void authorizeRemove(final User user) {
        progress.setVisibility(View.VISIBLE);
        // request for uid
        GwtXmlRestUidRequest request = new GwtXmlRestUidRequest(user.getToken());
        Api.getService(this).restUid(request).enqueue(new Callback<ResponseAuthorize>() {
            @Override
            public void onResponse(Call<ResponseAuthorize> call, Response<ResponseAuthorize> response) {
                if (response.isSuccessful()) {
                    ResponseAuthorize authorize = response.body();
                    // The uid from this response is passed down to every later step of the
                    // removal.
                    getAuthInfoRemove(user, authorize.getUid());
                } else {
                    ApiUtils.checkForKnownErrors(UsersActivity.this, response, R.string.error_remove_user);
                    progress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ResponseAuthorize> call, Throwable t) {
                UIUtils.showError(UsersActivity.this, R.string.error, R.string.error_remove_user);
                progress.setVisibility(View.GONE);
            }
        });
    }

    private void getAuthInfoRemove(final User user, final String uid) {
        // request for auth info
        Api.getService(this).getOperatorAuthInfosCurrent(uid).enqueue(new Callback<ResponseAuthInfos>() {
            @Override
            public void onResponse(Call<ResponseAuthInfos> call, Response<ResponseAuthInfos> response) {
                if (response.isSuccessful()) {
                    ResponseAuthInfos infos = response.body();
                    // getObjId of the current auth info identifies the record deleted in the next
                    // step.
                    operatorAuthInfosRemove(user, uid, infos.getObjId());
                } else {
                    ApiUtils.checkForKnownErrors(UsersActivity.this, response, R.string.error_remove_user);
                    progress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ResponseAuthInfos> call, Throwable t) {
                UIUtils.showError(UsersActivity.this, R.string.error, R.string.error_remove_user);
                progress.setVisibility(View.GONE);
            }
        });
    }

    private void operatorAuthInfosRemove(final User user, String uid, int obj) {
        Api.getService(this).operatorAuthInfosDelete(uid, obj).enqueue(new Callback<ResponseAuthInfos>() {
            @Override
            public void onResponse(Call<ResponseAuthInfos> call, Response<ResponseAuthInfos> response) {
                if (response.isSuccessful()) {
                    // The uid's session is ended only after the auth info has been deleted.
                    logoutRemove(user, uid);
                } else {
                    ApiUtils.checkForKnownErrors(UsersActivity.this, response, R.string.error_remove_user);
                    progress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ResponseAuthInfos> call, Throwable t) {
                UIUtils.showError(UsersActivity.this, R.string.error, R.string.error_remove_user);
                progress.setVisibility(View.GONE);
            }
        });
    }

    private void logoutRemove(final User user, String uid) {
        Api.getService(this).logout(uid).enqueue(new Callback<ResponseAuthInfos>() {
            @Override
            public void onResponse(Call<ResponseAuthInfos> call, Response<ResponseAuthInfos> response) {
                // Hidden first, since every outcome of this last request ends the chain.
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // Matches by code rather than by object identity; the break stops after the
                    // first match, so with duplicate codes only one entry leaves the list.
                    for (int i = 0; i < users.size(); i++) {
                        if (users.get(i).getCode().equals(user.getCode())) {
                            users.remove(i);
                            break;
                        }
                    }
                    // The row is deleted from the store, and RESULT_OK is set for whichever
                    // activity started this one for a result.
                    user.delete();
                    setResult(Activity.RESULT_OK);
                    // When the removed user was the current account, the new first entry takes its
                    // place in Prefs. For example, removing A from [A, B, C] leaves [B, C], and
                    // B's token, login and code become current. With no users left, token, login,
                    // code and PIN are all cleared.
                    if (user.getCode().equals(Prefs.getCode(UsersActivity.this))) {
                        if (users.size() > 0) {
                            Prefs.setToken(UsersActivity.this, users.get(0).getToken());
                            Prefs.setUsername(UsersActivity.this, users.get(0).getLogin());
                            Prefs.setCode(UsersActivity.this, users.get(0).getCode());
                        } else {
                            Prefs.setToken(UsersActivity.this, "");
                            Prefs.setUsername(UsersActivity.this, "");
                            Prefs.setCode(UsersActivity.this, "");
                            Prefs.setPin(UsersActivity.this, "");

                        }
                    }
                    if (recycler.getAdapter() != null) {
                        ((UsersAdapter)recycler.getAdapter()).setUsers(users);
                    }
                    String name = user.getOperator() != null ? user.getOperator().getDisplayName() : user.getLogin();
                    new AlertDialog.Builder(UsersActivity.this)
                            .setTitle(R.string.removed)
                            .setMessage(getString(R.string.user_removed).replace("%", name))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // With the last account gone, confirming the dialog closes
                                    // this screen, since there is nothing left to list.
                                    if (users.size() == 0) {
                                        finish();
                                    }
                                }
                            })
                            .show();

                } else {
                    ApiUtils.checkForKnownErrors(UsersActivity.this, response, R.string.error_remove_user);
                }
            }

            @Override
            public void onFailure(Call<ResponseAuthInfos> call, Throwable t) {
                UIUtils.showError(UsersActivity.this, R.string.error, R.string.error_remove_user);
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Login chain: the token is exchanged for a uid, the uid fetches the operator, the operator's
     * party object id fetches the party, and start stores the result. An HTTP 400 at any of these
     * steps is reported as a login error; other failed statuses go to
     * ApiUtils.checkForKnownErrors.
     */
    private void loginWithToken(final String token) {
        progress.setVisibility(View.VISIBLE);
        // request for uid
        GwtXmlRestUidRequest request = new GwtXmlRestUidRequest(token);
        Api.getService(this).restUid(request).enqueue(new Callback<ResponseAuthorize>() {
            @Override
            public void onResponse(Call<ResponseAuthorize> call, Response<ResponseAuthorize> response) {
                if (response.isSuccessful()) {
                    ResponseAuthorize authorize = response.body();
                    if (authorize != null) {
                        getLoginOperator(token, authorize.getUid());
                    }
                } else if (response.code() == 400) {
                    progress.setVisibility(View.GONE);
                    UIUtils.showError(UsersActivity.this, R.string.error, R.string.error_login);
                } else {
                    progress.setVisibility(View.GONE);
                    ApiUtils.checkForKnownErrors(UsersActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseAuthorize> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(UsersActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    private void getLoginOperator(final String token, final String uid) {
        // request for operator
        Api.getService(this).getOperator(uid).enqueue(new Callback<GwtXmlOperator>() {
            @Override
            public void onResponse(Call<GwtXmlOperator> call, Response<GwtXmlOperator> response) {
                if (response.isSuccessful()) {
                    GwtXmlOperator operator = response.body();
                    if (operator != null) {
                        getParty(token, uid, operator);
                    } else {
                        progress.setVisibility(View.GONE);
                        // A successful response with no body is reported as a response error.
                        UIUtils.showError(UsersActivity.this, R.string.error, R.string.error_response);
                    }
                } else {
                    progress.setVisibility(View.GONE);
                    if (response.code() == 400) {
                        UIUtils.showError(UsersActivity.this, R.string.error, R.string.error_login);
                    } else {
                        ApiUtils.checkForKnownErrors(UsersActivity.this, response);
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlOperator> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(UsersActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    private void getParty(final String token, final String uid, final GwtXmlOperator operator) {
        Api.getService(this).getParty(uid, operator.getPartyObjId()).enqueue(new Callback<GwtXmlParParty>() {
            @Override
            public void onResponse(Call<GwtXmlParParty> call, Response<GwtXmlParParty> response) {
                // Hidden first, since this is the last request of the chain.
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    GwtXmlParParty party = response.body();
                    if (party != null) {
                        start(token, uid, operator, party);
                    } else {
                        UIUtils.showError(UsersActivity.this, R.string.error, R.string.error_response);
                    }
                } else if (response.code() == 400) {
                    UIUtils.showError(UsersActivity.this, R.string.error, R.string.error_login);
                } else {
                    ApiUtils.checkForKnownErrors(UsersActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParParty> call, Throwable t) {
                progress.setVisibility(View.GONE);
                UIUtils.showError(UsersActivity.this, R.string.error, R.string.error_request);
            }
        });
    }

    /**
     * Makes the logged-in operator current: the login, code, object ids, type, the party's
     * insurance company, the token and the rest uid go to Prefs, and the login count goes up by
     * one.
     */
    private void start(String token, String restUid, GwtXmlOperator operator, GwtXmlParParty party) {
        Prefs.setUsername(this, operator.getLogin());
        Prefs.setCode(this, operator.getCode());
        Prefs.setPartyObjId(this, operator.getPartyObjId());
        Prefs.setUserObjId(this, operator.getObjId());
        Prefs.setOperatorType(this, operator.getType());
        Prefs.setInsuranceCompany(this, party.getInsuranceCompany());
        Prefs.setToken(this, token);
        Prefs.setRestUid(this, restUid);
        Prefs.setLoginCount(this, Prefs.getLoginCount(this) + 1);

        // Without a stored PIN, the user is sent to LoginPinActivity with the settings time
        // stamped; otherwise the user goes straight to MenuActivity. finishAffinity in both
        // branches closes this task's other activities, so the new screen starts alone.
        if (TextUtils.isEmpty(Prefs.getPin(this))) {
            Prefs.setSettingsTime(this, System.currentTimeMillis());
            startActivity(LoginPinActivity.newIntent(this));
            finishAffinity();
        } else {
            startActivity(MenuActivity.newIntent(this, 0));
            finishAffinity();
        }
    }

}

/*
 * Shows the user menu for the current party and opens the screen that matches the selected row.
 * The party is fetched from the server on create and handed to the adapter. The personal and
 * settings screens return an updated party as JSON, and that party replaces the held one and
 * refreshes the adapter. Other rows open the user list, QR, about, call or store screens, or ask
 * to confirm logout.
 */
package cz.pelvoro.pillow.activities.user;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.account.QrActivity;
import cz.pelvoro.pillow.activities.car.AboutActivity;
import cz.pelvoro.pillow.activities.car.CallActivity;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.activities.users.UsersActivity;
import cz.pelvoro.pillow.adapters.user.UserAdapter;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserActivity extends LoginBaseActivity implements UserAdapter.UserListener {

    /**
     * Only REQUEST_PERSONAL and REQUEST_SETTINGS are acted on in onActivityResult; the other codes
     * only label their screens.
     */
    private static final int REQUEST_PERSONAL = 100;
    private static final int REQUEST_SETTINGS = 101;
    private static final int REQUEST_CALL = 102;
    private static final int REQUEST_ABOUT = 103;
    private static final int REQUEST_SECURITY = 104;
    private static final int REQUEST_CHANGE_USER = 105;
    private static final int REQUEST_QR = 106;

    @BindView(R.id.user_recycler) RecyclerView recycler;
    @BindView(R.id.progress) RelativeLayout progress;

    /**
     * Null until the first getParty succeeds. Rows 1 to 3 pass on whatever is held when the row is
     * tapped.
     */
    private GwtXmlParParty party = null;

    public static Intent newIntent(Context context) {
        return new Intent(context, UserActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        ButterKnife.bind(this);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recycler.setLayoutManager(manager);
        recycler.setAdapter(new UserAdapter(this, this));

        getParty(Prefs.getPartyObjId(this));
    }

    /**
     * On success, the field and the adapter get the server's party. An unsuccessful response or a
     * failure only hides the progress view.
     */
    private void getParty(int partyObjId) {
        progress.setVisibility(View.VISIBLE);
        Api.getService(UserActivity.this).getParty(Prefs.getRestUid(UserActivity.this), partyObjId).enqueue(new Callback<GwtXmlParParty>() {
            @Override
            public void onResponse(Call<GwtXmlParParty> call, Response<GwtXmlParParty> response) {
                progress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    party = response.body();
                    ((UserAdapter)recycler.getAdapter()).setParty(party);
                }
            }

            @Override
            public void onFailure(Call<GwtXmlParParty> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onUserMenuSelect(int menuItem) {
        // menuItem is the position of the selected row in the user menu
        switch (menuItem) {
            case 0:
                startActivityForResult(UsersActivity.newIntent(this), REQUEST_CHANGE_USER);
                break;
            case 1:
                startActivityForResult(PersonalActivity.newIntent(this, party), REQUEST_PERSONAL);
                break;
            case 2:
                startActivityForResult(SettingsActivity.newIntent(this, party), REQUEST_SETTINGS);
                break;
            case 3:
                startActivityForResult(SecurityActivity.newIntent(this, party), REQUEST_SECURITY);
                break;
            case 4:
                startActivityForResult(QrActivity.newIntent(this), REQUEST_QR);
                break;
            case 5:
                startActivityForResult(AboutActivity.newIntent(this), REQUEST_ABOUT);
                break;
            case 6:
                startGooglePlay();
                break;
            case 7:
                // The call screen gets a boolean read from Prefs.
                startActivityForResult(CallActivity.newIntent(this, Prefs.isCompanyPillowSk(this)), REQUEST_CALL);
                break;
            case 8:
                startActivityForResult(UsersActivity.newIntent(this), REQUEST_CHANGE_USER);
                break;
            case 9:
                logoutDialog();
                break;
        }
    }

    /**
     * Opens this app's own store page, found by its package name. The market: URI is tried first.
     * If no app handles it, ActivityNotFoundException is thrown and the web page is opened
     * instead.
     */
    private void startGooglePlay() {
        final String packageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both screens return the party as JSON under the key "party". Results from any other
        // screen are ignored.
        if (requestCode == REQUEST_PERSONAL && resultCode == RESULT_OK && data != null) {
            party = new Gson().fromJson(data.getStringExtra("party"), GwtXmlParParty.class);
            ((UserAdapter)recycler.getAdapter()).setParty(party);
        } else if (requestCode == REQUEST_SETTINGS && resultCode == RESULT_OK && data != null) {
            party = new Gson().fromJson(data.getStringExtra(SettingsActivity.PARTY), GwtXmlParParty.class);
            ((UserAdapter)recycler.getAdapter()).setParty(party);
        }
    }

    /**
     * Cancel only closes the dialog. Logout runs only from the positive button.
     */
    private void logoutDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.logout_title)
                .setMessage(R.string.logout_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout(false);
                    }
                }).show();
    }
}

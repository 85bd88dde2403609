/*
 * Lets the user pick one of two ways of adding an account, each a button that opens the email
 * login screen. Both handlers stamp the settings time in Prefs before leaving.
 */
package cz.pelvoro.pillow.activities.users;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.activities.login.LoginEmailActivity;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

public class NewUserActivity extends LoginBaseActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, NewUserActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user);
        ButterKnife.bind(this);
        UIUtils.statusActionNavigationSoftColor(this);
        setTitle(R.string.add_user);
    }

    @OnClick(R.id.new_user_client)
    void onClientClick() {
        Prefs.setSettingsTime(this, System.currentTimeMillis());
        // The two buttons differ only in the flag passed to LoginEmailActivity: false here, true
        // for the other button. finish() takes this screen off the back stack, so going back from
        // the login screen does not return here.
        startActivity(LoginEmailActivity.newIntent(this, false));
        finish();
    }

    @OnClick(R.id.new_user_not_client)
    void onNotClientClick() {
        Prefs.setSettingsTime(this, System.currentTimeMillis());
        startActivity(LoginEmailActivity.newIntent(this, true));
        finish();
    }

}

package cz.pelvoro.pillow.activities.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.utils.UIUtils;

/**
 * Thanks the user after this device was added to an account on a device that already has a PIN.
 * The login has stored the session in Prefs, so continue opens the menu.
 */
public class LoginThxActivity extends LoginBaseActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, LoginThxActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_thx);
        ButterKnife.bind(this);

        UIUtils.statusActionNavigationSoftColor(this);
    }

    @OnClick(R.id.login_thx_continue)
    void cont() {
        startActivity(MenuActivity.newIntent(this, 0));
        finish();
    }
}

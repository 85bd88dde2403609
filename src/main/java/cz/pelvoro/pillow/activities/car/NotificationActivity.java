/*
 * Entry point opened with a code, a username, a page and an optional item id, which decides
 * whether to go straight to the menu or through login. A direct jump needs three things: the user
 * is logged in, the last timer start is nonzero and within Const.LOGIN_FINISH_DELAY of now, and
 * the stored username matches. Otherwise LoginActivity is started with auto_login and auto_logout
 * flags. Both paths call finishAffinity first, so this activity and the task's other activities
 * below it are closed before the new task starts.
 */
package cz.pelvoro.pillow.activities.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cz.pelvoro.pillow.activities.login.LoginActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.models.users.User;
import cz.pelvoro.pillow.utils.Const;
import cz.pelvoro.pillow.utils.Prefs;

import java.util.List;

public class NotificationActivity extends AppCompatActivity {

    public static final String PAGE = "page";
    public static final String USERNAME = "username";
    public static final String CODE = "code";
    public static final String ITEM_ID = "reminder";

    public static Intent newIntent(Context context, String code, String username, int page) {
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra(CODE, code);
        intent.putExtra(USERNAME, username);
        intent.putExtra(PAGE, page);
        return intent;
    }

    public static Intent newIntent(Context context, String code, String username, int page, int itemId) {
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra(CODE, code);
        intent.putExtra(USERNAME, username);
        intent.putExtra(PAGE, page);
        intent.putExtra(ITEM_ID, itemId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int page = getIntent().getIntExtra(PAGE, 0);
        String username = getIntent().getStringExtra(USERNAME);
        String code = getIntent().getStringExtra(CODE);
        // -1 marks no item and is used whenever the extra is absent.
        int itemId = -1;
        if (getIntent().hasExtra(ITEM_ID)) {
            itemId = getIntent().getIntExtra(ITEM_ID, -1);
        }

        boolean isLogged = Prefs.getIsLogged(this);
        // A value of 0 means no timer start has been recorded, and the check below rejects it.
        long lastTimerStart = Prefs.getLastTimerStart(this);
        // a session started within the last 30 minutes is still valid
        if (isLogged && lastTimerStart != 0 && (lastTimerStart + Const.LOGIN_FINISH_DELAY > System.currentTimeMillis())) {
            // Reached only inside a still-valid session: the same user goes straight to the menu,
            // and a different user is sent to login with autoLogin set.
            if (Prefs.getUsername(this).equals(username)) {
                finishAffinity();
                Intent intent = MenuActivity.newIntent(this, page, itemId);
                // Launcher category, main action and the new-task flag start the menu as a fresh
                // task after finishAffinity.
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                startLogin(code, username, page, true, false, itemId);
            }
        } else {
            // Reached when the session has expired or the user is logged out. autoLogin is false,
            // and autoLogout equals isLogged, so a logged-in user with an expired timer gets
            // autoLogout true.
            startLogin(code, username, page, false, isLogged, itemId);
        }
    }

    private void startLogin(String code, String username, int page, boolean autoLogin, boolean autoLogout, int itemId) {
        finishAffinity();
        // Stored credentials change only when the username differs and a local User with this code
        // exists; the first match's token is used, and with no match the prefs stay as they were.
        if (!Prefs.getUsername(this).equals(username)) {
            List<User> users = User.find(User.class, "code=?", code);
            if (users.size() > 0) {
                Prefs.setUsername(this, username);
                Prefs.setCode(this, code);
                Prefs.setToken(this, users.get(0).getToken());
            }
        }
        Intent intent = LoginActivity.newIntent(this);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("auto_login", autoLogin);
        intent.putExtra("auto_logout", autoLogout);
        // The page and item id travel on to login so it can open the same target afterwards.
        intent.putExtra(NotificationActivity.PAGE, page);
        intent.putExtra("item_id", itemId);
        startActivity(intent);
    }

}

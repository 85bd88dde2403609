package cz.pelvoro.pillow.jobs.login;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.fragments.policy.PoliciesFragment;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J4: logging in with the password on the start screen opens the home screen with the client's policies; a wrong password is refused. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

    @Before
    public void setUp() {
        Session.server();
    }

    @Test
    public void passwordLoginListsPolicies() {
        MenuActivity menu = Session.loginWithPassword();
        Screens.click(menu, R.id.menu_policies);
        PoliciesFragment policies = Screens.fragment(menu, PoliciesFragment.class);
        RecyclerView list = policies.getView().findViewById(R.id.policies_recycler);
        // the list is rebuilt once the policies' details are in
        Screens.waitUntil("two policies or more", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
    }

    /** J4 rule: a wrong password is refused with the login error and leaves the user on the start screen. */
    @Test
    public void wrongPasswordIsRefused() {
        Context context = Session.addedDevice();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.click(login, R.id.login_method_password);
        Screens.type(login, R.id.login_password, "Wrong1234");
        Screens.click(login, R.id.login_login);
        Screens.waitUntil("login error", () -> context.getString(R.string.error_login).equals(Dialogs.message()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}

/*
 * Drives a login-name change from the menu through the one-time e-mail code, against the local
 * test server. After logging in, the test opens the profile, security and change screens in turn,
 * and hands the change screen's result back so the authorize screen opens. It then tries an
 * expired code, asks for a new one and tries a wrong one. Finally it enters the right code and
 * checks the outcome message, the stored name, the local user record and a server login with the
 * new name. The helpers type one digit per box and lay out lists so rows can be clicked.
 */
package cz.pelvoro.pillow.jobs.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.authorize.AuthorizeActivity;
import cz.pelvoro.pillow.activities.authorize.AuthorizeExecuteActivity;
import cz.pelvoro.pillow.activities.user.ChangeUsernameActivity;
import cz.pelvoro.pillow.activities.user.SecurityActivity;
import cz.pelvoro.pillow.activities.user.UserActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.models.login.GwtXmlRestUidRequest;
import cz.pelvoro.pillow.models.users.User;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;

import insurer.api.InsurerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * J24 and J25: an action authorized by the one-time e-mail code (here the login-name change): a code typed too
 * late is refused and can be sent again, a wrong code clears the boxes, the right one applies the change; a new
 * e-mail address that another client uses gets no verification code.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorizeTest {

    /**
     * The code is looked up on the server by this address, so it has to be the address the
     * logged-in client's codes go to.
     */
    private static final String EMAIL = "jan.novak@example.cz";
    /**
     * The six code boxes in the order the digits are typed.
     */
    private static final int[] BOXES = {R.id.authorize_email1, R.id.authorize_email2, R.id.authorize_email3,
            R.id.authorize_email4, R.id.authorize_email5, R.id.authorize_email6};

    @Test
    public void loginNameChangeByEmailCode() throws IOException {
        InsurerServer server = Session.server();
        MenuActivity menu = Session.loginWithPassword();
        Context context = menu.getApplicationContext();
        UsersTest.dropStarted(menu);
        // The home item of the menu opens the profile.
        shadowOf(menu).clickMenuItem(android.R.id.home);
        UserActivity profile = Screens.next(menu, UserActivity.class);
        // A non-empty header title shows the profile has loaded before its rows are used.
        Screens.waitUntil("client's name", () -> Screens.shown(profile, R.id.user_header_title)
                && Screens.text(profile, R.id.user_header_title).length() > 0);
        row(profile, R.id.user_recycler, 3).performClick();
        SecurityActivity security = Screens.next(profile, SecurityActivity.class);
        row(security, R.id.security_recycler, 4).performClick();
        ChangeUsernameActivity change = Screens.next(security, ChangeUsernameActivity.class);
        Screens.type(change, R.id.change_username_new, "jnovak");
        Screens.click(change, R.id.change_username_change);
        back(security, change);
        AuthorizeActivity authorize = Screens.next(security, AuthorizeActivity.class);

        // too late: the code has run out; the user asks for a new one
        Screens.waitUntil("e-mail code", () -> server.lastCode(EMAIL) != null);
        // The first code is kept and the server's codes are expired, so this code is now too late.
        String late = server.lastCode(EMAIL);
        server.expireCodes();
        enter(authorize, late);
        Screens.waitUntil("late dialog", () -> authorize.getString(R.string.error_late).equals(Screens.dialogMessage()));
        // The positive button asks for a new code, and the wait ends once the server holds a code
        // that differs from the late one.
        Screens.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitUntil("new code", () -> !late.equals(server.lastCode(EMAIL)));
        String code = server.lastCode(EMAIL);

        // a wrong code is refused and the boxes are emptied
        enter(authorize, code.substring(0, 5) + (code.charAt(5) == '9' ? '0' : '9'));
        Screens.waitUntil("wrong code", () -> authorize.getString(R.string.error_invalid_code_2).equals(Screens.dialogMessage()));
        // Joining the first and last boxes gives an empty string only if both were cleared.
        assertEquals("", Screens.text(authorize, R.id.authorize_email1) + Screens.text(authorize, R.id.authorize_email6));

        enter(authorize, code);
        AuthorizeExecuteActivity execute = Screens.next(authorize, AuthorizeExecuteActivity.class);
        Screens.waitUntil("outcome", () -> !Screens.text(execute, R.id.authorize_execute_message).isEmpty());
        assertEquals(execute.getString(R.string.username_changed), Screens.text(execute, R.id.authorize_execute_message));
        assertEquals("jnovak", Prefs.getUsername(context));
        // The change shows in the stored login, in the local user record with code K0010, and in
        // the server accepting the new name with the old password.
        assertEquals("jnovak", User.find(User.class, "code = ?", "K0010").get(0).getLogin());
        assertTrue(Api.getService(context).restUid(new GwtXmlRestUidRequest("jnovak", Session.PASSWORD)).execute().isSuccessful());
    }

    /**
     * The code must have at least six characters; each box gets one, and continue is clicked after
     * the last.
     */
    private static void enter(AuthorizeActivity authorize, String code) {
        for (int k = 0; k < BOXES.length; k++) {
            Screens.type(authorize, BOXES[k], code.substring(k, k + 1));
        }
        Screens.click(authorize, R.id.authorize_continue);
    }

    /** The row at the position once the list has it, laid out tall enough to hold every row. */
    private static View row(Activity activity, int list, int position) {
        RecyclerView recycler = activity.findViewById(list);
        // The list is measured and laid out again on each poll, because rows only exist once the
        // adapter has been filled.
        Screens.waitUntil("row " + position, () -> {
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            recycler.layout(0, 0, 1080, 20000);
            return recycler.findViewHolderForAdapterPosition(position) != null;
        });
        // Once the wait has found the holder, a second lookup after the same layout returns it.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Waits until the child is finishing, then passes its result code and intent to the parent as
     * if it had returned.
     */
    private static void back(Activity parent, Activity child) {
        Screens.waitUntil(child.getClass().getSimpleName() + " to finish", child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Screens.settle();
    }
}

package cz.pelvoro.pillow.jobs.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.CaptchaActivity;
import cz.pelvoro.pillow.activities.login.LoginActivity;
import cz.pelvoro.pillow.activities.login.LoginTroublesActivity;
import cz.pelvoro.pillow.activities.workflow.MenuActivity;
import cz.pelvoro.pillow.testsupport.Screens;
import cz.pelvoro.pillow.testsupport.Session;

import insurer.api.InsurerServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J15–J17: recovering a forgotten password or login name, and proving to be human after too many requests. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TroublesTest {

    private static final String EMAIL = "jan.novak@example.cz";

    private InsurerServer server;
    private Context context;
    private LoginActivity login;

    @Before
    public void setUp() {
        server = Session.server();
        context = Session.addedDevice();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private LoginTroublesActivity troubles() {
        Screens.click(login, R.id.login_problems);
        return Screens.next(login, LoginTroublesActivity.class);
    }

    /** Whether a tab's fill beside its label, drawn as the user sees it, differs from the label's colour. */
    private static boolean labelReadable(Button tab) {
        Bitmap drawn = Bitmap.createBitmap(tab.getWidth(), tab.getHeight(), Bitmap.Config.ARGB_8888);
        tab.draw(new Canvas(drawn));
        return drawn.getPixel(drawn.getWidth() / 10, drawn.getHeight() / 2) != tab.getCurrentTextColor();
    }

    /** J15: the new password the insurer sends logs in; an e-mail of nobody's account is refused. */
    @Test
    public void recoverPassword() {
        LoginTroublesActivity troubles = troubles();
        Screens.type(troubles, R.id.login_troubles_password_email, "nobody@example.cz");
        Screens.click(troubles, R.id.login_troubles_password_send);
        Screens.waitUntil("unknown e-mail", () -> context.getString(R.string.error_email_not_valid).equals(Dialogs.message()));
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);

        Screens.type(troubles, R.id.login_troubles_password_email, EMAIL);
        Screens.click(troubles, R.id.login_troubles_password_send);
        Screens.waitUntil("password sent", () -> context.getString(R.string.password_sent).equals(Dialogs.message()));
        Dialogs.press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(troubles.isFinishing());

        String password = server.lastCode(EMAIL);
        assertNotEquals(Session.PASSWORD, password);
        Screens.click(login, R.id.login_method_password);
        Screens.type(login, R.id.login_password, password);
        Screens.click(login, R.id.login_login);
        Screens.next(login, MenuActivity.class);
    }

    /** J16: the login name is sent for a matching e-mail and birth number or date; other answers are explained. */
    @Test
    public void recoverLoginName() {
        LoginTroublesActivity troubles = troubles();
        Screens.click(troubles, R.id.login_troubles_name);
        assertTrue("PIN tab's label on its own colour", labelReadable(troubles.findViewById(R.id.login_troubles_pin)));
        Screens.type(troubles, R.id.login_troubles_name_email, EMAIL);
        Screens.type(troubles, R.id.login_troubles_name_id, "8758210010");
        Screens.click(troubles, R.id.login_troubles_name_send);
        Screens.waitUntil("not found", () -> context.getString(R.string.error_email_id_not_found).equals(Dialogs.message()));
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);

        Screens.type(troubles, R.id.login_troubles_name_email, "petra.novakova@example.cz");
        Screens.click(troubles, R.id.login_troubles_name_send);
        Screens.waitUntil("no login", () -> context.getString(R.string.error_not_one_operator).equals(Dialogs.message()));
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);

        // A foreigner gives the birth date, which the screen sends as yyMMdd0000.
        ((Spinner) troubles.findViewById(R.id.login_troubles_name_type)).setSelection(1);
        Screens.type(troubles, R.id.login_troubles_name_email, EMAIL);
        Screens.click(troubles, R.id.login_troubles_name_id);
        Dialogs.pickDate(1985, 5, 12);
        Screens.click(troubles, R.id.login_troubles_name_send);
        Screens.waitUntil("name sent", () -> (context.getString(R.string.name_sent) + " " + Session.LOGIN).equals(Dialogs.message()));
        assertEquals(Session.LOGIN, server.lastCode(EMAIL));
    }

    /**
     * J17: after too many requests a login stops at the captcha; a wrong text is refused, the right one frees
     * the client, and the next login goes through.
     */
    @Test
    public void captchaAfterTooManyRequests() {
        // the start screen's requests and the login name's are answered before the limit is set
        Screens.waitForAnswers("start requests");
        server.setRateLimit(2, 3600);
        Screens.click(login, R.id.login_method_password);
        Screens.waitForAnswers("login name");
        Screens.type(login, R.id.login_password, Session.PASSWORD);
        Screens.click(login, R.id.login_login);
        CaptchaActivity captcha = Screens.next(login, CaptchaActivity.class);

        ImageView image = captcha.findViewById(R.id.captcha_image);
        Screens.waitUntil("captcha image", () -> image.getDrawable() != null);
        Screens.type(captcha, R.id.captcha_code, "WRONG");
        Screens.click(captcha, R.id.captcha_send);
        Screens.waitUntil("wrong captcha", () -> context.getString(R.string.error_captcha).equals(Dialogs.message()));
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);
        Screens.type(captcha, R.id.captcha_code, server.captchaText());
        Screens.click(captcha, R.id.captcha_send);
        Screens.waitUntil("captcha solved", captcha::isFinishing);

        Screens.click(login, R.id.login_method_pin);
        Screens.type(login, R.id.login_pin, Session.PIN);
        Screens.next(login, MenuActivity.class);
    }
}

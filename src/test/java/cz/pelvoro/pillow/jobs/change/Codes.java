/*
 * Test helpers for signing through the authorization screen. enter reads each requested channel's
 * one-time code from the InsurerServer, types it one character per box and presses continue.
 * signChange goes from the change editor through the review and authorization screens to the done
 * screen. The authorization result must reach the review screen before the done screen is awaited.
 */
package cz.pelvoro.pillow.jobs.change;

import static org.junit.Assert.assertEquals;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.authorize.AuthorizeActivity;
import cz.pelvoro.pillow.activities.cancel.DoneActivity;
import cz.pelvoro.pillow.activities.change.PolicyChangeActivity;
import cz.pelvoro.pillow.activities.change.PolicyConfirmActivity;
import cz.pelvoro.pillow.testsupport.Screens;

import insurer.api.InsurerServer;

/** The one-time codes the stand-in sent to the seeded client, typed into the authorization screen. */
final class Codes {

    static final String EMAIL = "jan.novak@example.cz";
    static final String PHONE = "+420777123456";

    /**
     * Box k receives the code's k-th character, so the six ids must stay in the order the screen
     * shows them.
     */
    private static final int[] EMAIL_BOXES = {R.id.authorize_email1, R.id.authorize_email2, R.id.authorize_email3,
            R.id.authorize_email4, R.id.authorize_email5, R.id.authorize_email6};
    private static final int[] SMS_BOXES = {R.id.authorize_sms1, R.id.authorize_sms2, R.id.authorize_sms3,
            R.id.authorize_sms4, R.id.authorize_sms5, R.id.authorize_sms6};

    private Codes() {
    }

    /** Types the codes of every channel the screen asks for, and continues. */
    static void enter(InsurerServer server, AuthorizeActivity authorize) {
        // A channel is typed only when its section is shown, so no wait is made for a code the
        // server was never asked to send.
        if (Screens.shown(authorize, R.id.authorize_email)) {
            type(server, authorize, EMAIL, EMAIL_BOXES);
        }
        if (Screens.shown(authorize, R.id.authorize_sms)) {
            type(server, authorize, PHONE, SMS_BOXES);
        }
        Screens.click(authorize, R.id.authorize_continue);
    }

    /** Continues from the change editor to the review, signs the change with the codes and checks it is done. */
    static void signChange(InsurerServer server, PolicyChangeActivity editor) {
        Screens.click(editor, R.id.policy_change_continue);
        PolicyConfirmActivity confirm = Rows.next(editor, PolicyConfirmActivity.class);
        Screens.click(confirm, R.id.policy_confirm_finish);
        AuthorizeActivity authorize = Rows.next(confirm, AuthorizeActivity.class);
        enter(server, authorize);
        // Delivers the finished authorization's result to the review screen, as the system would.
        // The done screen is looked for only after that.
        Rows.back(confirm, authorize);
        DoneActivity done = Rows.next(confirm, DoneActivity.class);
        assertEquals(confirm.getString(R.string.policy_changed), Screens.text(done, R.id.done_message));
    }

    private static void type(InsurerServer server, AuthorizeActivity authorize, String to, int[] boxes) {
        // The code can reach the server after the screen is up, so lastCode is polled until it is
        // non-null.
        Screens.waitUntil("code for " + to, () -> server.lastCode(to) != null);
        String code = server.lastCode(to);
        // A code shorter than six characters makes substring throw, and characters past the sixth
        // are never typed.
        for (int k = 0; k < boxes.length; k++) {
            Screens.type(authorize, boxes[k], code.substring(k, k + 1));
        }
    }
}

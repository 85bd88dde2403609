package cz.pelvoro.pillow.jobs.login;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/**
 * The dialog shown last, whether the screen built it with the framework's or with AppCompat's
 * AlertDialog, read and answered as a user does.
 */
final class Dialogs {

    private Dialogs() {
    }

    /** The dialog shown last if it still shows, or null. */
    static Dialog showing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The message of the dialog that shows, or null. */
    static String message() {
        Dialog dialog = showing();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the dialog that shows. */
    static void press(int which) {
        Dialog dialog = showing();
        assertNotNull("no dialog shows", dialog);
        Button button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the date in the date picker dialog that shows and confirms it (month 1–12). */
    static void pickDate(int year, int month, int day) {
        ((DatePickerDialog) showing()).updateDate(year, month - 1, day);
        press(DialogInterface.BUTTON_POSITIVE);
    }
}

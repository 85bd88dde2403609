/*
 * Binds CheckEmailActivity's code fields, agree switch, label, code row and progress overlay to
 * views found by id in a given view tree, and routes continue-button clicks to the activity's cont
 * method. The constructor fills the activity's fields; unbind nulls them and detaches the
 * listener. unbind can succeed once per binding, and a second call throws.
 */
package cz.pelvoro.pillow.activities.login;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class CheckEmailActivity_ViewBinding implements Unbinder {
    private CheckEmailActivity target;

    /**
     * Kept so unbind can remove the click listener it installed.
     */
    private View continueButton;

    /**
     * Uses the window's decor view as the root, so it should run after the activity's layout is
     * set or the required lookups fail.
     */
    public CheckEmailActivity_ViewBinding(CheckEmailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public CheckEmailActivity_ViewBinding(final CheckEmailActivity target, View source) {
        this.target = target;

        target.editCode1 = Utils.findRequiredViewAsType(source, R.id.check_email_code1, "field 'editCode1'", EditText.class);
        target.editCode2 = Utils.findRequiredViewAsType(source, R.id.check_email_code2, "field 'editCode2'", EditText.class);
        target.editCode3 = Utils.findRequiredViewAsType(source, R.id.check_email_code3, "field 'editCode3'", EditText.class);
        target.editCode4 = Utils.findRequiredViewAsType(source, R.id.check_email_code4, "field 'editCode4'", EditText.class);
        target.editCode5 = Utils.findRequiredViewAsType(source, R.id.check_email_code5, "field 'editCode5'", EditText.class);
        target.editCode6 = Utils.findRequiredViewAsType(source, R.id.check_email_code6, "field 'editCode6'", EditText.class);
        target.switchAgree = Utils.findRequiredViewAsType(source, R.id.check_email_agree, "field 'switchAgree'", SwitchCompat.class);
        target.textLabel = Utils.findRequiredViewAsType(source, R.id.check_email_label, "field 'textLabel'", TextView.class);
        target.layoutCode = Utils.findRequiredViewAsType(source, R.id.check_email_code, "field 'layoutCode'", LinearLayout.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
        // Only the plain View is needed here; the description string names the bound method in the
        // error raised when the id is absent.
        continueButton = Utils.findRequiredView(source, R.id.check_email_continue, "method 'cont'");
        // The debouncing listener drops repeat taps that arrive before it re-enables, so quick
        // double taps call cont once.
        continueButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.cont();
            }
        });
    }

    @Override
    public void unbind() {
        CheckEmailActivity target = this.target;
        // Because target is cleared first, a repeated unbind fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.editCode1 = null;
        target.editCode2 = null;
        target.editCode3 = null;
        target.editCode4 = null;
        target.editCode5 = null;
        target.editCode6 = null;
        target.switchAgree = null;
        target.textLabel = null;
        target.layoutCode = null;
        target.progress = null;

        // Detaching the listener drops the anonymous class's reference to the activity.
        continueButton.setOnClickListener(null);
        continueButton = null;
    }
}

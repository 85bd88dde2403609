/*
 * Connects AuthorizeActivity's fields to its layout: a values block, six email inputs and six SMS
 * inputs, each group with its container and label, a progress overlay, and the continue button.
 * Every lookup by ID throws when the view is missing or has another type, so the layout must hold
 * all of them. The continue button gets a debounced listener that calls authorizeContinue. unbind
 * nulls every field and removes that listener, and a second call throws.
 */
package cz.pelvoro.pillow.activities.authorize;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class AuthorizeActivity_ViewBinding implements Unbinder {
    private AuthorizeActivity target;

    private View viewAuthorizeContinue;

    public AuthorizeActivity_ViewBinding(AuthorizeActivity target) {
        // Searches the activity window's decor view, so this must run after the content view is
        // set.
        this(target, target.getWindow().getDecorView());
    }

    public AuthorizeActivity_ViewBinding(final AuthorizeActivity target, View source) {
        this.target = target;

        // Only the continue button needs a local view, because it gets a listener instead of being
        // stored in the activity.
        View view;
        target.layoutValues = Utils.findRequiredViewAsType(source, R.id.authorize_values_layout, "field 'layoutValues'", LinearLayout.class);
        target.textValues = Utils.findRequiredViewAsType(source, R.id.authorize_values_text, "field 'textValues'", TextView.class);
        target.editEmail1 = Utils.findRequiredViewAsType(source, R.id.authorize_email1, "field 'editEmail1'", EditText.class);
        target.editEmail2 = Utils.findRequiredViewAsType(source, R.id.authorize_email2, "field 'editEmail2'", EditText.class);
        target.editEmail3 = Utils.findRequiredViewAsType(source, R.id.authorize_email3, "field 'editEmail3'", EditText.class);
        target.editEmail4 = Utils.findRequiredViewAsType(source, R.id.authorize_email4, "field 'editEmail4'", EditText.class);
        target.editEmail5 = Utils.findRequiredViewAsType(source, R.id.authorize_email5, "field 'editEmail5'", EditText.class);
        target.editEmail6 = Utils.findRequiredViewAsType(source, R.id.authorize_email6, "field 'editEmail6'", EditText.class);
        target.layoutEmail = Utils.findRequiredViewAsType(source, R.id.authorize_email, "field 'layoutEmail'", LinearLayout.class);
        target.textEmail = Utils.findRequiredViewAsType(source, R.id.authorize_email_label, "field 'textEmail'", TextView.class);
        target.editSms1 = Utils.findRequiredViewAsType(source, R.id.authorize_sms1, "field 'editSms1'", EditText.class);
        target.editSms2 = Utils.findRequiredViewAsType(source, R.id.authorize_sms2, "field 'editSms2'", EditText.class);
        target.editSms3 = Utils.findRequiredViewAsType(source, R.id.authorize_sms3, "field 'editSms3'", EditText.class);
        target.editSms4 = Utils.findRequiredViewAsType(source, R.id.authorize_sms4, "field 'editSms4'", EditText.class);
        target.editSms5 = Utils.findRequiredViewAsType(source, R.id.authorize_sms5, "field 'editSms5'", EditText.class);
        target.editSms6 = Utils.findRequiredViewAsType(source, R.id.authorize_sms6, "field 'editSms6'", EditText.class);
        target.layoutSms = Utils.findRequiredViewAsType(source, R.id.authorize_sms, "field 'layoutSms'", LinearLayout.class);
        target.textSms = Utils.findRequiredViewAsType(source, R.id.authorize_sms_label, "field 'textSms'", TextView.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
        // The description names the method, so a missing ID produces an error message that points
        // at authorizeContinue.
        view = Utils.findRequiredView(source, R.id.authorize_continue, "method 'authorizeContinue'");
        // Kept so unbind can detach the listener later.
        viewAuthorizeContinue = view;
        // ButterKnife's DebouncingOnClickListener ignores further clicks until the current one has
        // been handled, so a double tap calls authorizeContinue once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.authorizeContinue();
            }
        });
    }

    @Override
    public void unbind() {
        AuthorizeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first makes a repeated unbind fail at the check above before it
        // touches any view.
        this.target = null;

        target.layoutValues = null;
        target.textValues = null;
        target.editEmail1 = null;
        target.editEmail2 = null;
        target.editEmail3 = null;
        target.editEmail4 = null;
        target.editEmail5 = null;
        target.editEmail6 = null;
        target.layoutEmail = null;
        target.textEmail = null;
        target.editSms1 = null;
        target.editSms2 = null;
        target.editSms3 = null;
        target.editSms4 = null;
        target.editSms5 = null;
        target.editSms6 = null;
        target.layoutSms = null;
        target.textSms = null;
        target.progress = null;

        // Removing the listener drops the button's reference, through the anonymous listener, to
        // the activity.
        viewAuthorizeContinue.setOnClickListener(null);
        viewAuthorizeContinue = null;
    }
}

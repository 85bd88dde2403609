/*
 * Connects CaptchaActivity's view fields and click handlers to its inflated layout: the
 * constructor finds the image and input views by id and assigns them into the activity, then
 * attaches click listeners that call again, send and cancel. The three clicked views are kept so
 * unbind can detach their listeners; unbind clears everything and may run only once.
 */
package cz.pelvoro.pillow.activities.login;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class CaptchaActivity_ViewBinding implements Unbinder {
    private CaptchaActivity target;

    private View view7f090122;
    private View view7f090126;
    private View view7f090123;

    public CaptchaActivity_ViewBinding(CaptchaActivity target) {
        // Uses the window's decor view as the root, so the layout must already be set, as onCreate
        // does before binding.
        this(target, target.getWindow().getDecorView());
    }

    public CaptchaActivity_ViewBinding(final CaptchaActivity target, View source) {
        this.target = target;

        View view;
        // Fails if the view is missing or of another type; the quoted string names the field in
        // that error.
        target.imageCaptcha = Utils.findRequiredViewAsType(source, R.id.captcha_image, "field 'imageCaptcha'", ImageView.class);
        target.editCaptcha = Utils.findRequiredViewAsType(source, R.id.captcha_code, "field 'editCaptcha'", EditText.class);
        view = Utils.findRequiredView(source, R.id.captcha_again, "method 'again'");
        view7f090122 = view;
        // The debouncing listener keeps a rapid repeat tap from firing the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.again();
            }
        });
        view = Utils.findRequiredView(source, R.id.captcha_send, "method 'send'");
        view7f090126 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.send();
            }
        });
        view = Utils.findRequiredView(source, R.id.captcha_cancel, "method 'cancel'");
        view7f090123 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancel();
            }
        });
    }

    @Override
    public void unbind() {
        CaptchaActivity target = this.target;
        // Target is nulled below, so a second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageCaptcha = null;
        target.editCaptcha = null;

        view7f090122.setOnClickListener(null);
        view7f090122 = null;
        view7f090126.setOnClickListener(null);
        view7f090126 = null;
        view7f090123.setOnClickListener(null);
        view7f090123 = null;
    }
}

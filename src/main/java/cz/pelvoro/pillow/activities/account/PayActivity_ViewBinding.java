/*
 * Binds PayActivity's views and click handler by id and clears them again. The constructor looks
 * up each required view under the given root, stores it in the activity's fields and routes clicks
 * on the back button to ok(); unbind nulls those fields and removes the listener, and may be
 * called only once.
 */
package cz.pelvoro.pillow.activities.account;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class PayActivity_ViewBinding implements Unbinder {
    private PayActivity target;

    private View view7f090423;

    public PayActivity_ViewBinding(PayActivity target) {
        // Uses the window's decor view as the root, so every id is searched across the whole
        // activity layout.
        this(target, target.getWindow().getDecorView());
    }

    public PayActivity_ViewBinding(final PayActivity target, View source) {
        this.target = target;

        View view;
        target.image = Utils.findRequiredViewAsType(source, R.id.paid_image, "field 'image'", ImageView.class);
        // The back button is looked up once and used both for the field and for the click
        // listener, so the view must be a Button.
        view = Utils.findRequiredView(source, R.id.paid_back, "field 'buttonBack' and method 'ok'");
        target.buttonBack = Utils.castView(view, R.id.paid_back, "field 'buttonBack'", Button.class);
        // Kept only so unbind can remove the listener from this view.
        view7f090423 = view;
        // The debouncing listener drops rapid repeated taps, so ok() is not started twice by one
        // quick double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.ok();
            }
        });
        target.textTitle = Utils.findRequiredViewAsType(source, R.id.paid_title, "field 'textTitle'", TextView.class);
        target.textMessage = Utils.findRequiredViewAsType(source, R.id.paid_message, "field 'textMessage'", TextView.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        PayActivity target = this.target;
        // A null target means the bindings were already cleared, so a second unbind fails instead
        // of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.image = null;
        target.buttonBack = null;
        target.textTitle = null;
        target.textMessage = null;
        target.progress = null;

        this.view7f090423.setOnClickListener(null);
        this.view7f090423 = null;
    }
}

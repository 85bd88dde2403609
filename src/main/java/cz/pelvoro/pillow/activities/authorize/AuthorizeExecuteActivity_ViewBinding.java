/*
 * Wires the views of AuthorizeExecuteActivity into its fields and the back view's click into
 * back(), and clears both again in unbind. The one-argument constructor looks views up from the
 * activity window's decor view, so it must run after setContentView has inflated the layout. The
 * findRequired lookups fail if an id is missing or the view has another type.
 */
package cz.pelvoro.pillow.activities.authorize;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class AuthorizeExecuteActivity_ViewBinding implements Unbinder {

    private AuthorizeExecuteActivity target;

    /**
     * Kept only so that unbind can remove the click listener set on it.
     */
    private View view2131296423;

    @UiThread
    public AuthorizeExecuteActivity_ViewBinding(AuthorizeExecuteActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AuthorizeExecuteActivity_ViewBinding(final AuthorizeExecuteActivity target, View source) {
        this.target = target;

        View view;
        target.image = Utils.findRequiredViewAsType(source, R.id.authorize_execute_image, "field 'image'", ImageView.class);
        target.textMessage = Utils.findRequiredViewAsType(source, R.id.authorize_execute_message, "field 'textMessage'", TextView.class);
        target.textTitle = Utils.findRequiredViewAsType(source, R.id.authorize_execute_title, "field 'textTitle'", TextView.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.authorize_execute_back, "method 'back'");
        view2131296423 = view;
        // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so a
        // fast double tap does not call back() twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.back();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AuthorizeExecuteActivity target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.image = null;
        target.textMessage = null;
        target.textTitle = null;
        target.progress = null;

        view2131296423.setOnClickListener(null);
        view2131296423 = null;
    }
}

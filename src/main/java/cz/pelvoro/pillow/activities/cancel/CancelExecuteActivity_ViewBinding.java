/*
 * Connects CancelExecuteActivity's progress, image and two text views to its layout, and wires the
 * back button to back through a debouncing listener. The one-argument constructor binds against
 * the window's decor view, and each lookup fails when its view is missing. unbind may run once: it
 * throws on a second call, and it nulls the fields and removes the stored button's listener.
 */
package cz.pelvoro.pillow.activities.cancel;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class CancelExecuteActivity_ViewBinding implements Unbinder {
    private CancelExecuteActivity target;

    /**
     * Kept so that unbind can remove the back button's listener.
     */
    private View view7f0901ea;

    public CancelExecuteActivity_ViewBinding(CancelExecuteActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public CancelExecuteActivity_ViewBinding(final CancelExecuteActivity target, View source) {
        this.target = target;

        View view;
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
        target.image = Utils.findRequiredViewAsType(source, R.id.done_image, "field 'image'", ImageView.class);
        target.textTitle = Utils.findRequiredViewAsType(source, R.id.done_title, "field 'textTitle'", TextView.class);
        target.textMessage = Utils.findRequiredViewAsType(source, R.id.done_message, "field 'textMessage'", TextView.class);
        view = Utils.findRequiredView(source, R.id.done_back, "method 'back'");
        view7f0901ea = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        CancelExecuteActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progress = null;
        target.image = null;
        target.textTitle = null;
        target.textMessage = null;

        view7f0901ea.setOnClickListener(null);
        view7f0901ea = null;
    }
}

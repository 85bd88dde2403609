/*
 * Connects a PolicyDetailFragment to its inflated layout. The constructor finds the payments
 * recycler, the progress overlay and the photo bottom sheet by id and stores them in the
 * fragment's fields. It then adds click listeners to four photo sheet buttons, and each listener
 * calls one fragment method. unbind undoes all of this once, clearing the fragment's fields and
 * removing every listener.
 */
package cz.pelvoro.pillow.fragments.policy;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class PolicyDetailFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound. unbind sets this to null, and that null is how a second unbind
     * call is detected.
     */
    private PolicyDetailFragment target;

    /**
     * These views are kept only so unbind can remove the click listeners attached to them.
     */
    private View view190d;
    private View view187f;
    private View view1781;
    private View view1757;

    public PolicyDetailFragment_ViewBinding(final PolicyDetailFragment target, View source) {
        this.target = target;

        target.recycler = Utils.findRequiredViewAsType(source, R.id.policy_payments_recycler, "field 'recycler'", RecyclerView.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
        target.layoutSheetPhoto = Utils.findRequiredViewAsType(source, R.id.photo_bottom_sheet, "field 'layoutSheetPhoto'", LinearLayout.class);
        // findRequiredView throws when the id is missing from the layout, so every listed id must
        // exist in the fragment's layout.
        view190d = Utils.findRequiredView(source, R.id.photo_bottom_close, "method 'close'");
        // DebouncingOnClickListener ignores a click that comes before the previous one has been
        // handled, so a quick double tap calls close only once.
        view190d.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });
        view187f = Utils.findRequiredView(source, R.id.photo_bottom_take, "method 'photoTake'");
        view187f.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.photoTake();
            }
        });
        view1781 = Utils.findRequiredView(source, R.id.photo_bottom_choose, "method 'photoChoose'");
        view1781.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.photoChoose();
            }
        });
        view1757 = Utils.findRequiredView(source, R.id.photo_bottom_default, "method 'photoDefault'");
        view1757.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.photoDefault();
            }
        });
    }

    @Override
    public void unbind() {
        // The field is copied into a local first, so this.target can be cleared before the
        // fragment's fields are reset.
        PolicyDetailFragment target = this.target;
        // Calling unbind a second time is an error, not a no-op.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.recycler = null;
        target.progress = null;
        target.layoutSheetPhoto = null;

        // Each listener is removed before its view reference is dropped, so the views no longer
        // hold anonymous listeners that capture the fragment.
        view190d.setOnClickListener(null);
        view190d = null;
        view187f.setOnClickListener(null);
        view187f = null;
        view1781.setOnClickListener(null);
        view1781 = null;
        view1757.setOnClickListener(null);
        view1757 = null;
    }
}

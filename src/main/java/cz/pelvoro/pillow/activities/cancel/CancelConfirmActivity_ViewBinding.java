/*
 * Connects CancelConfirmActivity's view fields and click handlers to its layout and later detaches
 * them. The one-argument constructor binds against the activity window's decor view. The
 * two-argument constructor looks up each view by id and fails when a required view is missing. The
 * continue and close buttons call cont and close through debouncing listeners, and the button
 * views are kept so unbind can remove those listeners.
 */
package cz.pelvoro.pillow.activities.cancel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.documents.DocumentsView;

public class CancelConfirmActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the bindings as already released.
     */
    private CancelConfirmActivity target;

    /**
     * These views are held only so that unbind can detach their click listeners.
     */
    private View view7f090114;
    private View view7f090113;

    public CancelConfirmActivity_ViewBinding(CancelConfirmActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public CancelConfirmActivity_ViewBinding(final CancelConfirmActivity target, View source) {
        this.target = target;

        View view;
        target.textWhatValue = Utils.findRequiredViewAsType(source, R.id.cancel_confirm_what_value, "field 'textWhatValue'", TextView.class);
        target.textDate = Utils.findRequiredViewAsType(source, R.id.cancel_confirm_date, "field 'textDate'", TextView.class);
        target.textPolicy = Utils.findRequiredViewAsType(source, R.id.cancel_confirm_policy, "field 'textPolicy'", TextView.class);
        target.documentsView = Utils.findRequiredViewAsType(source, R.id.cancel_confirm_documents, "field 'documentsView'", DocumentsView.class);
        target.layoutDocuments = Utils.findRequiredViewAsType(source, R.id.cancel_confirm_documents_layout, "field 'layoutDocuments'", LinearLayout.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.cancel_confirm_continue, "method 'cont'");
        view7f090114 = view;
        // Debounced so that a burst of taps triggers a single cont call; each cont call would
        // otherwise start its own authorization-way request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cont();
            }
        });
        view = Utils.findRequiredView(source, R.id.cancel_confirm_close, "method 'close'");
        view7f090113 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });
    }

    @Override
    public void unbind() {
        CancelConfirmActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textWhatValue = null;
        target.textDate = null;
        target.textPolicy = null;
        target.documentsView = null;
        target.layoutDocuments = null;
        target.progress = null;

        view7f090114.setOnClickListener(null);
        view7f090114 = null;
        view7f090113.setOnClickListener(null);
        view7f090113 = null;
    }
}

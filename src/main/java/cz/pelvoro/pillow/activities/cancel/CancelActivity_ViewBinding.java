/*
 * Connects CancelActivity to its views. The three photo sheet buttons have no field in the
 * activity, so this class keeps them itself. The constructor attaches debounced listeners that
 * call photoClose, photoTake and photoChoose, and unbind later detaches them through these stored
 * references.
 */
package cz.pelvoro.pillow.activities.cancel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

/**
 * Binds the form list, the photo sheet and the progress overlay of CancelActivity, and the three
 * photo sheet buttons to their methods. unbind nulls them and throws if it is called twice.
 */
public class CancelActivity_ViewBinding implements Unbinder {

    private CancelActivity target;

    /**
     * Only references to the sheet buttons, held so unbind can remove their listeners.
     */
    private View closeView;
    private View takeView;
    private View chooseView;

    /**
     * Marked for the UI thread, since it reads the window and touches views.
     */
    @UiThread
    public CancelActivity_ViewBinding(CancelActivity target) {
	// Uses the decor view as the root, so the layout must be set before binding.
	this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CancelActivity_ViewBinding(final CancelActivity target, View source) {
	this.target = target;

	View view;
	target.recycler = Utils.findRequiredViewAsType(source, R.id.cancel_recycler, "field 'recycler'", RecyclerView.class);
	target.layoutSheetPhoto = Utils.findRequiredViewAsType(source, R.id.cancel_photo_sheet, "field 'layoutSheetPhoto'", LinearLayout.class);
	target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
	// The message names only the method, as no field receives this view; it becomes the failure
	// text if the id is missing from the layout.
	view = Utils.findRequiredView(source, R.id.cancel_photo_close, "method 'photoClose'");
	closeView = view;
	view.setOnClickListener(new DebouncingOnClickListener() {
	    @Override
	    public void doClick(View p0) {
		target.photoClose();
	    }
	});
	view = Utils.findRequiredView(source, R.id.cancel_photo_take, "method 'photoTake'");
	takeView = view;
	view.setOnClickListener(new DebouncingOnClickListener() {
	    @Override
	    public void doClick(View p0) {
		target.photoTake();
	    }
	});
	view = Utils.findRequiredView(source, R.id.cancel_photo_choose, "method 'photoChoose'");
	chooseView = view;
	view.setOnClickListener(new DebouncingOnClickListener() {
	    @Override
	    public void doClick(View p0) {
		target.photoChoose();
	    }
	});
    }

    /**
     * A subclass that overrides unbind must call this one, or the fields and listeners stay set.
     */
    @Override
    @CallSuper
    public void unbind() {
	CancelActivity target = this.target;
	if (target == null) throw new IllegalStateException("Bindings already cleared.");
	this.target = null;

	target.recycler = null;
	target.layoutSheetPhoto = null;
	target.progress = null;

	// Detaching releases the anonymous listeners, each of which captures the activity.
	closeView.setOnClickListener(null);
	closeView = null;
	takeView.setOnClickListener(null);
	takeView = null;
	chooseView.setOnClickListener(null);
	chooseView = null;
    }
}

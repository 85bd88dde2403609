/*
 * Connects SkiFragment's view fields and wheel button handlers to views in a given layout, and
 * releases them again. The constructor looks up four views by id, each required and type-checked,
 * and attaches click listeners to wheel_cancel and wheel_complete that call the fragment's
 * handlers. unbind clears the fragment's fields and both listeners, and it may run only once.
 */
package cz.pelvoro.pillow.fragments.policy;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class SkiFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound; unbind sets it to null, which marks the bindings as cleared.
     */
    private SkiFragment target;

    /**
     * Views holding the cancel and complete listeners, kept so unbind can detach them.
     */
    private View view2131297692;
    private View view2131297693;

    @UiThread
    public SkiFragment_ViewBinding(final SkiFragment target, View source) {
        this.target = target;

        // Each lookup fails if source lacks the id or the view has another type, so the layout
        // must contain all four views.
        target.recycler = Utils.findRequiredViewAsType(source, R.id.ski_recycler, "field 'recycler'", RecyclerView.class);
        target.layoutSheetLanguage = Utils.findRequiredViewAsType(source, R.id.wheel_bottom_sheet, "field 'layoutSheetLanguage'", LinearLayout.class);
        target.wheelLanguage = Utils.findRequiredViewAsType(source, R.id.wheel_wheel, "field 'wheelLanguage'", NumberPicker.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
        view2131297692 = Utils.findRequiredView(source, R.id.wheel_cancel, "method 'onWheelCancelClick'");
        // The click reaches the fragment through ButterKnife's debouncing listener.
        view2131297692.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onWheelCancelClick();
            }
        });
        view2131297693 = Utils.findRequiredView(source, R.id.wheel_complete, "method 'onWheelCompleteClick'");
        view2131297693.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onWheelCompleteClick();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        SkiFragment target = this.target;
        // A second call throws IllegalStateException because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recycler = null;
        target.layoutSheetLanguage = null;
        target.wheelLanguage = null;
        target.progress = null;

        // Removing the listeners stops these views from keeping a reference to the fragment
        // captured by the listeners.
        view2131297692.setOnClickListener(null);
        view2131297692 = null;
        view2131297693.setOnClickListener(null);
        view2131297693 = null;
    }
}

/*
 * Connects ChangeAddressActivity's annotated fields to the views in its layout and sends clicks on
 * the change button to change(); unbind reverses both. Every lookup is a required one, so a layout
 * that lacks any of these ids fails at bind time rather than leaving a null field. The
 * one-argument form searches the window's decor view, which holds the content only after
 * setContentView.
 */
package cz.pelvoro.pillow.activities.user;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.address.AddressView;

public class ChangeAddressActivity_ViewBinding implements Unbinder {
    private ChangeAddressActivity target;

    private View viewChange;

    public ChangeAddressActivity_ViewBinding(ChangeAddressActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ChangeAddressActivity_ViewBinding(final ChangeAddressActivity target, View source) {
        this.target = target;

        View view;
        target.addressNew = Utils.findRequiredViewAsType(source, R.id.change_address_new, "field 'addressNew'", AddressView.class);
        target.textAddressOld = Utils.findRequiredViewAsType(source, R.id.change_address_old, "field 'textAddressOld'", TextView.class);
        target.textAddressOldTitle = Utils.findRequiredViewAsType(source, R.id.change_address_old_title, "field 'textAddressOldTitle'", TextView.class);
        target.checkSame = Utils.findRequiredViewAsType(source, R.id.change_address_same, "field 'checkSame'", SwitchCompat.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.change_address_progress, "field 'progress'", RelativeLayout.class);
        // The button is kept only in viewChange so that unbind can detach its listener. It is not
        // stored on the activity.
        view = Utils.findRequiredView(source, R.id.change_address_change, "method 'change'");
        viewChange = view;
        // The debouncing listener collapses rapid repeated taps, so one burst does not enter
        // change() twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.change();
            }
        });
    }

    @Override
    public void unbind() {
        ChangeAddressActivity target = this.target;
        // Guards against a second unbind: the first call nulls target, so a repeat throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.addressNew = null;
        target.textAddressOld = null;
        target.textAddressOldTitle = null;
        target.checkSame = null;
        target.progress = null;

        // Clearing the listener releases the inner class's captured reference to the activity.
        viewChange.setOnClickListener(null);
        viewChange = null;
    }
}

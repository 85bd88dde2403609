/*
 * Connects PaymentsFragment's recycler field to the payments_recycler view when ButterKnife binds
 * the fragment, and clears it on unbind.
 */
package cz.pelvoro.pillow.fragments.account;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class PaymentsFragment_ViewBinding implements Unbinder {

    private PaymentsFragment target;

    public PaymentsFragment_ViewBinding(PaymentsFragment target, View source) {
        this.target = target;

        // Throws if the layout lacks this id or the view is not a RecyclerView.
        target.recycler = Utils.findRequiredViewAsType(source, R.id.payments_recycler, "field 'recycler'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        PaymentsFragment target = this.target;
        // Unbinding twice throws, because target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recycler = null;
    }
}

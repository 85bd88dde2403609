/*
 * Connects PaymentFragment's recycler field to the payment_recycler view when ButterKnife binds
 * the fragment, and clears it on unbind.
 */
package cz.pelvoro.pillow.fragments.account;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class PaymentFragment_ViewBinding implements Unbinder {

    private PaymentFragment target;

    public PaymentFragment_ViewBinding(PaymentFragment target, View source) {
        this.target = target;

        // Throws if the layout has no view with this id or the view is not a RecyclerView.
        target.recycler = Utils.findRequiredViewAsType(source, R.id.payment_recycler, "field 'recycler'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        PaymentFragment target = this.target;
        // A second unbind throws, because target is nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recycler = null;
    }
}

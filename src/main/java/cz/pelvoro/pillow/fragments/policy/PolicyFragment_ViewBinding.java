/*
 * Connects a PolicyFragment to its layout. It fills the fragment's recycler, progress overlay and
 * two bottom sheets: one for the photo and one for paying a debt, which includes an inner wallet
 * section. It also attaches debounced click listeners to seven buttons. Four photo buttons call
 * newClose, photoTake, photoChoose and photoDefault. Three debt buttons call debtQr, debtWallet
 * and debtClose. unbind must run at most once; it clears the fragment's five fields and removes
 * all seven listeners.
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

public class PolicyFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound, or null after unbind. That null is what makes a repeated unbind
     * throw.
     */
    private PolicyFragment target;

    /**
     * References kept only so unbind can detach the listeners. Each one matches one button id
     * below.
     */
    private View view179c;
    private View view16a6;
    private View view169d;
    private View view18b3;
    private View view1920;
    private View view18db;
    private View view18d9;

    public PolicyFragment_ViewBinding(final PolicyFragment target, View source) {
        this.target = target;

        // Each findRequiredViewAsType call both finds the view and casts it, so a missing id or a
        // view of the wrong class fails here, naming the field.
        target.recycler = Utils.findRequiredViewAsType(source, R.id.policy_recycler, "field 'recycler'", RecyclerView.class);
        target.layoutSheetPhoto = Utils.findRequiredViewAsType(source, R.id.photo_bottom_sheet, "field 'layoutSheetPhoto'", LinearLayout.class);
        // Two separate sheets share the fragment: layoutSheetPhoto for the photo actions and
        // layoutSheetPay for the debt actions.
        target.layoutSheetPay = Utils.findRequiredViewAsType(source, R.id.debt_bottom_sheet, "field 'layoutSheetPay'", LinearLayout.class);
        target.layoutDebtWallet = Utils.findRequiredViewAsType(source, R.id.debt_wallet_layout, "field 'layoutDebtWallet'", LinearLayout.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
        // The photo close button calls newClose, not a method named close, so changing this
        // handler means changing newClose on the fragment.
        view179c = Utils.findRequiredView(source, R.id.photo_bottom_close, "method 'newClose'");
        // Debouncing drops a second click that arrives before the first has been dispatched, so
        // one tap never runs a handler twice.
        view179c.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.newClose();
            }
        });
        view16a6 = Utils.findRequiredView(source, R.id.photo_bottom_take, "method 'photoTake'");
        view16a6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.photoTake();
            }
        });
        view169d = Utils.findRequiredView(source, R.id.photo_bottom_choose, "method 'photoChoose'");
        view169d.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.photoChoose();
            }
        });
        view18b3 = Utils.findRequiredView(source, R.id.photo_bottom_default, "method 'photoDefault'");
        view18b3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.photoDefault();
            }
        });
        // The debt sheet buttons start here. Like the photo buttons, each one calls a single
        // fragment method with no arguments.
        view1920 = Utils.findRequiredView(source, R.id.debt_qr, "method 'debtQr'");
        view1920.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.debtQr();
            }
        });
        view18db = Utils.findRequiredView(source, R.id.debt_wallet, "method 'debtWallet'");
        view18db.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.debtWallet();
            }
        });
        view18d9 = Utils.findRequiredView(source, R.id.debt_close, "method 'debtClose'");
        view18d9.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.debtClose();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied into a local so this.target can be cleared first, while the
        // fragment's fields can still be reached.
        PolicyFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing target here is what makes a later unbind throw instead of reaching views that
        // are already gone.
        this.target = null;

        target.recycler = null;
        target.layoutSheetPhoto = null;
        target.layoutSheetPay = null;
        target.layoutDebtWallet = null;
        target.progress = null;

        // Listeners are set to null before the view fields are dropped. Otherwise the views would
        // keep holding listeners that capture the fragment.
        view179c.setOnClickListener(null);
        view179c = null;
        view16a6.setOnClickListener(null);
        view16a6 = null;
        view169d.setOnClickListener(null);
        view169d = null;
        view18b3.setOnClickListener(null);
        view18b3 = null;
        view1920.setOnClickListener(null);
        view1920 = null;
        view18db.setOnClickListener(null);
        view18db = null;
        view18d9.setOnClickListener(null);
        view18d9 = null;
    }
}

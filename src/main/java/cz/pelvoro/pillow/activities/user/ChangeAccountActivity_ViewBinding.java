/*
 * Binds ChangeAccountActivity's annotated fields to the views in its layout and sends taps on the
 * change button to change(); unbind reverses both. The one-argument constructor searches the
 * window's decor view, so the layout must already be set. Otherwise the required-view lookups fail
 * at bind time instead of leaving null fields.
 */
package cz.pelvoro.pillow.activities.user;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.bankAccount.BankAccountView;

public class ChangeAccountActivity_ViewBinding implements Unbinder {
    private ChangeAccountActivity target;

    private View viewChange;

    public ChangeAccountActivity_ViewBinding(ChangeAccountActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ChangeAccountActivity_ViewBinding(final ChangeAccountActivity target, View source) {
        this.target = target;

        View view;
        target.textCurrent = Utils.findRequiredViewAsType(source, R.id.change_account_current, "field 'textCurrent'", TextView.class);
        target.bankAccountView = Utils.findRequiredViewAsType(source, R.id.change_account_account, "field 'bankAccountView'", BankAccountView.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
        // The button is kept only in viewChange so that unbind can detach its listener. It is not
        // stored on the activity.
        view = Utils.findRequiredView(source, R.id.change_account_change, "method 'change'");
        viewChange = view;
        // The debouncing listener collapses rapid repeated taps, so one burst does not start
        // authorization twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.change();
            }
        });
    }

    @Override
    public void unbind() {
        ChangeAccountActivity target = this.target;
        // unbind may run only once: the first call clears target, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textCurrent = null;
        target.bankAccountView = null;
        target.progress = null;

        // Clearing the listener drops the anonymous class's captured reference to the activity.
        viewChange.setOnClickListener(null);
        viewChange = null;
    }
}

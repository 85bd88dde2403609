/*
 * Binds ChangeCompanyActivity's name field, error text and underline. It routes the name field's
 * focus changes and text edits, and the change button's clicks, to the activity's handlers. The
 * name field is looked up once and reused for the field, the focus listener and a TextWatcher.
 * Both the view and the watcher are kept so that unbind can detach exactly what was attached.
 * unbind clears the fields and listeners and throws if it is called a second time.
 */
package cz.pelvoro.pillow.activities.user;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class ChangeCompanyActivity_ViewBinding implements Unbinder {
    private ChangeCompanyActivity target;

    /**
     * The name field is kept here so that unbind can still remove its focus listener and text
     * watcher after the activity's field has been nulled.
     */
    private View viewCompanyName;
    /**
     * The watcher instance is stored because removeTextChangedListener needs the same object that
     * was added.
     */
    private TextWatcher companyNameWatcher;
    private View viewChange;

    public ChangeCompanyActivity_ViewBinding(ChangeCompanyActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ChangeCompanyActivity_ViewBinding(final ChangeCompanyActivity target, View source) {
        this.target = target;

        View view;
        // One lookup serves three bindings, and castView then checks that the found view is an
        // EditText.
        view = Utils.findRequiredView(source, R.id.change_company_name, "field 'editCompanyName', method 'companyNameFocus', and method 'companyNameChanged'");
        target.editCompanyName = Utils.castView(view, R.id.change_company_name, "field 'editCompanyName'", EditText.class);
        viewCompanyName = view;
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View p0, boolean p1) {
                target.companyNameFocus(p1);
            }
        });
        // Only onTextChanged forwards to the activity; the before and after callbacks do nothing.
        companyNameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }

            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.companyNameChanged(p0, p1, p2, p3);
            }

            @Override
            public void afterTextChanged(Editable p0) {
            }
        };
        ((TextView) view).addTextChangedListener(companyNameWatcher);
        // Both views are required lookups, so a layout missing either id fails binding.
        target.textCompanyNameError = Utils.findRequiredViewAsType(source, R.id.change_company_name_error, "field 'textCompanyNameError'", TextView.class);
        target.lineCompanyName = Utils.findRequiredView(source, R.id.change_company_name_line, "field 'lineCompanyName'");
        view = Utils.findRequiredView(source, R.id.change_company_change, "method 'change'");
        viewChange = view;
        // The click is debounced, so a quick double tap does not call change() twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.change();
            }
        });
    }

    @Override
    public void unbind() {
        ChangeCompanyActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.editCompanyName = null;
        target.textCompanyNameError = null;
        target.lineCompanyName = null;

        // The listeners are detached before the references are dropped, so neither the focus
        // listener nor the watcher keeps calling into the unbound activity.
        viewCompanyName.setOnFocusChangeListener(null);
        ((TextView) viewCompanyName).removeTextChangedListener(companyNameWatcher);
        companyNameWatcher = null;
        viewCompanyName = null;
        viewChange.setOnClickListener(null);
        viewChange = null;
    }
}

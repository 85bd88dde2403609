/*
 * Connects the name and value TextViews of a ValueFixedHolder to its row view and disconnects them
 * on unbind.
 */
package cz.pelvoro.pillow.holders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class ValueFixedHolder_ViewBinding implements Unbinder {
    private ValueFixedHolder target;

    public ValueFixedHolder_ViewBinding(ValueFixedHolder target, View source) {
        this.target = target;

        // The quoted string only names the field in the exception thrown when the id is missing or
        // the view is not a TextView.
        target.textTitle = Utils.findRequiredViewAsType(source, R.id.settings_value_fixed_name, "field 'textTitle'", TextView.class);
        target.textValue = Utils.findRequiredViewAsType(source, R.id.settings_value_fixed_value, "field 'textValue'", TextView.class);
    }

    @Override
    public void unbind() {
        ValueFixedHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textTitle = null;
        target.textValue = null;
    }
}

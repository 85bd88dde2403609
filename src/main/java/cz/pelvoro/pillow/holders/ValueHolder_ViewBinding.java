/*
 * Looks up the four views of a ValueHolder in its row and clears them on unbind. All four are
 * required, so a layout lacking any of the ids fails as soon as the holder is created.
 */
package cz.pelvoro.pillow.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class ValueHolder_ViewBinding implements Unbinder {
    private ValueHolder target;

    public ValueHolder_ViewBinding(ValueHolder target, View source) {
        this.target = target;

        target.textTitle = Utils.findRequiredViewAsType(source, R.id.settings_value_name, "field 'textTitle'", TextView.class);
        target.textValue = Utils.findRequiredViewAsType(source, R.id.settings_value, "field 'textValue'", TextView.class);
        target.imageArrow = Utils.findRequiredViewAsType(source, R.id.settings_arrow, "field 'imageArrow'", ImageView.class);
        // Uses plain findRequiredView because the field is declared as View and needs no cast.
        target.viewNoArrow = Utils.findRequiredView(source, R.id.settings_no_arrow, "field 'viewNoArrow'");
    }

    @Override
    public void unbind() {
        ValueHolder target = this.target;
        // Clearing the target before the fields means a repeated unbind throws instead of silently
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textTitle = null;
        target.textValue = null;
        target.imageArrow = null;
        target.viewNoArrow = null;
    }
}

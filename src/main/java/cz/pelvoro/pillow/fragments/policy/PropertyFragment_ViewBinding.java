/*
 * Sets PropertyFragment's recycler field from the property_recycler view, throwing if that id is
 * missing. unbind clears the field, and calling it again throws IllegalStateException because
 * target is already null.
 */
package cz.pelvoro.pillow.fragments.policy;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class PropertyFragment_ViewBinding implements Unbinder {
    private PropertyFragment target;

    public PropertyFragment_ViewBinding(PropertyFragment target, View source) {
        this.target = target;

        target.recycler = Utils.findRequiredViewAsType(source, R.id.property_recycler, "field 'recycler'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        PropertyFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.recycler = null;
    }
}

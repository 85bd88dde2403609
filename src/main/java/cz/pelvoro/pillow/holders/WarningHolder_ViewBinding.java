/*
 * Fills the icon, title and description fields of a WarningHolder from its row, requiring each id
 * with the matching type, and nulls them all when unbind is called.
 */
package cz.pelvoro.pillow.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class WarningHolder_ViewBinding implements Unbinder {
    private WarningHolder target;

    public WarningHolder_ViewBinding(WarningHolder target, View source) {
        this.target = target;

        target.icon = Utils.findRequiredViewAsType(source, R.id.holder_warning_icon, "field 'icon'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.holder_warning_title, "field 'title'", TextView.class);
        target.desc = Utils.findRequiredViewAsType(source, R.id.holder_warning_desc, "field 'desc'", TextView.class);
    }

    @Override
    public void unbind() {
        WarningHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the target first makes any later unbind hit the check above and throw
        // IllegalStateException.
        this.target = null;

        target.icon = null;
        target.title = null;
        target.desc= null;
    }
}

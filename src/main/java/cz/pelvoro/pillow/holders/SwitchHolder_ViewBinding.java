/*
 * Looks up the switch for a SwitchHolder when bound and clears it again on unbind. A binding keeps
 * its target only until its first unbind call.
 */
package cz.pelvoro.pillow.holders;

import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class SwitchHolder_ViewBinding implements Unbinder {
    private SwitchHolder target;

    public SwitchHolder_ViewBinding(SwitchHolder target, View source) {
        this.target = target;

        target.switchSetting = Utils.findRequiredViewAsType(source, R.id.settings_switch, "field 'switchSetting'", Switch.class);
    }

    @Override
    public void unbind() {
        SwitchHolder target = this.target;
        // A second unbind fails fast here, because the first call already set the target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.switchSetting = null;
    }
}

/*
 * Binds RiskRP1Fragment's views in two layers. The superclass constructor fills the inherited
 * recycler and progress fields, then this class fills the subclass's own same-named fields from
 * the same layout, so both pairs point to the same views. unbind clears the subclass fields first
 * and then lets the superclass clear its own.
 */
package cz.pelvoro.pillow.fragments.policy;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class RiskRP1Fragment_ViewBinding extends RiskFragment_ViewBinding {
    private RiskRP1Fragment target;

    public RiskRP1Fragment_ViewBinding(RiskRP1Fragment target, View source) {
        // The superclass sets the fields that RiskFragment declares, since its target parameter
        // has that type.
        super(target, source);
        this.target = target;

        target.recycler = Utils.findRequiredViewAsType(source, R.id.risk_recycler, "field 'recycler'", RecyclerView.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        RiskRP1Fragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recycler = null;
        target.progress = null;

        // The superclass unbind then applies its own once-only check and clears the inherited
        // fields.
        super.unbind();
    }
}

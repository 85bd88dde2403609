/*
 * Connects RiskFragment's recycler and progress fields to the views with the matching ids in an
 * inflated layout, and clears them again on unbind.
 */
package cz.pelvoro.pillow.fragments.policy;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class RiskFragment_ViewBinding implements Unbinder {
    private RiskFragment target;

    public RiskFragment_ViewBinding(RiskFragment target, View source) {
        this.target = target;

        // Required lookups: a missing view, or a view of another type, throws with the field name
        // in its message.
        target.recycler = Utils.findRequiredViewAsType(source, R.id.risk_recycler, "field 'recycler'", RecyclerView.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        RiskFragment target = this.target;
        // unbind may run only once; a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recycler = null;
        target.progress = null;
    }
}

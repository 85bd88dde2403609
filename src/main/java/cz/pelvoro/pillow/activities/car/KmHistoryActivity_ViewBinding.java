/*
 * Binds the four views of the km history layout to the activity's fields and clears them on
 * unbind; no listeners are attached. Each lookup throws if its id is missing or has the wrong
 * type, and unbind may run only once.
 */
package cz.pelvoro.pillow.activities.car;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class KmHistoryActivity_ViewBinding implements Unbinder {
    private KmHistoryActivity target;

    public KmHistoryActivity_ViewBinding(KmHistoryActivity target) {
        // Uses the decor view as the root, so the ids are resolved across the activity's whole
        // content.
        this(target, target.getWindow().getDecorView());
    }

    public KmHistoryActivity_ViewBinding(KmHistoryActivity target, View source) {
        this.target = target;

        target.textSent = Utils.findRequiredViewAsType(source, R.id.km_history_sent, "field 'textSent'", TextView.class);
        target.textState = Utils.findRequiredViewAsType(source, R.id.km_history_state, "field 'textState'", TextView.class);
        target.imagePhoto = Utils.findRequiredViewAsType(source, R.id.km_history_photo, "field 'imagePhoto'", ImageView.class);
        target.textDesc = Utils.findRequiredViewAsType(source, R.id.km_history_desc, "field 'textDesc'", TextView.class);
    }

    @Override
    public void unbind() {
        // Clearing target first makes any second unbind throw before it touches the fields.
        KmHistoryActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textSent = null;
        target.textState = null;
        target.imagePhoto = null;
        target.textDesc = null;
    }
}

/*
 * Fills the five view fields of SendLocationActivity from its layout and clears them again. The
 * one-argument constructor searches the activity window's decor view, and the two-argument one
 * searches any given root. Each lookup throws when an ID is missing or the view has another type.
 * unbind nulls the fields and the stored target, so a second call throws.
 */
package cz.pelvoro.pillow.activities.assistance;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class SendLocationActivity_ViewBinding implements Unbinder {
    private SendLocationActivity target;

    public SendLocationActivity_ViewBinding(SendLocationActivity target) {
        // Must run after setContentView, because the decor view holds these IDs only once the
        // layout is set.
        this(target, target.getWindow().getDecorView());
    }

    public SendLocationActivity_ViewBinding(SendLocationActivity target, View source) {
        this.target = target;

        target.layoutProgress = Utils.findRequiredViewAsType(source, R.id.send_location_progress_layout, "field 'layoutProgress'", LinearLayout.class);
        target.textProgress = Utils.findRequiredViewAsType(source, R.id.send_location_progress_text, "field 'textProgress'", TextView.class);
        target.layoutSend = Utils.findRequiredViewAsType(source, R.id.send_location_send_layout, "field 'layoutSend'", LinearLayout.class);
        target.buttonSend = Utils.findRequiredViewAsType(source, R.id.send_location_send, "field 'buttonSend'", Button.class);
        target.textSend = Utils.findRequiredViewAsType(source, R.id.send_location_send_text, "field 'textSend'", TextView.class);
    }

    @Override
    public void unbind() {
        SendLocationActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutProgress = null;
        target.textProgress = null;
        target.layoutSend = null;
        target.buttonSend = null;
        target.textSend = null;
    }
}

/*
 * Binds topic_text to the text field of a TopicHolder and nulls it on unbind. The layout must
 * contain a TextView with that id, or the constructor throws.
 */
package cz.pelvoro.pillow.holders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class TopicHolder_ViewBinding implements Unbinder {
    private TopicHolder target;

    public TopicHolder_ViewBinding(TopicHolder target, View source) {
        this.target = target;

        target.text = Utils.findRequiredViewAsType(source, R.id.topic_text, "field 'text'", TextView.class);
    }

    @Override
    public void unbind() {
        TopicHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the field is cleared; the row view itself is left to the RecyclerView.
        target.text = null;
    }
}

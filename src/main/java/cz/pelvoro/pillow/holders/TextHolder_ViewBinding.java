/*
 * Binds and releases the text view of a TextHolder. The constructor needs R.id.text_text to exist
 * in the row, and unbind drops the reference so the view can be freed.
 */
package cz.pelvoro.pillow.holders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class TextHolder_ViewBinding implements Unbinder {
    private TextHolder target;

    public TextHolder_ViewBinding(TextHolder target, View source) {
        this.target = target;

        target.text = Utils.findRequiredViewAsType(source, R.id.text_text, "field 'text'", TextView.class);
    }

    @Override
    public void unbind() {
        TextHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first makes any repeated unbind throw at the check above.
        this.target = null;

        target.text = null;
    }
}

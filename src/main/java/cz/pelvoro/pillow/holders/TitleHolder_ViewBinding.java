/*
 * Fills and later clears the three title-row views of a TitleHolder. Each lookup must succeed or
 * construction fails, and unbind may run only once.
 */
package cz.pelvoro.pillow.holders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class TitleHolder_ViewBinding implements Unbinder {
    private TitleHolder target;

    public TitleHolder_ViewBinding(TitleHolder target, View source) {
        this.target = target;

        target.textTitle = Utils.findRequiredViewAsType(source, R.id.title_title, "field 'textTitle'", TextView.class);
        // The two lines use findRequiredView without a type argument because their fields are
        // declared as plain View and need no cast.
        target.lineTop = Utils.findRequiredView(source, R.id.title_line_top, "field 'lineTop'");
        target.lineBottom = Utils.findRequiredView(source, R.id.title_line_bottom, "field 'lineBottom'");
    }

    @Override
    public void unbind() {
        TitleHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textTitle = null;
        target.lineTop = null;
        target.lineBottom = null;
    }
}

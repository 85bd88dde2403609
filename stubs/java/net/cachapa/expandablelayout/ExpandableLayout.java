/*
 * Stand-in for the ExpandableLayout library (net.cachapa.expandablelayout), which no registry here serves.
 * Only the members the app calls: it shows or hides its content, starting collapsed, with no animation.
 */
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame whose children are shown when it is expanded and gone when it is collapsed.
 */
public class ExpandableLayout extends FrameLayout {

    private boolean expanded;

    public ExpandableLayout(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expanded = true;
        setVisibility(View.VISIBLE);
    }

    public void collapse() {
        expanded = false;
        setVisibility(View.GONE);
    }
}

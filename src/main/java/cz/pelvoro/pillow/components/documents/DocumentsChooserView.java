/*
 * Every constructor inflates the bottom_documents layout into this frame, which then serves as the
 * bottom sheet whose buttons DocumentsView binds to its handlers.
 */
package cz.pelvoro.pillow.components.documents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cz.pelvoro.pillow.R;

public class DocumentsChooserView extends FrameLayout {

    public DocumentsChooserView(Context context) {
        super(context);
        initView();
    }

    public DocumentsChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DocumentsChooserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // With a null parent the inflated layout is not attached yet, so addView makes it the
        // frame's only child.
        addView(inflate(getContext(), R.layout.bottom_documents, null));
    }

}

package cz.pelvoro.pillow.utils;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * EditText that remembers the TextWatchers added to it, so a recycled list row can drop the
 * previous row's watchers with clearTextChangedListeners() before it is bound again.
 */
public class MyEditText extends AppCompatEditText {

    /**
     * Still null while the superclass constructor runs, so the widget's own internal watchers
     * are not tracked and never removed.
     */
    private List<TextWatcher> watchers = new ArrayList<>();

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
        if (watchers != null) {
            watchers.add(watcher);
        }
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        super.removeTextChangedListener(watcher);
        if (watchers != null) {
            watchers.remove(watcher);
        }
    }

    /**
     * Removes every watcher added through addTextChangedListener.
     */
    public void clearTextChangedListeners() {
        for (TextWatcher watcher : watchers) {
            super.removeTextChangedListener(watcher);
        }
        watchers.clear();
    }

}

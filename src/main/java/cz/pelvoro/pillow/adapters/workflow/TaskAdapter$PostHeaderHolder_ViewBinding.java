/*
 * Fills the six view fields of a TaskAdapter.PostHeaderHolder from a header row: two alternative
 * layouts (plain text and editing), the editable title, the read-only title, the subtitle and the
 * date. The constructor looks them all up at once, and unbind sets them to null and may run only
 * once.
 */
package cz.pelvoro.pillow.adapters.workflow;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.utils.MyEditText;

public class TaskAdapter$PostHeaderHolder_ViewBinding implements Unbinder {
  private TaskAdapter.PostHeaderHolder target;

  @UiThread
  public TaskAdapter$PostHeaderHolder_ViewBinding(TaskAdapter.PostHeaderHolder target,
      View source) {
    this.target = target;

    // Each view must exist under its id with the given type, or the lookup fails and names the
    // field. Both layouts are bound even though the adapter shows only one of them at a time.
    target.layoutText = Utils.findRequiredViewAsType(source, R.id.post_header_text_layout, "field 'layoutText'", LinearLayout.class);
    target.layoutEdit = Utils.findRequiredViewAsType(source, R.id.post_header_edit_layout, "field 'layoutEdit'", LinearLayout.class);
    target.editTitle = Utils.findRequiredViewAsType(source, R.id.post_header_title_edit, "field 'editTitle'", MyEditText.class);
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.post_header_title_text, "field 'textTitle'", TextView.class);
    target.textSubtitle = Utils.findRequiredViewAsType(source, R.id.post_header_subtitle, "field 'textSubtitle'", TextView.class);
    target.textDatetime = Utils.findRequiredViewAsType(source, R.id.post_header_datetime, "field 'textDatetime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskAdapter.PostHeaderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target first turns any repeated unbind into the exception above.
    this.target = null;

    target.layoutText = null;
    target.layoutEdit = null;
    target.editTitle = null;
    target.textTitle = null;
    target.textSubtitle = null;
    target.textDatetime = null;
  }
}

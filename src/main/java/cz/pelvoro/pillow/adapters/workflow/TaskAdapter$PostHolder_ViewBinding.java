/*
 * Binds the date, body text and documents view of a TaskAdapter.PostHolder from a post row, and
 * clears them on unbind. The same holder type serves both post layouts, so both layouts must
 * define these three ids.
 */
package cz.pelvoro.pillow.adapters.workflow;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.documents.DocumentsView;

public class TaskAdapter$PostHolder_ViewBinding implements Unbinder {
  private TaskAdapter.PostHolder target;

  @UiThread
  public TaskAdapter$PostHolder_ViewBinding(TaskAdapter.PostHolder target, View source) {
    this.target = target;

    // A lookup fails, naming the quoted field, when an id is missing or the view has a different
    // type.
    target.textDatetime = Utils.findRequiredViewAsType(source, R.id.post_datetime, "field 'textDatetime'", TextView.class);
    target.textBody = Utils.findRequiredViewAsType(source, R.id.post_body, "field 'textBody'", TextView.class);
    target.documentsView = Utils.findRequiredViewAsType(source, R.id.post_documents, "field 'documentsView'", DocumentsView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskAdapter.PostHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // After this the binding is used up, and a second unbind throws.
    this.target = null;

    target.textDatetime = null;
    target.textBody = null;
    target.documentsView = null;
  }
}

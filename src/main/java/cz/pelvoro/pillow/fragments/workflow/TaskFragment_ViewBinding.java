/*
 * Connects TaskFragment's fields and click handlers to the views of its layout. The constructor
 * finds each view by id, checks its type and stores it in the fragment, and wraps the add-document
 * and send buttons in debouncing listeners that call addClick and sendClick. unbind reverses this
 * by clearing the fragment's fields and the two listeners, and it may run only once.
 */
package cz.pelvoro.pillow.fragments.workflow;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.documents.DocumentsChooserView;
import cz.pelvoro.pillow.components.documents.DocumentsView;

public class TaskFragment_ViewBinding implements Unbinder {
  private TaskFragment target;

  /**
   * Kept so that unbind can remove the click listener set on it.
   */
  private View taskAddDocumentView;

  private View taskSendView;

  /**
   * A required view that is missing from the layout or has another type makes Utils throw here;
   * each string names the field or method for that error message.
   */
  public TaskFragment_ViewBinding(final TaskFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.task_recycler, "field 'recycler'");
    target.recycler = Utils.castView(view, R.id.task_recycler, "field 'recycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.task_documents, "field 'documentsView'");
    target.documentsView = Utils.castView(view, R.id.task_documents, "field 'documentsView'", DocumentsView.class);
    view = Utils.findRequiredView(source, R.id.task_documents_add, "field 'documentsChooser'");
    target.documentsChooser = Utils.castView(view, R.id.task_documents_add, "field 'documentsChooser'", DocumentsChooserView.class);
    view = Utils.findRequiredView(source, R.id.task_text, "field 'editText'");
    target.editText = Utils.castView(view, R.id.task_text, "field 'editText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.task_refresh, "field 'layoutRefresh'");
    target.layoutRefresh = Utils.castView(view, R.id.task_refresh, "field 'layoutRefresh'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = Utils.castView(view, R.id.progress, "field 'progress'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.task_add_document, "method 'addClick'");
    taskAddDocumentView = view;
    // DebouncingOnClickListener drops clicks that follow too closely on one it has just handled,
    // so a fast double tap does not call the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.task_send, "method 'sendClick'");
    taskSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendClick();
      }
    });
  }

  @Override
  public void unbind() {
    TaskFragment target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.documentsView = null;
    target.documentsChooser = null;
    target.editText = null;
    target.layoutRefresh = null;
    target.progress = null;

    taskAddDocumentView.setOnClickListener(null);
    taskAddDocumentView = null;
    taskSendView.setOnClickListener(null);
    taskSendView = null;
  }
}

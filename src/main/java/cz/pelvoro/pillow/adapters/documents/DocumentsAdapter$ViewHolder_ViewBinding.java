/*
 * Looks up the six row views by id in the given view, checks each view's type, and stores them in
 * the matching fields of a DocumentsAdapter.ViewHolder; unbind later clears those fields again.
 */
package cz.pelvoro.pillow.adapters.documents;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

import net.cachapa.expandablelayout.ExpandableLayout;

public class DocumentsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind runs; null afterwards marks the bindings as cleared.
   */
  private DocumentsAdapter.ViewHolder target;

  public DocumentsAdapter$ViewHolder_ViewBinding(DocumentsAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing from the row or
    // the view has another type, so the layout must contain all six ids.
    target.imageIcon = Utils.findRequiredViewAsType(source, R.id.holder_documents_icon, "field 'imageIcon'", ImageView.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.holder_documents_name, "field 'textName'", TextView.class);
    target.imageDelete = Utils.findRequiredViewAsType(source, R.id.holder_documents_delete, "field 'imageDelete'", ImageView.class);
    target.expandable = Utils.findRequiredViewAsType(source, R.id.holder_documents_expandable, "field 'expandable'", ExpandableLayout.class);
    target.row = Utils.findRequiredViewAsType(source, R.id.holder_documents_row, "field 'row'", LinearLayout.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.holder_documents_progress, "field 'progress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    DocumentsAdapter.ViewHolder target = this.target;
    // Unbind may run only once per binding; a second call throws because the first already nulled
    // the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageIcon = null;
    target.textName = null;
    target.imageDelete = null;
    target.expandable = null;
    target.row = null;
    target.progress = null;
  }
}

/*
 * Sets the single DocumentsView field of a DocumentsHolder from a row and clears it on unbind. The
 * binding can be unbound only once; a second unbind throws IllegalStateException.
 */
package cz.pelvoro.pillow.holders;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.documents.DocumentsView;

public class DocumentsHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a repeated unbind detects that state.
   */
  private DocumentsHolder target;

  @UiThread
  public DocumentsHolder_ViewBinding(DocumentsHolder target, View source) {
    this.target = target;

    // Lookup by id with a cast; the quoted field name is used only in the error thrown when the
    // view is missing or of the wrong class.
    target.documents = Utils.findRequiredViewAsType(source, R.id.holder_document_document, "field 'documents'", DocumentsView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DocumentsHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.documents = null;
  }
}

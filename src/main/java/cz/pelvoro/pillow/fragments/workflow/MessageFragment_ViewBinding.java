/*
 * Connects MessageFragment's annotated view fields to views in its inflated layout: the
 * constructor looks each one up by id and assigns it, and unbind clears them again.
 */
package cz.pelvoro.pillow.fragments.workflow;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.documents.DocumentsView;

public class MessageFragment_ViewBinding implements Unbinder {
  private MessageFragment target;

  /**
   * Each lookup is required, so ButterKnife throws if an id is missing or the view has the wrong
   * type, naming the field in the message.
   */
  public MessageFragment_ViewBinding(MessageFragment target, View source) {
    this.target = target;

    target.documentsView = Utils.findRequiredViewAsType(source, R.id.message_documents, "field 'documentsView'", DocumentsView.class);
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.message_title, "field 'textTitle'", TextView.class);
    target.textSubtitle = Utils.findRequiredViewAsType(source, R.id.message_subtitle, "field 'textSubtitle'", TextView.class);
    target.textBody = Utils.findRequiredViewAsType(source, R.id.message_body, "field 'textBody'", TextView.class);
    target.textDatetime = Utils.findRequiredViewAsType(source, R.id.message_datetime, "field 'textDatetime'", TextView.class);
    target.viewDocumentsLine = Utils.findRequiredView(source, R.id.message_documents_line, "field 'viewDocumentsLine'");
    target.buttonUkol = Utils.findRequiredViewAsType(source, R.id.message_button, "field 'buttonUkol'", Button.class);
  }

  @Override
  public void unbind() {
    MessageFragment target = this.target;
    // target is cleared by the first unbind, so a second call throws instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.documentsView = null;
    target.textTitle = null;
    target.textSubtitle = null;
    target.textBody = null;
    target.textDatetime = null;
    target.viewDocumentsLine = null;
    target.buttonUkol = null;
  }
}

/*
 * Looks up the five child views of a message row by id and stores them in the matching fields of a
 * MessagesAdapter.MessageHolder, and unbind clears those fields again. The constructor does all
 * lookups at once, and each binding can be unbound only once.
 */
package cz.pelvoro.pillow.adapters.workflow;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class MessagesAdapter$MessageHolder_ViewBinding implements Unbinder {
  /**
   * The holder whose fields are filled. unbind sets it to null, which is how a second unbind is
   * detected.
   */
  private MessagesAdapter.MessageHolder target;

  @UiThread
  public MessagesAdapter$MessageHolder_ViewBinding(MessagesAdapter.MessageHolder target,
      View source) {
    this.target = target;

    // Every lookup is required: findRequiredViewAsType fails and names the quoted field if the id
    // is missing or the view has a different type.
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.messages_title, "field 'textTitle'", TextView.class);
    target.imageDocuments = Utils.findRequiredViewAsType(source, R.id.messages_documents, "field 'imageDocuments'", ImageView.class);
    target.textSubtitle = Utils.findRequiredViewAsType(source, R.id.messages_subtitle, "field 'textSubtitle'", TextView.class);
    target.textDatetime = Utils.findRequiredViewAsType(source, R.id.messages_datetime, "field 'textDatetime'", TextView.class);
    target.layoutRect = Utils.findRequiredViewAsType(source, R.id.messages_rect, "field 'layoutRect'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessagesAdapter.MessageHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so any later unbind hits the exception above
    // instead of touching the holder again.
    this.target = null;

    target.textTitle = null;
    target.imageDocuments = null;
    target.textSubtitle = null;
    target.textDatetime = null;
    target.layoutRect = null;
  }
}

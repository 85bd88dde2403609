/*
 * Connects a SendCardActivity to its layout. The constructor looks up four required views, stores
 * them in the activity's fields, and routes send-button clicks to send through a debouncing
 * listener. unbind clears those fields and removes the click listener, and it may be called only
 * once.
 */
package cz.pelvoro.pillow.activities.policy;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class SendCardActivity_ViewBinding implements Unbinder {
  private SendCardActivity target;

  /**
   * Kept so unbind can remove the click listener it attached.
   */
  private View sendView;

  public SendCardActivity_ViewBinding(SendCardActivity target) {
    // The decor view is only usable as a root after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public SendCardActivity_ViewBinding(final SendCardActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.send_card_send, "field 'buttonSend' and method 'send'");
    target.buttonSend = Utils.castView(view, R.id.send_card_send, "field 'buttonSend'", Button.class);
    sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.send();
      }
    });
    target.textAddress = Utils.findRequiredViewAsType(source, R.id.send_card_address, "field 'textAddress'", TextView.class);
    target.textLabel = Utils.findRequiredViewAsType(source, R.id.send_card_label, "field 'textLabel'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SendCardActivity target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonSend = null;
    target.textAddress = null;
    target.textLabel = null;
    target.progress = null;

    sendView.setOnClickListener(null);
    sendView = null;
  }
}

/*
 * Connects QrActivity's view fields and its arrow click handler to the inflated layout, and undoes
 * both in unbind. Each lookup is required, so a missing id fails at bind time with the quoted
 * field or method name in the message.
 */
package cz.pelvoro.pillow.activities.account;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class QrActivity_ViewBinding implements Unbinder {
  private QrActivity target;

  private View qrInkasoArrowView;

  public QrActivity_ViewBinding(QrActivity target) {
    // Searches the whole window from its decor view, so this form needs setContentView to have run
    // first.
    this(target, target.getWindow().getDecorView());
  }

  public QrActivity_ViewBinding(final QrActivity target, View source) {
    this.target = target;

    View view;
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
    target.layoutInkaso = Utils.findRequiredViewAsType(source, R.id.qr_inkaso_layout, "field 'layoutInkaso'", LinearLayout.class);
    target.textInkaso = Utils.findRequiredViewAsType(source, R.id.qr_inkaso, "field 'textInkaso'", TextView.class);
    view = Utils.findRequiredView(source, R.id.qr_inkaso_arrow, "method 'inkaso'");
    qrInkasoArrowView = view;
    // The debouncing listener drops repeated clicks in quick succession before forwarding to
    // inkaso.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.inkaso();
      }
    });
  }

  @Override
  public void unbind() {
    QrActivity target = this.target;
    // A second unbind throws; clearing the fields and the click listener stops the views from
    // calling back into a finished activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progress = null;
    target.layoutInkaso = null;
    target.textInkaso = null;

    qrInkasoArrowView.setOnClickListener(null);
    qrInkasoArrowView = null;
  }
}

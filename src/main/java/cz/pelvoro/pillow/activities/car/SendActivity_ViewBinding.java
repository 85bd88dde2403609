/*
 * Copies SendActivity's status texts, progress bars, check icons, connector lines, title,
 * description and image from a root view into the activity's fields, and wires the button to
 * close(). The one-argument constructor uses the window's decor view as the root, and the
 * two-argument constructor does the lookups. unbind clears the fields and removes the saved
 * button's listener, and it may run only once.
 */
package cz.pelvoro.pillow.activities.car;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class SendActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a null value means the bindings were already released.
   */
  private SendActivity target;

  /**
   * Keeps the button view after binding, so unbind can remove its click listener once the activity
   * fields are cleared.
   */
  private View view7f0904cd;

  public SendActivity_ViewBinding(SendActivity target) {
    // The decor view is the window's top-level view, so the layout must already be set or every
    // required lookup below fails.
    this(target, target.getWindow().getDecorView());
  }

  public SendActivity_ViewBinding(final SendActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType throws when the id is missing from the tree or the view has
    // another class; the quoted text names the field in that error.
    target.textPolicy = Utils.findRequiredViewAsType(source, R.id.send_policy_text, "field 'textPolicy'", TextView.class);
    target.textTerm = Utils.findRequiredViewAsType(source, R.id.send_term_text, "field 'textTerm'", TextView.class);
    target.textSend = Utils.findRequiredViewAsType(source, R.id.send_send_text, "field 'textSend'", TextView.class);
    target.progressPolicy = Utils.findRequiredViewAsType(source, R.id.send_policy_progress, "field 'progressPolicy'", ProgressBar.class);
    target.progressTerm = Utils.findRequiredViewAsType(source, R.id.send_term_progress, "field 'progressTerm'", ProgressBar.class);
    target.progressSend = Utils.findRequiredViewAsType(source, R.id.send_send_progress, "field 'progressSend'", ProgressBar.class);
    target.imagePolicy = Utils.findRequiredViewAsType(source, R.id.send_policy_check, "field 'imagePolicy'", ImageView.class);
    target.imageTerm = Utils.findRequiredViewAsType(source, R.id.send_term_check, "field 'imageTerm'", ImageView.class);
    target.imageSend = Utils.findRequiredViewAsType(source, R.id.send_send_check, "field 'imageSend'", ImageView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.send_image, "field 'image'", ImageView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.send_desc, "field 'desc'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.send_title, "field 'title'", TextView.class);
    // The button is looked up once and used three ways: cast into target.button, kept for
    // unbinding and given the click listener.
    view = Utils.findRequiredView(source, R.id.send_button, "field 'button' and method 'close'");
    target.button = Utils.castView(view, R.id.send_button, "field 'button'", TextView.class);
    view7f0904cd = view;
    // DebouncingOnClickListener drops clicks that follow close together, so a double tap does not
    // call close() twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
    // The connector lines are bound as plain Views, so there is no cast or type check.
    target.linePolicy = Utils.findRequiredView(source, R.id.send_policy_line, "field 'linePolicy'");
    target.lineTerm = Utils.findRequiredView(source, R.id.send_term_line, "field 'lineTerm'");
    target.lineSend = Utils.findRequiredView(source, R.id.send_send_line, "field 'lineSend'");
  }

  @Override
  public void unbind() {
    SendActivity target = this.target;
    // A second unbind call fails here instead of dereferencing views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textPolicy = null;
    target.textTerm = null;
    target.textSend = null;
    target.progressPolicy = null;
    target.progressTerm = null;
    target.progressSend = null;
    target.imagePolicy = null;
    target.imageTerm = null;
    target.imageSend = null;
    target.image = null;
    target.desc = null;
    target.title = null;
    target.button = null;
    target.linePolicy = null;
    target.lineTerm = null;
    target.lineSend = null;

    // The anonymous listener captures the activity, so removing it stops the button from keeping a
    // reference to the activity.
    view7f0904cd.setOnClickListener(null);
    view7f0904cd = null;
  }
}

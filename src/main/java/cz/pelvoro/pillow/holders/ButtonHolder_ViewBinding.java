/*
 * Fills a ButtonHolder's text, button, line and spacer fields from a row's views and nulls them
 * again on unbind. The constructor runs through ButterKnife.bind; after unbind the binding holds
 * no holder, and a second unbind throws.
 */
package cz.pelvoro.pillow.holders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class ButtonHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are set; null once unbind has run.
   */
  private ButtonHolder target;

  @UiThread
  public ButtonHolder_ViewBinding(ButtonHolder target, View source) {
    this.target = target;

    // Typed lookups cast the found view and report the quoted field name if the view is missing or
    // of another class.
    target.text = Utils.findRequiredViewAsType(source, R.id.holder_button_text, "field 'text'", TextView.class);
    target.button = Utils.findRequiredViewAsType(source, R.id.holder_button_button, "field 'button'", Button.class);
    // line and the two spacers are found without a cast, so only the id has to exist.
    target.line = Utils.findRequiredView(source, R.id.holder_button_line, "field 'line'");
    target.spaceBottom = Utils.findRequiredView(source, R.id.holder_button_space_bottom, "field 'spaceBottom'");
    target.spaceTop = Utils.findRequiredView(source, R.id.holder_button_space_top, "field 'spaceTop'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ButtonHolder target = this.target;
    // Guards against a repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.button = null;
    target.line = null;
    target.spaceBottom = null;
    target.spaceTop = null;
  }
}

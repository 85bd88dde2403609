/*
 * Connects an AssistanceAdapter.AssistanceHolder to its row layout. The constructor finds each
 * required view in the source view by id, checks its class and stores it in the matching holder
 * field. unbind later releases the holder and nulls those same fields. The constructor must run
 * before unbind, and a second unbind call throws because the stored target is already null.
 */
package cz.pelvoro.pillow.adapters.assistance;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class AssistanceAdapter$AssistanceHolder_ViewBinding implements Unbinder {
  private AssistanceAdapter.AssistanceHolder target;

  @UiThread
  public AssistanceAdapter$AssistanceHolder_ViewBinding(AssistanceAdapter.AssistanceHolder target,
      View source) {
    this.target = target;

    // The quoted text names the field in the error raised when the id is missing or the view has
    // another class.
    target.button = Utils.findRequiredViewAsType(source, R.id.holder_assistance_button, "field 'button'", Button.class);
    target.buttonLayout = Utils.findRequiredViewAsType(source, R.id.holder_assistance_button_layout, "field 'buttonLayout'", LinearLayout.class);
    target.text1 = Utils.findRequiredViewAsType(source, R.id.holder_assistance_text1, "field 'text1'", TextView.class);
    target.text2 = Utils.findRequiredViewAsType(source, R.id.holder_assistance_text2, "field 'text2'", TextView.class);
    target.text3 = Utils.findRequiredViewAsType(source, R.id.holder_assistance_text3, "field 'text3'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.holder_assistance_picture, "field 'icon'", ImageView.class);
  }

  @Override
  public void unbind() {
    AssistanceAdapter.AssistanceHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what makes a repeated unbind hit the check above.
    this.target = null;

    target.button = null;
    target.buttonLayout = null;
    target.text1 = null;
    target.text2 = null;
    target.text3 = null;
    target.icon = null;
  }
}

/*
 * Connects an AddPillowHolder's five view fields to the views with matching ids inside a row and
 * later releases them. The constructor runs when ButterKnife.bind is given the holder and its root
 * view; unbind clears the same fields and may run only once per instance.
 */
package cz.pelvoro.pillow.holders;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class AddPillowHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled; set to null by unbind, which is how a repeated unbind is detected.
   */
  private AddPillowHolder target;

  @UiThread
  public AddPillowHolder_ViewBinding(AddPillowHolder target, View source) {
    this.target = target;

    // Each lookup searches source by id and casts to the field's type; the quoted field name
    // appears only in the IllegalStateException thrown when the view is absent or of another type.
    target.buttonAdd = Utils.findRequiredViewAsType(source, R.id.add_pillow_add, "field 'buttonAdd'", Button.class);
    target.textIncluding = Utils.findRequiredViewAsType(source, R.id.add_pillow_including, "field 'textIncluding'", TextView.class);
    target.layoutIncluding = Utils.findRequiredViewAsType(source, R.id.add_pillow_including_layout, "field 'layoutIncluding'", LinearLayout.class);
    target.textPrice = Utils.findRequiredViewAsType(source, R.id.add_pillow_price, "field 'textPrice'", TextView.class);
    target.textDesc = Utils.findRequiredViewAsType(source, R.id.add_pillow_desc, "field 'textDesc'", TextView.class);
  }

  @Override
  public void unbind() {
    AddPillowHolder target = this.target;
    // A second unbind fails loudly instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the references lets the row's views be collected even while the holder object
    // itself is still reachable.
    target.buttonAdd = null;
    target.textIncluding = null;
    target.layoutIncluding = null;
    target.textPrice = null;
    target.textDesc = null;
  }
}

/*
 * Binds the five views of a send row to the fields of a CarAdapter.SendHolder when the holder is
 * built. Each view is looked up by its id and checked against the field's type, and the lookup
 * fails if the view is missing or has the wrong type. unbind later sets the same fields back to
 * null.
 */
package cz.pelvoro.pillow.adapters.car;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class CarAdapter$SendHolder_ViewBinding implements Unbinder {
  private CarAdapter.SendHolder target;

  public CarAdapter$SendHolder_ViewBinding(CarAdapter.SendHolder target, View source) {
    this.target = target;

    target.textDatetime = Utils.findRequiredViewAsType(source, R.id.holder_send_datetime, "field 'textDatetime'", TextView.class);
    target.textLocation = Utils.findRequiredViewAsType(source, R.id.holder_send_location, "field 'textLocation'", TextView.class);
    target.buttonSend = Utils.findRequiredViewAsType(source, R.id.holder_send_send, "field 'buttonSend'", Button.class);
    target.textSave = Utils.findRequiredViewAsType(source, R.id.holder_send_save, "field 'textSave'", TextView.class);
    target.textRemove = Utils.findRequiredViewAsType(source, R.id.holder_send_remove, "field 'textRemove'", TextView.class);
  }

  @Override
  public void unbind() {
    CarAdapter.SendHolder target = this.target;
    // A second call finds target already null and throws. Clearing this.target before the fields
    // means each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textDatetime = null;
    target.textLocation = null;
    target.buttonSend = null;
    target.textSave = null;
    target.textRemove = null;
  }
}

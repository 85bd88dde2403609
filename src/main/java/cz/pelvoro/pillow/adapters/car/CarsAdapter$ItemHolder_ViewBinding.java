/*
 * Wires an item holder's view fields to the views found by id inside the row layout, and clears
 * them again on unbind. The constructor must run with the inflated row. A missing id or a wrong
 * view type makes the lookup fail at once rather than later, when the row is bound.
 */
package cz.pelvoro.pillow.adapters.car;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class CarsAdapter$ItemHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound. unbind sets it to null, so a second call is detected.
   */
  private CarsAdapter.ItemHolder target;

  public CarsAdapter$ItemHolder_ViewBinding(CarsAdapter.ItemHolder target, View source) {
    this.target = target;

    target.picture = Utils.findRequiredViewAsType(source, R.id.holder_cars_picture, "field 'picture'", ImageView.class);
    target.spz = Utils.findRequiredViewAsType(source, R.id.holder_cars_spz, "field 'spz'", TextView.class);
    target.datetime = Utils.findRequiredViewAsType(source, R.id.holder_cars_datetime, "field 'datetime'", TextView.class);
    target.sent = Utils.findRequiredViewAsType(source, R.id.holder_cars_sent, "field 'sent'", TextView.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.holder_cars_arrow, "field 'arrow'", ImageView.class);
    target.line = Utils.findRequiredView(source, R.id.holder_cars_line, "field 'line'");
  }

  @Override
  public void unbind() {
    CarsAdapter.ItemHolder target = this.target;
    // Calling unbind twice is an error, not a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.picture = null;
    target.spz = null;
    target.datetime = null;
    target.sent = null;
    target.arrow = null;
    target.line = null;
  }
}

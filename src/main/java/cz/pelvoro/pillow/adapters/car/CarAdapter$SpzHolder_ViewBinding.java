/*
 * Binds the eight views of the plate or policy-number row of a CarAdapter.SpzHolder when the
 * holder is built: a switch, three layouts, two MyEditText fields and two labels. Each view is
 * looked up by id and checked against its type, so a missing or mistyped view fails at
 * construction. unbind sets the same fields back to null once and throws if it is called again.
 */
package cz.pelvoro.pillow.adapters.car;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.utils.MyEditText;

public class CarAdapter$SpzHolder_ViewBinding implements Unbinder {
  private CarAdapter.SpzHolder target;

  public CarAdapter$SpzHolder_ViewBinding(CarAdapter.SpzHolder target, View source) {
    this.target = target;

    target.switchSpz = Utils.findRequiredViewAsType(source, R.id.holder_spz_have_spz, "field 'switchSpz'", SwitchCompat.class);
    target.layoutSwitchSpz = Utils.findRequiredViewAsType(source, R.id.holder_spz_have_spz_layout, "field 'layoutSwitchSpz'", LinearLayout.class);
    target.layoutHaveSpzInfo = Utils.findRequiredViewAsType(source, R.id.holder_spz_have_spz_info_layout, "field 'layoutHaveSpzInfo'", LinearLayout.class);
    // editRc and editNumber are requested as MyEditText, so the layout must declare that class, or
    // a subclass of it, at these ids or the lookup fails.
    target.editRc = Utils.findRequiredViewAsType(source, R.id.holder_spz_rc, "field 'editRc'", MyEditText.class);
    target.layoutRcInfo = Utils.findRequiredViewAsType(source, R.id.holder_spz_rc_info_layout, "field 'layoutRcInfo'", LinearLayout.class);
    target.editNumber = Utils.findRequiredViewAsType(source, R.id.holder_spz_number, "field 'editNumber'", MyEditText.class);
    target.textNumber = Utils.findRequiredViewAsType(source, R.id.holder_spz_number_label, "field 'textNumber'", TextView.class);
    target.textRcInfo = Utils.findRequiredViewAsType(source, R.id.holder_spz_rc_info, "field 'textRcInfo'", TextView.class);
  }

  @Override
  public void unbind() {
    CarAdapter.SpzHolder target = this.target;
    // Clearing this.target before the fields means any later unbind on this binding throws instead
    // of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.switchSpz = null;
    target.layoutSwitchSpz = null;
    target.layoutHaveSpzInfo = null;
    target.editRc = null;
    target.layoutRcInfo = null;
    target.editNumber = null;
    target.textNumber = null;
    target.textRcInfo = null;
  }
}

/*
 * Fills the address field of a RoleAdapter.AddressHolder with the AddressView found by id in the
 * row view, failing if it is absent, and releases that reference on unbind.
 */
package cz.pelvoro.pillow.adapters.change;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.address.AddressView;

public class RoleAdapter$AddressHolder_ViewBinding implements Unbinder {
  private RoleAdapter.AddressHolder target;

  @UiThread
  public RoleAdapter$AddressHolder_ViewBinding(RoleAdapter.AddressHolder target, View source) {
    this.target = target;

    target.address = Utils.findRequiredViewAsType(source, R.id.holder_address, "field 'address'", AddressView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RoleAdapter.AddressHolder target = this.target;
    // A second unbind throws, since the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.address = null;
  }
}

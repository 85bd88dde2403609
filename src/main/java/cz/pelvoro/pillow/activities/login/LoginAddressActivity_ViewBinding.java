/*
 * Wires LoginAddressActivity's view fields and its continue-click handler to views found by id in
 * the layout. The constructor fills the fields and attaches a click listener. unbind() later
 * clears those references and detaches the listener. A view that is missing or of the wrong type
 * makes the lookup fail during construction, and a second unbind() throws.
 */
package cz.pelvoro.pillow.activities.login;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.address.AddressView;

public class LoginAddressActivity_ViewBinding implements Unbinder {
  private LoginAddressActivity target;

  private View continueView;

  public LoginAddressActivity_ViewBinding(LoginAddressActivity target) {
    // Uses the window's decor view as the root for every id lookup.
    this(target, target.getWindow().getDecorView());
  }

  public LoginAddressActivity_ViewBinding(final LoginAddressActivity target, View source) {
    this.target = target;

    View view;
    target.addressView = Utils.findRequiredViewAsType(source, R.id.login_address_address, "field 'addressView'", AddressView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.login_address_progress, "field 'progress'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.login_address_continue, "method 'continueClick'");
    continueView = view;
    // The debouncing listener suppresses rapid repeat clicks, so one tap leads to one
    // continueClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.continueClick();
      }
    });
  }

  @Override
  public void unbind() {
    LoginAddressActivity target = this.target;
    // A cleared target means unbind already ran, so a second call fails instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addressView = null;
    target.progress = null;

    // Detaching the listener lets the view stop referring back to the activity.
    continueView.setOnClickListener(null);
    continueView = null;
  }
}

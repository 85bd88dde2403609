/*
 * Finds a menu row holder's icon and title views by layout ID on construction, and nulls them
 * again on unbind.
 */
package cz.pelvoro.pillow.adapters.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class UserAdapter$UserHolder_ViewBinding implements Unbinder {
  private UserAdapter.UserHolder target;

  public UserAdapter$UserHolder_ViewBinding(UserAdapter.UserHolder target, View source) {
    this.target = target;

    // Both views must exist in source with the given types, otherwise construction fails.
    target.image = Utils.findRequiredViewAsType(source, R.id.user_icon, "field 'image'", ImageView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.user_title, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    UserAdapter.UserHolder target = this.target;
    // Unbinding works only once: target is cleared first, so any repeat call reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.text = null;
  }
}

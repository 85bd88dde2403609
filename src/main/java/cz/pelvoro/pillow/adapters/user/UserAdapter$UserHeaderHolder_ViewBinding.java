/*
 * Binds the title, subtitle and user-row views of a user header holder to their layout IDs on
 * construction, and sets those fields back to null on unbind.
 */
package cz.pelvoro.pillow.adapters.user;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class UserAdapter$UserHeaderHolder_ViewBinding implements Unbinder {
  private UserAdapter.UserHeaderHolder target;

  public UserAdapter$UserHeaderHolder_ViewBinding(UserAdapter.UserHeaderHolder target, View source) {
    this.target = target;

    // Each lookup throws if source has no view with that ID or the view is of another class, and
    // the quoted field name appears in that error.
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.user_header_title, "field 'textTitle'", TextView.class);
    target.textSubtitle = Utils.findRequiredViewAsType(source, R.id.user_header_subtitle, "field 'textSubtitle'", TextView.class);
    target.layoutUser = Utils.findRequiredViewAsType(source, R.id.user_header_user, "field 'layoutUser'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    UserAdapter.UserHeaderHolder target = this.target;
    // A second unbind throws here, because the first call nulls target before it clears the
    // holder's fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textTitle = null;
    target.textSubtitle = null;
    target.layoutUser = null;
  }
}

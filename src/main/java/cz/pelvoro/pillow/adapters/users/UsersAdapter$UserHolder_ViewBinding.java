/*
 * Binds a users-list row holder's title, subtitle, two icons and extra label to their layout IDs
 * on construction, and nulls all five on unbind.
 */
package cz.pelvoro.pillow.adapters.users;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class UsersAdapter$UserHolder_ViewBinding implements Unbinder {
  private UsersAdapter.UserHolder target;

  public UsersAdapter$UserHolder_ViewBinding(UsersAdapter.UserHolder target, View source) {
    this.target = target;

    // An ID missing from source, or bound to a view of another class, makes findRequiredViewAsType
    // throw, so the row layout must hold all five views.
    target.title = Utils.findRequiredViewAsType(source, R.id.holder_users_title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.holder_users_subtitle, "field 'subtitle'", TextView.class);
    target.icon1 = Utils.findRequiredViewAsType(source, R.id.holder_users_icon1, "field 'icon1'", ImageView.class);
    target.icon2 = Utils.findRequiredViewAsType(source, R.id.holder_users_icon2, "field 'icon2'", ImageView.class);
    target.another = Utils.findRequiredViewAsType(source, R.id.holder_users_another, "field 'another'", TextView.class);
  }

  @Override
  public void unbind() {
    UsersAdapter.UserHolder target = this.target;
    // Throws on a second call, since target is nulled just below, before the holder fields are
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.subtitle = null;
    target.icon1 = null;
    target.icon2 = null;
    target.another = null;
  }
}

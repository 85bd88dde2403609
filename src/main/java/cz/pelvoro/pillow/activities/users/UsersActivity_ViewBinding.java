/*
 * Fills the recycler and progress fields of UsersActivity from its layout, failing if either view
 * is missing or of another type, and sets both fields back to null on unbind. Binding through the
 * one-argument constructor searches from the activity's decor view.
 */
package cz.pelvoro.pillow.activities.users;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class UsersActivity_ViewBinding implements Unbinder {
  private UsersActivity target;

  public UsersActivity_ViewBinding(UsersActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UsersActivity_ViewBinding(UsersActivity target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.users_recycler, "field 'recycler'", RecyclerView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    UsersActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.progress = null;
  }
}

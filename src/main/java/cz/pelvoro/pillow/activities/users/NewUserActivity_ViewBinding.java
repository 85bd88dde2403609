/*
 * Connects the two buttons of the NewUserActivity layout to its click handlers and disconnects
 * them again on unbind. Each button is looked up as a required view, so a layout lacking either id
 * fails at construction. Each button is also kept in a field so unbind can clear its listener. The
 * one-argument constructor searches the activity's whole window.
 */
package cz.pelvoro.pillow.activities.users;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class NewUserActivity_ViewBinding implements Unbinder {
  private NewUserActivity target;

  private View view7f0903f7;

  private View view7f0903f8;

  public NewUserActivity_ViewBinding(NewUserActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NewUserActivity_ViewBinding(final NewUserActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.new_user_client, "method 'onClientClick'");
    view7f0903f7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClientClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.new_user_not_client, "method 'onNotClientClick'");
    view7f0903f8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNotClientClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind call throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f0903f7.setOnClickListener(null);
    view7f0903f7 = null;
    view7f0903f8.setOnClickListener(null);
    view7f0903f8 = null;
  }
}

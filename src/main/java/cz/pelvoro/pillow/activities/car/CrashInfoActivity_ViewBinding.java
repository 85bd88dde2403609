/*
 * Binds a CrashInfoActivity's ViewPager to its pager field and clears the field on unbind. The
 * one-argument constructor searches the window's decor view, and findRequiredViewAsType throws if
 * the id is missing or the view has the wrong class.
 */
package cz.pelvoro.pillow.activities.car;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class CrashInfoActivity_ViewBinding implements Unbinder {
  private CrashInfoActivity target;

  @UiThread
  public CrashInfoActivity_ViewBinding(CrashInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CrashInfoActivity_ViewBinding(CrashInfoActivity target, View source) {
    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.crashinfo_pager, "field 'pager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CrashInfoActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
  }
}

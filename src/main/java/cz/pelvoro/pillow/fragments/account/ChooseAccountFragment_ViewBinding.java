/*
 * Connects ChooseAccountFragment's recycler and progress fields to views in its layout and clears
 * them again in unbind. A lookup throws when its id is missing or the view has another class.
 * Calling unbind a second time throws, because the first call nulls target.
 */
package cz.pelvoro.pillow.fragments.account;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class ChooseAccountFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is what the second-call check reads.
   */
  private ChooseAccountFragment target;

  @UiThread
  public ChooseAccountFragment_ViewBinding(ChooseAccountFragment target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.choose_account_recycler, "field 'recycler'", RecyclerView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseAccountFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.progress = null;
  }
}

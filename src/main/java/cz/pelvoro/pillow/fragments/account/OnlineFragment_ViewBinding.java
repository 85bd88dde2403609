/*
 * Connects OnlineFragment's web field to the WebView in its layout and nulls it in unbind. Calling
 * unbind a second time throws, because target is cleared first.
 */
package cz.pelvoro.pillow.fragments.account;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class OnlineFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is what the second-call check reads.
   */
  private OnlineFragment target;

  @UiThread
  public OnlineFragment_ViewBinding(OnlineFragment target, View source) {
    this.target = target;

    target.web = Utils.findRequiredViewAsType(source, R.id.online_web, "field 'web'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OnlineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.web = null;
  }
}

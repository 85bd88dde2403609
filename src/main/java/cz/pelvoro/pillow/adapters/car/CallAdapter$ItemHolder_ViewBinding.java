/*
 * Connects the call row holder's fields to the views inside its inflated layout, and clears them
 * again. The constructor looks up each view by id, and a missing view or a wrong type fails right
 * away. unbind() may run only once for each binding.
 */
package cz.pelvoro.pillow.adapters.car;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class CallAdapter$ItemHolder_ViewBinding implements Unbinder {
  private CallAdapter.ItemHolder target;

  public CallAdapter$ItemHolder_ViewBinding(CallAdapter.ItemHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.holder_call_title, "field 'title'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.holder_call_desc, "field 'desc'", TextView.class);
    target.image2 = Utils.findRequiredViewAsType(source, R.id.holder_call_image2, "field 'image2'", ImageView.class);
    target.line = Utils.findRequiredView(source, R.id.holder_call_line, "field 'line'");
  }

  @Override
  public void unbind() {
    CallAdapter.ItemHolder target = this.target;
    // A second unbind() throws here, because the first call has already set target to null below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.desc = null;
    target.image2 = null;
    target.line = null;
  }
}

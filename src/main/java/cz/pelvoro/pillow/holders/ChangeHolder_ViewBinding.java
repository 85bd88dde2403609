/*
 * Fills the twelve view fields of a ChangeHolder from a row and clears them on unbind. The
 * constructor runs inside ButterKnife.bind; unbind nulls the same twelve fields and throws if it
 * is called a second time. The quoted field names serve only as error text when a lookup fails.
 */
package cz.pelvoro.pillow.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class ChangeHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; null after unbind, which lets unbind reject a repeated call.
   */
  private ChangeHolder target;

  @UiThread
  public ChangeHolder_ViewBinding(ChangeHolder target, View source) {
    this.target = target;

    // Each typed lookup finds the view by id inside source and casts it to the declared class; a
    // missing id or another class throws IllegalStateException naming the field.
    target.layout = Utils.findRequiredViewAsType(source, R.id.change_layout, "field 'layout'", LinearLayout.class);
    target.imageArrow = Utils.findRequiredViewAsType(source, R.id.change_arrow, "field 'imageArrow'", ImageView.class);
    // viewNoArrow, lineTop and lineBottom are untyped lookups, so these ids only have to exist in
    // the layout.
    target.viewNoArrow = Utils.findRequiredView(source, R.id.change_no_arrow, "field 'viewNoArrow'");
    target.textAmount = Utils.findRequiredViewAsType(source, R.id.change_amount, "field 'textAmount'", TextView.class);
    target.textSubAmount = Utils.findRequiredViewAsType(source, R.id.change_sub_amount, "field 'textSubAmount'", TextView.class);
    target.imageOk = Utils.findRequiredViewAsType(source, R.id.change_ok, "field 'imageOk'", ImageView.class);
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.change_title, "field 'textTitle'", TextView.class);
    target.textSubtitle1 = Utils.findRequiredViewAsType(source, R.id.change_subtitle1, "field 'textSubtitle1'", TextView.class);
    target.textSubtitle2 = Utils.findRequiredViewAsType(source, R.id.change_subtitle2, "field 'textSubtitle2'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.change_icon, "field 'icon'", ImageView.class);
    // Lookups are independent of each other, so their order does not matter; the first missing id
    // stops binding with an exception.
    target.lineTop = Utils.findRequiredView(source, R.id.change_line_top, "field 'lineTop'");
    target.lineBottom = Utils.findRequiredView(source, R.id.change_line_bottom, "field 'lineBottom'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeHolder target = this.target;
    // Reading target into a local first lets the field be nulled before the holder's own fields
    // are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field releases the row's views from the holder; using any field after this
    // point throws NullPointerException.
    target.layout = null;
    target.imageArrow = null;
    target.viewNoArrow = null;
    target.textAmount = null;
    target.textSubAmount = null;
    target.imageOk = null;
    target.textTitle = null;
    target.textSubtitle1 = null;
    target.textSubtitle2 = null;
    target.icon = null;
    target.lineTop = null;
    target.lineBottom = null;
  }
}

/*
 * Binds PolicyChangeActivity's price, date, list, progress and photo bottom-sheet views, and
 * routes four buttons to continue, close, take-photo and choose-photo methods. Each clickable view
 * is kept in its own field so unbind can detach its listener. unbind clears the activity fields
 * first, then removes the four listeners, and throws if called twice.
 */
package cz.pelvoro.pillow.activities.change;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class PolicyChangeActivity_ViewBinding implements Unbinder {
  private PolicyChangeActivity target;

  /**
   * These hold the four clickable views in binding order: continue, sheet close, take photo,
   * choose photo.
   */
  private View view7f090452;
  private View view7f09043c;
  private View view7f090441;
  private View view7f09043b;

  public PolicyChangeActivity_ViewBinding(PolicyChangeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PolicyChangeActivity_ViewBinding(final PolicyChangeActivity target, View source) {
    this.target = target;

    View view;
    target.textAfter = Utils.findRequiredViewAsType(source, R.id.policy_change_price_after, "field 'textAfter'", TextView.class);
    target.textBefore = Utils.findRequiredViewAsType(source, R.id.policy_change_price_before, "field 'textBefore'", TextView.class);
    target.textDate = Utils.findRequiredViewAsType(source, R.id.policy_change_date, "field 'textDate'", TextView.class);
    target.layoutDate = Utils.findRequiredViewAsType(source, R.id.policy_change_date_layout, "field 'layoutDate'", LinearLayout.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.policy_change_recycler, "field 'recycler'", RecyclerView.class);
    // The continue button is both a field and a click target, so it is cast into buttonContinue
    // and also kept for unbinding.
    view = Utils.findRequiredView(source, R.id.policy_change_continue, "field 'buttonContinue' and method 'onContinueClick'");
    target.buttonContinue = Utils.castView(view, R.id.policy_change_continue, "field 'buttonContinue'", Button.class);
    view7f090452 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContinueClick();
      }
    });
    // This uses the same R.id.progress that AddRiskActivity binds as a RelativeLayout, so the
    // overlay is expected to share that type.
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
    target.layoutSheetPhoto = Utils.findRequiredViewAsType(source, R.id.photo_bottom_sheet, "field 'layoutSheetPhoto'", LinearLayout.class);
    // The sheet buttons have method bindings only, so a missing one fails here rather than leaving
    // a dead button.
    view = Utils.findRequiredView(source, R.id.photo_bottom_close, "method 'newClose'");
    view7f09043c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.newClose();
      }
    });
    // Routes to photoTake with the same debounce as the other buttons.
    view = Utils.findRequiredView(source, R.id.photo_bottom_take, "method 'photoTake'");
    view7f090441 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.photoTake();
      }
    });
    // Routes to photoChoose; this is the last view stored for unbinding.
    view = Utils.findRequiredView(source, R.id.photo_bottom_choose, "method 'photoChoose'");
    view7f09043b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.photoChoose();
      }
    });
  }

  @Override
  public void unbind() {
    PolicyChangeActivity target = this.target;
    // Clearing target before the fields makes any later unbind call fail at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textAfter = null;
    target.textBefore = null;
    target.textDate = null;
    target.layoutDate = null;
    target.recycler = null;
    target.buttonContinue = null;
    target.progress = null;
    target.layoutSheetPhoto = null;

    // Each listener captures the activity, so each is removed and its view reference dropped.
    view7f090452.setOnClickListener(null);
    view7f090452 = null;
    view7f09043c.setOnClickListener(null);
    view7f09043c = null;
    view7f090441.setOnClickListener(null);
    view7f090441 = null;
    view7f09043b.setOnClickListener(null);
    view7f09043b = null;
  }
}

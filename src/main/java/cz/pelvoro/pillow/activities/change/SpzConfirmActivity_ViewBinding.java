/*
 * Connects SpzConfirmActivity to its layout when ButterKnife.bind creates this binder. The policy
 * id, plate and progress views are stored in the activity's fields. The finish and cancel buttons
 * have no fields and get debouncing click listeners that call onFinishClick and onCancelClick.
 * unbind clears those fields and listeners, and throws if called a second time.
 */
package cz.pelvoro.pillow.activities.change;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class SpzConfirmActivity_ViewBinding implements Unbinder {
  private SpzConfirmActivity target;

  /**
   * The two buttons are kept only so unbind can remove their listeners.
   */
  private View finishView;
  private View cancelView;

  public SpzConfirmActivity_ViewBinding(SpzConfirmActivity target) {
    // With no explicit root, the window's decor view is searched for the ids.
    this(target, target.getWindow().getDecorView());
  }

  public SpzConfirmActivity_ViewBinding(final SpzConfirmActivity target, View source) {
    this.target = target;

    View view;
    target.textPolicyId = Utils.findRequiredViewAsType(source, R.id.spz_confirm_policy_id, "field 'textPolicyId'", TextView.class);
    target.textSpz = Utils.findRequiredViewAsType(source, R.id.spz_confirm_spz, "field 'textSpz'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
    // A missing id fails the binding, and this description appears in the error.
    view = Utils.findRequiredView(source, R.id.spz_confirm_finish, "method 'onFinishClick'");
    finishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFinishClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.spz_confirm_cancel, "method 'onCancelClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    SpzConfirmActivity target = this.target;
    // Clearing target first makes a repeated unbind throw rather than touch views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textPolicyId = null;
    target.textSpz = null;
    target.progress = null;

    finishView.setOnClickListener(null);
    finishView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}

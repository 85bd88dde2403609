/*
 * Binds PolicyConfirmActivity's annotated fields to views looked up in its layout, and routes
 * clicks on three views to doneClick, finishClick and cancelClick. unbind reverses both. Clicks
 * pass through DebouncingOnClickListener, which ignores a click that comes too soon after another.
 */
package cz.pelvoro.pillow.activities.change;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.documents.DocumentsView;

public class PolicyConfirmActivity_ViewBinding implements Unbinder {
  private PolicyConfirmActivity target;

  /**
   * The click views are kept so unbind can remove their listeners.
   */
  private View view2131297373;

  private View view2131297368;

  private View view2131297374;

  /**
   * Looks views up in the activity's decor view, so any view in its window can be bound.
   */
  public PolicyConfirmActivity_ViewBinding(PolicyConfirmActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PolicyConfirmActivity_ViewBinding(final PolicyConfirmActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws, naming the field, when the id is missing or the view has another type,
    // so a layout mismatch shows up at bind time and not as a later null.
    target.textAfter = Utils.findRequiredViewAsType(source, R.id.policy_confirm_price_after, "field 'textAfter'", TextView.class);
    target.textBefore = Utils.findRequiredViewAsType(source, R.id.policy_confirm_price_before, "field 'textBefore'", TextView.class);
    target.textDate = Utils.findRequiredViewAsType(source, R.id.policy_confirm_date, "field 'textDate'", TextView.class);
    target.documentsView = Utils.findRequiredViewAsType(source, R.id.policy_confirm_documents, "field 'documentsView'", DocumentsView.class);
    target.layoutDocuments = Utils.findRequiredViewAsType(source, R.id.policy_confirm_documents_layout, "field 'layoutDocuments'", LinearLayout.class);
    target.layoutFinish = Utils.findRequiredViewAsType(source, R.id.policy_confirm_finish_layout, "field 'layoutFinish'", LinearLayout.class);
    target.textDocuments = Utils.findRequiredViewAsType(source, R.id.policy_confirm_documents_info, "field 'textDocuments'", TextView.class);
    // The done view is looked up once and serves both as the buttonDone field and as the doneClick
    // target.
    view = Utils.findRequiredView(source, R.id.policy_confirm_done, "field 'buttonDone' and method 'doneClick'");
    target.buttonDone = Utils.castView(view, R.id.policy_confirm_done, "field 'buttonDone'", Button.class);
    view2131297373 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doneClick();
      }
    });
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
    // The finish and cancel views are only click targets and have no fields in the activity.
    view = Utils.findRequiredView(source, R.id.policy_confirm_finish, "method 'finishClick'");
    view2131297374 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.finishClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.policy_confirm_cancel, "method 'cancelClick'");
    view2131297368 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    PolicyConfirmActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields and listeners drops the references between the views and the activity.
    target.textAfter = null;
    target.textBefore = null;
    target.textDate = null;
    target.documentsView = null;
    target.layoutDocuments = null;
    target.layoutFinish = null;
    target.textDocuments = null;
    target.buttonDone = null;
    target.progress = null;

    view2131297373.setOnClickListener(null);
    view2131297373 = null;
    view2131297374.setOnClickListener(null);
    view2131297374 = null;
    view2131297368.setOnClickListener(null);
    view2131297368 = null;
  }
}

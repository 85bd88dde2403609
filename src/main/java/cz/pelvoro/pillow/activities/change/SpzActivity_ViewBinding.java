/*
 * Connects SpzActivity's annotated fields and handlers to the views of its layout when
 * ButterKnife.bind creates this binder. Each id is looked up as a required view and stored in the
 * activity's field. Text changes in the plate field are forwarded to kmChanged, and clicks on the
 * confirm button go to confirm. unbind reverses this once, clearing the activity's fields and
 * detaching both listeners.
 */
package cz.pelvoro.pillow.activities.change;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class SpzActivity_ViewBinding implements Unbinder {
  private SpzActivity target;

  /**
   * The views that carry listeners are kept so unbind can detach exactly those listeners.
   */
  private View spzNewView;
  private TextWatcher spzNewWatcher;
  private View confirmView;

  public SpzActivity_ViewBinding(SpzActivity target) {
    // With no explicit root, the window's decor view is searched for the ids.
    this(target, target.getWindow().getDecorView());
  }

  public SpzActivity_ViewBinding(final SpzActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent, and the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.spz_new, "field 'editSpzNew' and method 'kmChanged'");
    target.editSpzNew = Utils.castView(view, R.id.spz_new, "field 'editSpzNew'", EditText.class);
    spzNewView = view;
    // Only onTextChanged is forwarded, so kmChanged runs on every edit, including text set from
    // code.
    spzNewWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.kmChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(spzNewWatcher);
    target.textSpzOld = Utils.findRequiredViewAsType(source, R.id.spz_old, "field 'textSpzOld'", TextView.class);
    target.textSpzError = Utils.findRequiredViewAsType(source, R.id.spz_spz_error, "field 'textSpzError'", TextView.class);
    target.lineSpz = Utils.findRequiredView(source, R.id.spz_spz_line, "field 'lineSpz'");
    target.switchClientAgree = Utils.findRequiredViewAsType(source, R.id.spz_agree, "field 'switchClientAgree'", Switch.class);
    target.lineClientAgree = Utils.findRequiredView(source, R.id.spz_agree_line, "field 'lineClientAgree'");
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.spz_confirm, "field 'buttonConfirm' and method 'confirm'");
    target.buttonConfirm = Utils.castView(view, R.id.spz_confirm, "field 'buttonConfirm'", Button.class);
    confirmView = view;
    // The debouncing listener filters rapid repeat clicks before calling confirm.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm();
      }
    });
  }

  @Override
  public void unbind() {
    SpzActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of touching fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so the activity keeps no view references; the listeners are then
    // removed from the stored views.
    target.editSpzNew = null;
    target.textSpzOld = null;
    target.textSpzError = null;
    target.lineSpz = null;
    target.switchClientAgree = null;
    target.lineClientAgree = null;
    target.progress = null;
    target.buttonConfirm = null;

    ((TextView) spzNewView).removeTextChangedListener(spzNewWatcher);
    spzNewWatcher = null;
    spzNewView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}

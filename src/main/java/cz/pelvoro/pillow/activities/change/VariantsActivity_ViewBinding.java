/*
 * Connects VariantsActivity's three view fields and its done handler to views found by id under a
 * root view. unbind undoes this so the activity no longer holds the views.
 */
package cz.pelvoro.pillow.activities.change;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class VariantsActivity_ViewBinding implements Unbinder {
  private VariantsActivity target;

  private View viewDone;

  /**
   * Searches from the activity window's decor view, so every view in the content layout can be
   * found.
   */
  public VariantsActivity_ViewBinding(VariantsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VariantsActivity_ViewBinding(final VariantsActivity target, View source) {
    this.target = target;

    View view;
    target.textProperty = Utils.findRequiredViewAsType(source, R.id.variants_property, "field 'textProperty'", TextView.class);
    target.textValue = Utils.findRequiredViewAsType(source, R.id.variants_value, "field 'textValue'", TextView.class);
    target.wheelValues = Utils.findRequiredViewAsType(source, R.id.variants_wheel, "field 'wheelValues'", NumberPicker.class);
    // A required lookup, so a layout without this id fails at bind time rather than on the first
    // tap.
    view = Utils.findRequiredView(source, R.id.variants_done, "method 'done'");
    viewDone = view;
    // The debouncing listener filters out rapid repeat clicks, so one burst of taps calls done
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.done();
      }
    });
  }

  @Override
  public void unbind() {
    VariantsActivity target = this.target;
    // A second unbind call throws, because target is already null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textProperty = null;
    target.textValue = null;
    target.wheelValues = null;

    // Removes the listener, whose anonymous class holds the activity.
    viewDone.setOnClickListener(null);
    viewDone = null;
  }
}

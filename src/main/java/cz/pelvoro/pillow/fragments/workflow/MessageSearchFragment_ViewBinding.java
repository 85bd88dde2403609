/*
 * Connects MessageSearchFragment's annotated fields and click methods to an inflated layout. The
 * constructor looks up each view by id, casts it into the matching fragment field and, for the
 * five toggle and picker buttons and the wheel's cancel control, sets a click listener that calls
 * the fragment method. It keeps every view that has a listener so unbind can detach it. unbind
 * then clears the fragment's view fields, and it may be called only once.
 */
package cz.pelvoro.pillow.fragments.workflow;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class MessageSearchFragment_ViewBinding implements Unbinder {
  private MessageSearchFragment target;

  private View allView;
  private View policyView;
  private View otherView;
  private View dateView;
  private View whatView;
  private View cancelView;

  /**
   * Every lookup is required: a missing id or wrong view type fails here, and the description
   * string names the field or method involved.
   */
  public MessageSearchFragment_ViewBinding(final MessageSearchFragment target, View source) {
    this.target = target;

    View view;
    target.recycler = Utils.findRequiredViewAsType(source, R.id.message_search_recycler, "field 'recycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.message_search_all, "field 'buttonAll' and method 'all'");
    target.buttonAll = Utils.castView(view, R.id.message_search_all, "field 'buttonAll'", Button.class);
    allView = view;
    // ButterKnife's debouncing listener ignores further clicks on any bound view until the main
    // thread has run its posted reset, so a double tap calls all() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.all();
      }
    });
    view = Utils.findRequiredView(source, R.id.message_search_policy, "field 'buttonPolicy' and method 'policy'");
    target.buttonPolicy = Utils.castView(view, R.id.message_search_policy, "field 'buttonPolicy'", Button.class);
    policyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.policy();
      }
    });
    view = Utils.findRequiredView(source, R.id.message_search_other, "field 'buttonOther' and method 'other'");
    target.buttonOther = Utils.castView(view, R.id.message_search_other, "field 'buttonOther'", Button.class);
    otherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.other();
      }
    });
    view = Utils.findRequiredView(source, R.id.message_search_date, "field 'buttonDate' and method 'date'");
    target.buttonDate = Utils.castView(view, R.id.message_search_date, "field 'buttonDate'", Button.class);
    dateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.date();
      }
    });
    view = Utils.findRequiredView(source, R.id.message_search_what, "field 'buttonWhat' and method 'what'");
    target.buttonWhat = Utils.castView(view, R.id.message_search_what, "field 'buttonWhat'", Button.class);
    whatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.what();
      }
    });
    target.wheel = Utils.findRequiredViewAsType(source, R.id.message_search_wheel, "field 'wheel'", NumberPicker.class);
    target.wheelLayout = Utils.findRequiredViewAsType(source, R.id.message_search_wheel_layout, "field 'wheelLayout'", LinearLayout.class);
    target.wheelSearch = Utils.findRequiredViewAsType(source, R.id.message_search_wheel_search, "field 'wheelSearch'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
    // The cancel control has no fragment field; it is looked up only to attach the cancel()
    // listener and is kept so unbind can detach it.
    view = Utils.findRequiredView(source, R.id.message_search_wheel_cancel, "method 'cancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
  }

  /**
   * Clears the target first, so a second call throws instead of running with a null target.
   */
  @Override
  public void unbind() {
    MessageSearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields keeps it from holding the old view tree after its view is
    // destroyed.
    target.recycler = null;
    target.buttonAll = null;
    target.buttonPolicy = null;
    target.buttonOther = null;
    target.buttonDate = null;
    target.buttonWhat = null;
    target.wheel = null;
    target.wheelLayout = null;
    target.wheelSearch = null;
    target.progress = null;

    // Removing each listener drops its reference to the target fragment from views that may still
    // be alive.
    allView.setOnClickListener(null);
    allView = null;
    policyView.setOnClickListener(null);
    policyView = null;
    otherView.setOnClickListener(null);
    otherView = null;
    dateView.setOnClickListener(null);
    dateView = null;
    whatView.setOnClickListener(null);
    whatView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}

/*
 * Connects RemindersFragment to its inflated layout: the constructor finds each view by id, stores
 * it in the fragment's field, and gives the three tab buttons click listeners that call
 * remindersOn, remindersOff and remindersTemplates. Each lookup throws if the view is missing or
 * has the wrong type, and the string argument names the field in the message. unbind reverses this
 * exactly once by clearing every field and listener.
 */
package cz.pelvoro.pillow.fragments.reminder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class RemindersFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; unbind sets this to null to mark the binding as
   * released.
   */
  private RemindersFragment target;

  /**
   * The tab views are kept so unbind can remove their click listeners after the fragment's fields
   * are cleared.
   */
  private View viewButtonOn;
  private View viewButtonOff;
  private View viewButtonTemplates;

  public RemindersFragment_ViewBinding(final RemindersFragment target, View source) {
    this.target = target;

    View view;
    target.recycler = Utils.findRequiredViewAsType(source, R.id.reminders_recycler, "field 'recycler'", RecyclerView.class);
    target.textOn = Utils.findRequiredViewAsType(source, R.id.reminders_on_text, "field 'textOn'", TextView.class);
    target.textOff = Utils.findRequiredViewAsType(source, R.id.reminders_off_text, "field 'textOff'", TextView.class);
    target.textTemplates = Utils.findRequiredViewAsType(source, R.id.reminders_templates_text, "field 'textTemplates'", TextView.class);
    target.textOnCount = Utils.findRequiredViewAsType(source, R.id.reminders_on_count, "field 'textOnCount'", TextView.class);
    target.textOffCount = Utils.findRequiredViewAsType(source, R.id.reminders_off_count, "field 'textOffCount'", TextView.class);
    target.textTemplatesCount = Utils.findRequiredViewAsType(source, R.id.reminders_templates_count, "field 'textTemplatesCount'", TextView.class);
    // Looked up as a plain View first, so the same view can be cast into the field and also
    // receive the listener.
    view = Utils.findRequiredView(source, R.id.reminders_on, "field 'buttonOn' and method 'remindersOn'");
    target.buttonOn = Utils.castView(view, R.id.reminders_on, "field 'buttonOn'", LinearLayout.class);
    viewButtonOn = view;
    // DebouncingOnClickListener ignores a click that arrives before it re-enables itself on the
    // next main-thread pass, so a rapid double tap runs the tab method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.remindersOn();
      }
    });
    view = Utils.findRequiredView(source, R.id.reminders_off, "field 'buttonOff' and method 'remindersOff'");
    target.buttonOff = Utils.castView(view, R.id.reminders_off, "field 'buttonOff'", LinearLayout.class);
    viewButtonOff = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.remindersOff();
      }
    });
    view = Utils.findRequiredView(source, R.id.reminders_templates, "field 'buttonTemplates' and method 'remindersTemplates'");
    target.buttonTemplates = Utils.castView(view, R.id.reminders_templates, "field 'buttonTemplates'", LinearLayout.class);
    viewButtonTemplates = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.remindersTemplates();
      }
    });
    target.layoutRefresh = Utils.findRequiredViewAsType(source, R.id.reminders_refresh, "field 'layoutRefresh'", SwipeRefreshLayout.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
    target.textEmptyRecycler = Utils.findRequiredViewAsType(source, R.id.reminders_empty_recycler, "field 'textEmptyRecycler'", TextView.class);
  }

  @Override
  public void unbind() {
    RemindersFragment target = this.target;
    // A second call fails here, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.textOn = null;
    target.textOff = null;
    target.textTemplates = null;
    target.textOnCount = null;
    target.textOffCount = null;
    target.textTemplatesCount = null;
    target.buttonOn = null;
    target.buttonOff = null;
    target.buttonTemplates = null;
    target.layoutRefresh = null;
    target.progress = null;
    target.textEmptyRecycler = null;

    // Removing the listeners drops the views' references to the anonymous classes, which hold the
    // fragment.
    viewButtonOn.setOnClickListener(null);
    viewButtonOn = null;
    viewButtonOff.setOnClickListener(null);
    viewButtonOff = null;
    viewButtonTemplates.setOnClickListener(null);
    viewButtonTemplates = null;
  }
}

/*
 * Connects WorkflowFragment's view fields and click handlers to its inflated layout, and later
 * detaches them. The constructor looks up each required view by id, casts it to the field's type
 * and writes it into the fragment. The two toggle buttons also receive debounced click listeners
 * that call showMessages and showTasks. unbind nulls every field and listener and can run only
 * once.
 */
package cz.pelvoro.pillow.fragments.workflow;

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

public class WorkflowFragment_ViewBinding implements Unbinder {
  private WorkflowFragment target;

  /**
   * Holds the messages toggle view so unbind can remove its click listener.
   */
  private View view2131297700;

  /**
   * Holds the tasks toggle view for the same reason.
   */
  private View view2131297705;

  public WorkflowFragment_ViewBinding(final WorkflowFragment target, View source) {
    this.target = target;

    View view;
    // The description string names the field in the error raised when the view is missing or has
    // the wrong type.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.workflow_recycler, "field 'recycler'", RecyclerView.class);
    target.textEmptyRecycler = Utils.findRequiredViewAsType(source, R.id.workflow_empty_recycler, "field 'textEmptyRecycler'", TextView.class);
    // One lookup serves both the field and the click binding, hence the combined description.
    view = Utils.findRequiredView(source, R.id.workflow_messages, "field 'buttonMessages' and method 'showMessages'");
    target.buttonMessages = Utils.castView(view, R.id.workflow_messages, "field 'buttonMessages'", LinearLayout.class);
    view2131297700 = view;
    // The debouncing listener ignores rapid repeated taps, so the page switch runs once per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMessages();
      }
    });
    view = Utils.findRequiredView(source, R.id.workflow_tasks, "field 'buttonTasks' and method 'showTasks'");
    target.buttonTasks = Utils.castView(view, R.id.workflow_tasks, "field 'buttonTasks'", LinearLayout.class);
    view2131297705 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTasks();
      }
    });
    target.textMessagesCount = Utils.findRequiredViewAsType(source, R.id.workflow_messages_count, "field 'textMessagesCount'", TextView.class);
    target.textTasksCount = Utils.findRequiredViewAsType(source, R.id.workflow_tasks_count, "field 'textTasksCount'", TextView.class);
    target.textMessages = Utils.findRequiredViewAsType(source, R.id.workflow_messages_text, "field 'textMessages'", TextView.class);
    target.textTasks = Utils.findRequiredViewAsType(source, R.id.workflow_tasks_text, "field 'textTasks'", TextView.class);
    target.layoutRefresh = Utils.findRequiredViewAsType(source, R.id.workflow_refresh, "field 'layoutRefresh'", SwipeRefreshLayout.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    WorkflowFragment target = this.target;
    // A second call throws, because `target` was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.textEmptyRecycler = null;
    target.buttonMessages = null;
    target.buttonTasks = null;
    target.textMessagesCount = null;
    target.textTasksCount = null;
    target.textMessages = null;
    target.textTasks = null;
    target.layoutRefresh = null;
    target.progress = null;

    // Detaching the listeners stops a lingering view from calling back into the fragment.
    view2131297700.setOnClickListener(null);
    view2131297700 = null;
    view2131297705.setOnClickListener(null);
    view2131297705 = null;
  }
}

/*
 * Binds the title, subtitle and icon of a TasksAdapter.TaskHolder from a task row, and clears them
 * on unbind. Every lookup is required, and a second unbind throws.
 */
package cz.pelvoro.pillow.adapters.workflow;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class TasksAdapter$TaskHolder_ViewBinding implements Unbinder {
  private TasksAdapter.TaskHolder target;

  @UiThread
  public TasksAdapter$TaskHolder_ViewBinding(TasksAdapter.TaskHolder target, View source) {
    this.target = target;

    // The lookup fails and names the quoted field if the id is absent or the view is not of the
    // given type.
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.tasks_title, "field 'textTitle'", TextView.class);
    target.textSubtitle = Utils.findRequiredViewAsType(source, R.id.tasks_subtitle, "field 'textSubtitle'", TextView.class);
    target.imageIcon = Utils.findRequiredViewAsType(source, R.id.tasks_icon, "field 'imageIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TasksAdapter.TaskHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first is what makes a repeated unbind throw above.
    this.target = null;

    target.textTitle = null;
    target.textSubtitle = null;
    target.imageIcon = null;
  }
}

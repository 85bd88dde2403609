/*
 * Binds the ok button in TaskSentFragment's layout to its ok method through a debouncing click
 * listener. unbind removes that listener and throws if it is called a second time.
 */
package cz.pelvoro.pillow.fragments.workflow;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.pelvoro.pillow.R;

public class TaskSentFragment_ViewBinding implements Unbinder {
  private TaskSentFragment target;

  /**
   * Held so that unbind can clear the listener set on this button.
   */
  private View okView;

  public TaskSentFragment_ViewBinding(final TaskSentFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.task_sent_ok, "method 'ok'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ok();
      }
    });
  }

  @Override
  public void unbind() {
    TaskSentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    okView.setOnClickListener(null);
    okView = null;
  }
}

/*
 * Lists workflow tasks in a RecyclerView under a fixed header row whose button asks the listener
 * for a new task. Row 0 is always the header and row n shows task n - 1, so getItemCount,
 * getItemViewType and onBindViewHolder all share that offset of one. Tapping a task row passes
 * that task to TasksListener.
 */
package cz.pelvoro.pillow.adapters.workflow;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.holders.HeaderButtonHolder;
import cz.pelvoro.pillow.models.workflow.GwtXmlTask;

import java.util.List;

public class TasksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept as the caller's list, not copied; rows index it directly.
     */
    List<GwtXmlTask> tasks;
    TasksListener listener;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TASK = 1;

    public interface TasksListener {
        void onNewTask();
        void onTaskClick(GwtXmlTask taskIn);
    }

    public TasksAdapter(List<GwtXmlTask> tasksIn, TasksListener listenerIn) {
        listener = listenerIn;
        tasks = tasksIn;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return HeaderButtonHolder.newInstance(parent);
        }
        else if (viewType == TYPE_TASK) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_tasks,
                    parent, false);
            return new TaskHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderIn, int position) {
        if (holderIn instanceof HeaderButtonHolder) {
            HeaderButtonHolder holder = (HeaderButtonHolder) holderIn;
            // The header gets the new-task label and chat image, and its button calls onNewTask.
            holder.buttonNew.setText(R.string.new_task);
            holder.buttonNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onNewTask();
                }
            });
            holder.image.setImageResource(R.drawable.pillow_chat);
        }
        else if (holderIn instanceof TaskHolder) {
            TaskHolder holder = (TaskHolder) holderIn;
            // The header occupies position 0, so position 1 shows the first task.
            final GwtXmlTask task = tasks.get(position - 1);
            holder.textTitle.setText(task.getName());
            PolicyCacheEntry policy = task.getPolicy();
            // Both branches set visibility because RecyclerView reuses holders; without the first
            // one, a recycled row that had no policy would keep its subtitle hidden.
            if (policy != null) {
                holder.textSubtitle.setVisibility(View.VISIBLE);
                holder.textSubtitle.setText(policy.getName());
            }
            else {
                holder.textSubtitle.setVisibility(View.GONE);
            }
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTaskClick(task);
                }
            });
            // Unread tasks get the normal message icon and read ones get the light gray icon.
            holder.imageIcon.setImageResource(task.isUnread() ? R.drawable.ic_message : R.drawable.ic_message_light_gray);
        }
    }

    @Override
    public int getItemCount() {
        // The header is always present, so an empty list still gives one row.
        return tasks.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the literals 0 and 1, which equal TYPE_HEADER and TYPE_TASK.
        if (position == 0) {
            return 0;
        }
        else {
            return 1;
        }
    }

    /**
     * Holds a task row's views. ButterKnife fills the annotated fields, and view keeps the whole
     * row for the click listener.
     */
    public class TaskHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tasks_title)
        TextView textTitle;
        @BindView(R.id.tasks_subtitle)
        TextView textSubtitle;
        @BindView(R.id.tasks_icon)
        ImageView imageIcon;
        View view;

        TaskHolder(View viewIn) {
            super(viewIn);
            view = viewIn;
            ButterKnife.bind(this, viewIn);
        }
    }
}

/*
 * Lists reminders under a header row: position 0 is the header with a new-reminder button and each
 * later position n shows reminders.get(n - 1). A reminder row shows its name and icon plus either
 * a set prompt or the remaining time, optionally with a done button. Taps go out through
 * RemindersListener as select, done or new-reminder events that carry the reminder object rather
 * than a position.
 */
package cz.pelvoro.pillow.adapters.reminder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.holders.HeaderButtonHolder;
import cz.pelvoro.pillow.models.reminder.GwtXmlReminder;
import cz.pelvoro.pillow.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RemindersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The reminder passed to these callbacks is the same object held in the list.
     */
    public interface RemindersListener {
        void onReminderSelect(GwtXmlReminder reminder);
        void onReminderDone(GwtXmlReminder reminder);
        void onNewReminder();
    }

    public static class ReminderHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.holder_reminder_name) public TextView name;
        @BindView(R.id.holder_reminder_time) public TextView time;
        @BindView(R.id.holder_reminder_time_desc) public TextView timeDesc;
        @BindView(R.id.holder_reminder_icon) public ImageView icon;
        @BindView(R.id.holder_reminder_button) public Button button;
        @BindView(R.id.holder_reminder_line) public View line;
        @BindView(R.id.holder_reminder_space_bottom) public View spaceBottom;
        @BindView(R.id.holder_reminder_space_top) public View spaceTop;

        /**
         * Kept so the whole row can take a tap and supply a Context.
         */
        View view;

        public ReminderHolder(View view) {
            super(view);
            this.view = view;

            ButterKnife.bind(this, view);
        }

        public static ReminderHolder newInstance(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_reminder, parent, false);
            return new ReminderHolder(view);
        }
    }

    private static final int TYPE_HEAD = 0, TYPE_REMINDER = 1;

    List<GwtXmlReminder> reminders;

    RemindersListener listener;

    public RemindersAdapter(RemindersListener listener) {
        this.listener = listener;
        // Starts empty so the list shows only the header row until setReminders is called.
        this.reminders = new ArrayList<>();
    }

    /**
     * Replaces the list reference and rebinds everything; the list is not copied.
     */
    public void setReminders(List<GwtXmlReminder> reminders) {
        this.reminders = reminders;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD) return HeaderButtonHolder.newInstance(parent);

        if (viewType == TYPE_REMINDER) return ReminderHolder.newInstance(parent);

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderButtonHolder) {
            final HeaderButtonHolder headerHolder = (HeaderButtonHolder) holder;

            headerHolder.buttonNew.setVisibility(View.VISIBLE);
            headerHolder.buttonNew.setText(R.string.new_reminder);
            headerHolder.image.setImageResource(R.drawable.pillow_pripominky);

            headerHolder.buttonNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onNewReminder();
                }
            });
        } else if (holder instanceof ReminderHolder) {
            final ReminderHolder reminderHolder = (ReminderHolder) holder;
            final Context context = reminderHolder.view.getContext();

            // Offset by one because position 0 is the header; position 1 shows the first reminder.
            final GwtXmlReminder reminder = reminders.get(position - 1);
            reminderHolder.name.setText(reminder.getName());
            reminderHolder.icon.setImageResource(reminder.getIconResId());

            // Disabled reminders and templates show the set label in plain text colour with
            // description, button and divider hidden; the click listener is cleared too, since a
            // recycled holder may still carry one.
            if (!reminder.getEnabled() || reminder.getTemplate()) {
                reminderHolder.time.setText(R.string.set);
                reminderHolder.time.setTextColor(ContextCompat.getColor(context, R.color.textColor));
                reminderHolder.timeDesc.setVisibility(View.GONE);
                reminderHolder.button.setVisibility(View.GONE);
                reminderHolder.line.setVisibility(View.GONE);
                reminderHolder.button.setOnClickListener(null);
            } else {
                reminderHolder.time.setText(reminder.getTimeRemaining(context));
                // Above zero uses textColor; zero or below uses the theme's baseColor.
                reminderHolder.time.setTextColor(reminder.getTimeRemainingIndex() > 0 ? ContextCompat.getColor(context, R.color.textColor) : Utils.getAttrColor(context, R.attr.baseColor));

                // Index 0 hides the description, index 1 labels it remain, and any other index
                // after_term; for example 2 gives after_term in textColor.
                if (reminder.getTimeRemainingIndex() == 0) {
                    reminderHolder.timeDesc.setVisibility(View.GONE);
                    reminderHolder.timeDesc.setText("");
                } else {
                    reminderHolder.timeDesc.setVisibility(View.VISIBLE);
                    reminderHolder.timeDesc.setText(reminder.getTimeRemainingIndex() == 1 ? R.string.remain : R.string.after_term);
                }
                reminderHolder.timeDesc.setTextColor(reminder.getTimeRemainingIndex() > 0 ? ContextCompat.getColor(context, R.color.textColor) : Utils.getAttrColor(context, R.attr.baseColor));

                // Otherwise the button and divider are hidden and the old listener dropped, so a
                // recycled holder cannot report done for another reminder.
                if (reminder.showDone()) {
                    reminderHolder.button.setText(R.string.done);
                    reminderHolder.button.setVisibility(View.VISIBLE);
                    reminderHolder.line.setVisibility(View.VISIBLE);

                    reminderHolder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onReminderDone(reminder);
                        }
                    });

                } else {
                    reminderHolder.button.setVisibility(View.GONE);
                    reminderHolder.line.setVisibility(View.GONE);
                    reminderHolder.button.setOnClickListener(null);
                }
            }

            // Set for every reminder row whatever its state, so disabled and template reminders
            // can still be selected.
            reminderHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onReminderSelect(reminder);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra for the header, so an empty list still yields one row.
        return reminders.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_HEAD;

        return TYPE_REMINDER;
    }
}

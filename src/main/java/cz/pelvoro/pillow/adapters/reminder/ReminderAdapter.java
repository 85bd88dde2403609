/*
 * Drives the edit screen for one reminder as a fixed list of rows, where each adapter position is
 * one of the public row constants and getItemViewType maps it to one of five holder kinds.
 * onBindViewHolder fills each holder from the shared reminder. The text watchers and switch
 * listeners it attaches write edits straight back into that object, then report them through
 * ReminderListener.onChange. Buttons, value rows and the header icon only report the tapped
 * position or event to the listener. Toggling repeat rebinds every row so the period row can
 * appear or collapse.
 */
package cz.pelvoro.pillow.adapters.reminder;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.holders.EditHolder;
import cz.pelvoro.pillow.holders.HeaderButtonHolder;
import cz.pelvoro.pillow.holders.OrangeButtonHolder;
import cz.pelvoro.pillow.holders.SwitchHolder;
import cz.pelvoro.pillow.holders.ValueHolder;
import cz.pelvoro.pillow.models.reminder.GwtXmlReminder;
import cz.pelvoro.pillow.utils.Utils;

public class ReminderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types used by getItemViewType and onCreateViewHolder, kept apart from the row position
     * constants below.
     */
    private static final int TYPE_VALUE = 0, TYPE_SWITCH = 1, TYPE_HEAD = 2, TYPE_EDIT = 3, TYPE_BUTTON = 4;

    /**
     * onSelect gets the row constant of a tapped button or value row, onChange follows every name,
     * description, enabled or repeat edit, and onIcon follows a tap on the header icon.
     */
    public interface ReminderListener {
        void onSelect(int id);
        void onChange(GwtXmlReminder reminder);
        void onIcon();
    }

    /**
     * Row positions in display order. Rows never move, so a position alone tells which field a
     * holder shows; BUTTON_REMOVE exists only for an existing reminder, as getItemCount shows.
     */
    public static final int HEADER = 0, EDIT_NAME = 1, SWITCH_ENABLED = 2, VALUE_DATE = 3, VALUE_TIME = 4,
            SWITCH_REPEAT = 5, VALUE_PERIOD = 6, VALUE_NOTIFY = 7, EDIT_DESC = 8, BUTTON_CONTINUE = 9, BUTTON_REMOVE = 10;

    private GwtXmlReminder reminder;
    private ReminderListener listener;
    private boolean newReminder;

    public ReminderAdapter(GwtXmlReminder reminder, boolean newReminder, ReminderListener listener) {
        this.listener = listener;
        this.reminder = reminder;
        this.newReminder = newReminder;
    }

    /**
     * Rebinds all rows so they show the new values; the listeners read this field, so later edits
     * go to the new object.
     */
    public void setReminder(GwtXmlReminder reminder) {
        this.reminder = reminder;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_VALUE) return ValueHolder.newInstance(parent);

        if (viewType == TYPE_SWITCH) return SwitchHolder.newInstance(parent);

        if (viewType == TYPE_HEAD) return HeaderButtonHolder.newInstance(parent);

        if (viewType == TYPE_EDIT) return EditHolder.newInstance(parent);

        if (viewType == TYPE_BUTTON) return OrangeButtonHolder.newInstance(parent);

        // getItemViewType only yields the five types above, so this return is not reached.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Header row: the image gets full width, a height of the button_width dimension and large
        // padding, so the reminder icon sits fit-centred in a box; the shared header's new button
        // is hidden.
        if (holder instanceof HeaderButtonHolder) {
            final HeaderButtonHolder headerHolder = (HeaderButtonHolder) holder;
            final Context context = headerHolder.image.getContext();

            headerHolder.buttonNew.setVisibility(View.GONE);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.button_width));
            headerHolder.image.setLayoutParams(lp);
            int padd = context.getResources().getDimensionPixelSize(R.dimen.large);
            headerHolder.image.setPadding(padd, padd, padd, padd);
            headerHolder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            headerHolder.image.setImageResource(reminder.getIconResId());

            headerHolder.icon.setVisibility(View.VISIBLE);
            headerHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onIcon();
                }
            });
        } else if (holder instanceof OrangeButtonHolder) {
            final OrangeButtonHolder buttonHolder = (OrangeButtonHolder) holder;
            final Context context = buttonHolder.button.getContext();

            // Any other button row is the remove row, drawn as base-coloured text on the plain
            // background instead of white on the orange drawable.
            if (position == BUTTON_CONTINUE) {
                buttonHolder.button.setText(newReminder ? R.string.new_reminder : R.string.save_reminder);
                buttonHolder.button.setTextColor(ContextCompat.getColor(context, R.color.white));
                buttonHolder.button.setBackgroundResource(R.drawable.orange_button);
            } else {
                buttonHolder.button.setText(R.string.remove_reminder);
                buttonHolder.button.setTextColor(Utils.getAttrColor(context,R.attr.baseColor));
                buttonHolder.button.setBackgroundColor(ContextCompat.getColor(context, R.color.background));
            }

            // The position captured at bind stays valid because rows never shift, so onSelect
            // receives BUTTON_CONTINUE or BUTTON_REMOVE.
            buttonHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelect(position);
                }
            });
        } else if (holder instanceof EditHolder) {
            EditHolder editHolder = (EditHolder) holder;

            // Hint and input type are reset on each bind because a recycled holder may carry
            // settings from the other edit row.
            editHolder.value.setHint("");
            editHolder.value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

            switch (position) {
                case EDIT_DESC:
                    editHolder.title.setVisibility(View.GONE);
                    editHolder.value.setHint(R.string.desc_hint);

                    // Old watchers go before setText; otherwise a watcher left on a holder reused
                    // from the name row would copy the description into the name and call
                    // onChange, and watchers would pile up.
                    editHolder.value.clearTextChangedListeners();
                    editHolder.value.setText(reminder.getDescription());
                    editHolder.value.setSingleLine(false);
                    // Each keystroke copies the full text into the description and notifies the
                    // listener.
                    editHolder.value.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            reminder.setDescription(s.toString());
                            listener.onChange(reminder);
                        }
                        @Override
                        public void afterTextChanged(Editable s) {}
                    });
                    break;
                case EDIT_NAME:
                    editHolder.title.setText(R.string.reminder_name);
                    editHolder.title.setVisibility(View.VISIBLE);
                    editHolder.value.setHint("");

                    // Cleared for the same reason, so binding the name cannot write it into the
                    // description through a leftover watcher.
                    editHolder.value.clearTextChangedListeners();
                    editHolder.value.setText(reminder.getName());
                    editHolder.value.setSingleLine(true);
                    editHolder.value.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            reminder.setName(s.toString());
                            listener.onChange(reminder);
                        }
                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    break;
            }
        } else if (holder instanceof SwitchHolder) {
            final SwitchHolder switchHolder = (SwitchHolder) holder;

            switch (position) {
                case SWITCH_ENABLED:
                    switchHolder.switchSetting.setText(R.string.enabled);
                    // Removing the listener before setChecked keeps the stored value from being
                    // echoed back as a user change or written into the other switch's field.
                    switchHolder.switchSetting.setOnCheckedChangeListener(null);
                    switchHolder.switchSetting.setChecked(reminder.getEnabled());
                    switchHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
                            reminder.setEnabled(enabled);
                            listener.onChange(reminder);
                        }
                    });
                    break;
                case SWITCH_REPEAT:
                    switchHolder.switchSetting.setText(R.string.repeat);
                    switchHolder.switchSetting.setOnCheckedChangeListener(null);
                    switchHolder.switchSetting.setChecked(reminder.getRepeat());
                    switchHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
                            reminder.setRepeat(enabled);
                            listener.onChange(reminder);
                            // Rebinding all rows lets the VALUE_PERIOD row pick up the new repeat
                            // flag and show or collapse.
                            notifyDataSetChanged();
                        }
                    });
                    break;
            }
        } else if (holder instanceof ValueHolder) {
            ValueHolder valueHolder = (ValueHolder) holder;
            final Context context = valueHolder.view.getContext();

            switch (position) {
                case VALUE_DATE:
                    // Forced visible because a recycled holder may have been collapsed while it
                    // showed the period row.
                    setRowVisibility(valueHolder.view, true);

                    valueHolder.textTitle.setText(R.string.date);
                    valueHolder.textValue.setText(reminder.getDateText());
                    break;
                case VALUE_TIME:
                    setRowVisibility(valueHolder.view, true);

                    valueHolder.textTitle.setText(R.string.time);
                    valueHolder.textValue.setText(reminder.getTimeText());
                    break;
                case VALUE_NOTIFY:
                    setRowVisibility(valueHolder.view, true);

                    valueHolder.textTitle.setText(R.string.notify_days);
                    valueHolder.textValue.setText(reminder.getNotifyDaysText(context));
                    break;
                case VALUE_PERIOD:
                    // The period row takes space only while repeat is on; with repeat false it
                    // collapses to zero size.
                    setRowVisibility(valueHolder.view, reminder.getRepeat());

                    valueHolder.textTitle.setText(R.string.period);
                    valueHolder.textValue.setText(reminder.getPeriodText(context));
                    break;
            }
            valueHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelect(position);
                }
            });
        }
    }

    /**
     * GONE is paired with zero-by-zero layout params so a hidden row takes no height in the list;
     * the visible branch restores full width and wrapped height.
     */
    private void setRowVisibility(View row, boolean visible) {
        row.setVisibility(visible ? View.VISIBLE : View.GONE);
        row.setLayoutParams(visible ? new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT) : new RecyclerView.LayoutParams(0, 0));
    }

    @Override
    public int getItemCount() {
        // Last row index plus one: a new reminder gives 9 + 1 = 10 rows without the remove button,
        // an existing one 10 + 1 = 11.
        return (newReminder ? BUTTON_CONTINUE : BUTTON_REMOVE) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows not named here, the date, time, period and notify rows, fall through to TYPE_VALUE.
        if (position == HEADER) return TYPE_HEAD;
        if (position == BUTTON_CONTINUE || position == BUTTON_REMOVE) return TYPE_BUTTON;

        if (position == EDIT_NAME || position == EDIT_DESC) return TYPE_EDIT;

        if (position == SWITCH_ENABLED || position == SWITCH_REPEAT) return TYPE_SWITCH;

        return TYPE_VALUE;
    }
}

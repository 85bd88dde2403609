/*
 * Shows app settings as a fixed list of rows from the settings_titles array: headers, three
 * switches for marketing consent and letter delivery, and three radio rows for the color theme.
 * Radio state comes from the theme index in Prefs, and a tap reports the new index through
 * SettingsListener.onSetTheme. Switch state comes from the party set through setParty, and each
 * toggle is reported as a key and boolean through onSetSetting. Nothing is stored here; the
 * listener decides what to persist.
 */
package cz.pelvoro.pillow.adapters.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.holders.RadioHolder;
import cz.pelvoro.pillow.holders.SwitchHolder;
import cz.pelvoro.pillow.holders.TitleHolder;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.utils.Prefs;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_RADIO = 1;
    public static final int TYPE_SWITCH = 2;
    public static final int TYPE_VALUE = 3;
    /**
     * Row positions index settings_titles. SETTING_RED to SETTING_GREEN must stay consecutive,
     * because a tap turns a position into a theme by subtracting SETTING_RED.
     */
    private static final int SETTING_AGREE = 0;
    private static final int SETTING_DIRECT_MARKETING = 1;
    private static final int SETTING_INDIRECT_MARKETING = 2;
    private static final int SETTING_NEWS = 3;
    private static final int SETTING_ENTIRE_LETTER = 4;
    private static final int SETTING_COLOR = 5;
    private static final int SETTING_RED = 6;
    private static final int SETTING_BLUE = 7;
    private static final int SETTING_GREEN = 8;

    private Context context;
    private SettingsListener listener;
    /**
     * Not set by the constructor, so switches keep their default or recycled checked state until
     * setParty is called.
     */
    private GwtXmlParParty party;

    public SettingsAdapter(Context context, SettingsListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setParty(GwtXmlParParty party) {
        this.party = party;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE)
            return TitleHolder.newInstance(parent);
        else if (viewType == TYPE_RADIO)
            return RadioHolder.newInstance(parent);
        else if (viewType == TYPE_SWITCH)
            return SwitchHolder.newInstance(parent);
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        String[] titles = context.getResources().getStringArray(R.array.settings_titles);
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).textTitle.setText(titles[position]);
        } else if (holder instanceof RadioHolder) {
            RadioHolder holderRadio = (RadioHolder) holder;
            holderRadio.radioSetting.setText(titles[position]);
            // Theme index 0..2 maps to rows SETTING_RED..SETTING_GREEN
            int theme = Prefs.getTheme(holderRadio.radioSetting.getContext());
            // Example: theme 1 checks only row 7 (blue). A theme outside 0..2 leaves every radio
            // unchecked.
            boolean checked = false;
            switch (theme) {
                case 0:
                    checked = position == SETTING_RED;
                    break;
                case 1:
                    checked = position == SETTING_BLUE;
                    break;
                case 2:
                    checked = position == SETTING_GREEN;
                    break;
            }
            holderRadio.radioSetting.setChecked(checked);
            holderRadio.radioSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row 8 sends theme 8 − 6 = 2. The adapter does not rebind, so the listener
                    // has to refresh the list for the other radios to uncheck.
                    listener.onSetTheme(position - SETTING_RED);
                }
            });
        } else if (holder instanceof SwitchHolder) {
            final SwitchHolder holderSwitch = (SwitchHolder) holder;
            holderSwitch.switchSetting.setText(titles[position]);
            // Detaching the listener first prevents setChecked from reporting party values back as
            // user changes.
            holderSwitch.switchSetting.setOnCheckedChangeListener(null);
            if (party != null) {

                switch (position) {
                    case SETTING_DIRECT_MARKETING:
                        holderSwitch.switchSetting.setChecked(party.getMarketingApprovalOffer());
                        break;
                    case SETTING_INDIRECT_MARKETING:
                        holderSwitch.switchSetting.setChecked(party.getMarketingApproval());
                        break;
                    case SETTING_ENTIRE_LETTER:
                        // Letter delivery counts as on when the info way is unset or equals "M".
                        holderSwitch.switchSetting.setChecked(party.getInfoWay() == null || "M".equals(party.getInfoWay()));
                        break;
                }
            }
            holderSwitch.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each switch row maps to a server key; only switch positions bind this
                    // handler, so the empty default is not sent for them.
                    String setting = "";
                    switch (position) {
                        case SETTING_DIRECT_MARKETING:
                            setting = "MARKETING_APPROVAL_O";
                            break;
                        case SETTING_INDIRECT_MARKETING:
                            setting = "MARKETING_APPROVAL";
                            break;
                        case SETTING_ENTIRE_LETTER:
                            setting = "INFO_WAY";
                            break;
                    }
                    listener.onSetSetting(setting, isChecked);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 3 and 5, and any position past 8, become headers.
        switch (position) {
            case SETTING_DIRECT_MARKETING:
            case SETTING_INDIRECT_MARKETING:
            case SETTING_ENTIRE_LETTER:
                return TYPE_SWITCH;
            case SETTING_RED:
            case SETTING_BLUE:
            case SETTING_GREEN:
                return TYPE_RADIO;
            default:
                return TYPE_TITLE;
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the titles array length.
        return context.getResources().getStringArray(R.array.settings_titles).length;
    }

    /**
     * Implemented by the host: onSetTheme receives a 0..2 theme index, and onSetSetting receives a
     * setting key with the new switch state.
     */
    public interface SettingsListener {
        void onSetTheme(int theme);

        void onSetSetting(String TLModType, boolean set);
    }

}

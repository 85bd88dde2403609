/*
 * Shows account security settings as a fixed list of rows taken from the security_titles array,
 * each identified by its adapter position. getItemViewType splits positions into headers, switches
 * (biometric login, shake-to-logout) and label-and-value rows, and onCreateViewHolder builds the
 * matching holder. Switch changes are written straight to Prefs, while the password, PIN and
 * username rows call SecurityListener with a change key. Values come from Prefs, except the ID
 * row, which comes from the party given to the constructor or setParty.
 */
package cz.pelvoro.pillow.adapters.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.holders.SwitchHolder;
import cz.pelvoro.pillow.holders.TitleHolder;
import cz.pelvoro.pillow.holders.ValueHolder;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

public class SecurityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes, separate from the row positions below; only their values matter to
     * getItemViewType and onCreateViewHolder.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_VALUE = 3;
    private static final int TYPE_SWITCH = 2;
    /**
     * Row positions, which also index security_titles, so that array must follow this order.
     */
    private static final int SECURITY_APP_LOGIN = 0;
    private static final int SECURITY_PIN = 1;
    private static final int SECURITY_TOUCH_ID = 2;
    private static final int SECURITY_LOGIN_DATA = 3;
    private static final int SECURITY_USERNAME = 4;
    private static final int SECURITY_ID = 5;
    private static final int SECURITY_PASSWORD = 6;
    private static final int SECURITY_LOGOUT = 7;
    private static final int SECURITY_SHAKE = 8;

    Context context;
    SecurityListener listener;
    /**
     * Used only for the ID row; while it is null that row shows empty text.
     */
    private GwtXmlParParty party;

    public SecurityAdapter(Context context, SecurityListener listener, GwtXmlParParty party) {
        this.context = context;
        this.listener = listener;
        this.party = party;
    }

    public void setParty(GwtXmlParParty party) {
        this.party = party;
        // Rebinding all rows refreshes the ID row with the new party's code.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE)
            return TitleHolder.newInstance(parent);
        else if (viewType == TYPE_VALUE)
            return ValueHolder.newInstance(parent);
        else if (viewType == TYPE_SWITCH)
            return SwitchHolder.newInstance(parent);
        return null;
    }


    /**
     * Collapses a hidden row to 0x0 and restores full width and wrap-content height when it is
     * shown again after recycling.
     */
    private void setRowVisibility(View view, boolean visibility) {
        view.setVisibility(visibility ? View.VISIBLE : View.GONE);
        view.setLayoutParams(visibility ? new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                : new RecyclerView.LayoutParams(0, 0));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        String[] titles = context.getResources().getStringArray(R.array.security_titles);
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).textTitle.setText(titles[position]);
        } else if (holder instanceof SwitchHolder) {
            SwitchHolder holderSwitch = (SwitchHolder) holder;
            // The biometric row is hidden when UIUtils reports no biometric hardware; every other
            // switch row is set visible to undo a hidden state left by recycling.
            if (position == SECURITY_TOUCH_ID)
                setRowVisibility(holderSwitch.view, UIUtils.isBiometricAvailable(context));
            else
                setRowVisibility(holderSwitch.view, true);
            holderSwitch.switchSetting.setText(titles[position]);
            // The old listener is detached before setChecked so that restoring the stored state
            // does not fire a change and write the preference back.
            holderSwitch.switchSetting.setOnCheckedChangeListener(null);
            switch (position) {
                case SECURITY_TOUCH_ID:
                    holderSwitch.switchSetting.setChecked(Prefs.getTouchLogin(context));
                    break;
                case SECURITY_SHAKE:
                    holderSwitch.switchSetting.setChecked(Prefs.getShakeLogout(context));
                    break;
            }
            // Toggles persist directly to Prefs and do not notify the listener.
            holderSwitch.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    switch (position) {
                        case SECURITY_TOUCH_ID:
                            Prefs.setTouchLogin(context, isChecked);
                            break;
                        case SECURITY_SHAKE:
                            Prefs.setShakeLogout(context, isChecked);
                            break;
                    }
                }
            });
        } else if (holder instanceof ValueHolder) {
            ValueHolder holderValue = (ValueHolder) holder;
            holderValue.textTitle.setText(titles[position]);
            // Only these three value rows are tappable; the ID row shows its value without an
            // arrow or click.
            if (position == SECURITY_PASSWORD || position == SECURITY_PIN || position == SECURITY_USERNAME) {
                holderValue.imageArrow.setVisibility(View.VISIBLE);
                holderValue.viewNoArrow.setVisibility(View.GONE);
                holderValue.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (position) {
                            case SECURITY_PASSWORD:
                                listener.onSetSetting("PASSWORD_CHANGE");
                                break;
                            case SECURITY_PIN:
                                listener.onSetSetting("PIN_CHANGE");
                                break;
                            case SECURITY_USERNAME:
                                listener.onSetSetting("LOGINNAME_CHANGE");
                                break;
                        }
                    }
                });
            } else {
                // Clearing the click handler stops a recycled holder from firing the previous
                // row's change key.
                holderValue.imageArrow.setVisibility(View.GONE);
                holderValue.viewNoArrow.setVisibility(View.VISIBLE);
                holderValue.view.setOnClickListener(null);
            }

            switch (position) {
                case SECURITY_USERNAME:
                    holderValue.textValue.setText(Prefs.getUsername(context));
                    break;
                case SECURITY_PASSWORD:
                    // The password is never read; a fixed mask is always shown. The PIN row shows
                    // a four-dot mask only when a PIN is stored, otherwise blank.
                    holderValue.textValue.setText("• • • • • • • •");
                    break;
                case SECURITY_PIN:
                    holderValue.textValue.setText(!TextUtils.isEmpty(Prefs.getPin(context)) ? "• • • •" : "");
                    break;
                case SECURITY_ID:
                    holderValue.textValue.setText(party != null ? party.getCode() : "");
                    break;
                // No value row reaches this default, but it blanks the text so recycled holders
                // show nothing stale.
                default:
                    holderValue.textValue.setText("");
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 3 and 7, and any position past 8, fall to the default and become headers.
        switch (position) {
            case SECURITY_PASSWORD:
            case SECURITY_USERNAME:
            case SECURITY_PIN:
            case SECURITY_ID:
                return TYPE_VALUE;
            case SECURITY_TOUCH_ID:
            case SECURITY_SHAKE:
                return TYPE_SWITCH;
            default:
                return TYPE_TITLE;
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the titles array, so it must have at least nine entries for every
        // constant to appear.
        return context.getResources().getStringArray(R.array.security_titles).length;
    }

    /**
     * Implemented by the host to start the change flow named by the key.
     */
    public interface SecurityListener {
        void onSetSetting(String TLModType);
    }

}

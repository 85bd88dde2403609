/*
 * Shows a list of selectable participation amounts as radio rows, followed by four fixed rows: a
 * bonus text, a zero-participation switch, a bonus info text and a Continue button. The row layout
 * depends only on the variant count from the participation list, and the text and switch rows are
 * collapsed when that list does not allow zero participation. Radio and switch changes are written
 * straight into the shared participation list through setParticipation. The Continue button hands
 * that same list to the listener, so the caller reads the user's choice from the object it passed
 * in.
 */
package cz.pelvoro.pillow.adapters.change;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.holders.OrangeButtonHolder;
import cz.pelvoro.pillow.holders.RadioHolder;
import cz.pelvoro.pillow.holders.SwitchHolder;
import cz.pelvoro.pillow.holders.TextHolder;
import cz.pelvoro.pillow.models.change.GwtXmlParPolicyParticipationList;
import cz.pelvoro.pillow.models.change.GwtXmlParPolicyParticipationValue;
import cz.pelvoro.pillow.utils.Utils;

public class ParticiaptionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Offsets of the fixed rows counted from the variant count. With 3 variants, TEXT_BONUS_INFO
     * lands at position 5 and BUTTON_CONTINUE at position 6.
     */
    private static final int TEXT_BONUS = 0;
    private static final int SWITCH_ZERO = 1;
    private static final int TEXT_BONUS_INFO = 2;
    private static final int BUTTON_CONTINUE = 3;

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; they are
     * separate from the row offsets above.
     */
    protected final static int TYPE_RADIO = 0;
    protected final static int TYPE_TEXT = 1;
    protected final static int TYPE_SWITCH = 2;
    protected final static int TYPE_BUTTON = 3;

    /**
     * The list is changed in place by the row listeners, and the same object is handed back on
     * Continue.
     */
    GwtXmlParPolicyParticipationList participationList;
    ParticipationListListener listener;
    /**
     * Currency code used to format the variant amounts and the zero amount on the switch.
     */
    String currency;

    public ParticiaptionListAdapter(GwtXmlParPolicyParticipationList participationList, String currency, ParticipationListListener listener) {
        this.participationList = participationList;
        this.currency = currency;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than radio, text or button, which in practice means TYPE_SWITCH, gets a
        // SwitchHolder.
        if (viewType == TYPE_RADIO)
            return RadioHolder.newInstance(parent);
        else if (viewType == TYPE_TEXT)
            return TextHolder.newInstance(parent);
        else if (viewType == TYPE_BUTTON)
            return OrangeButtonHolder.newInstance(parent);
        else
        return SwitchHolder.newInstance(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Decides whether the bonus text, bonus info text and zero switch rows are shown; radio
        // and button rows are always shown.
        boolean zeroPossible = participationList.isPossibleZeroParticipation();
        if (holder instanceof OrangeButtonHolder) {
            OrangeButtonHolder holderButton = (OrangeButtonHolder) holder;
            setRowVisibility(holderButton.itemView, true);
            holderButton.button.setText(R.string.cont);
            holderButton.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onContinueClick(participationList);
                }
            });
        } else
        if (holder instanceof TextHolder) {
            TextHolder holderText = (TextHolder) holder;
            Context context = holderText.view.getContext();
            if (zeroPossible) {
                setRowVisibility(holderText.itemView, true);
                // The text row directly after the variants shows the bonus text; the other text
                // row, at count + 2, shows the info text.
                if (position == getVariantsCount()) {
                    String text = context.getString(R.string.bonus_participation);
                    Spannable spanText = new SpannableString(text);
                    // Only the part up to the first line break is tinted with the theme base
                    // color; with no line break the whole text stays uncolored.
                    int end = text.indexOf('\n');

                    int color = Utils.getAttrColor(context, R.attr.baseColor);
                    if (end > -1)
                        spanText.setSpan(new ForegroundColorSpan(color), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holderText.text.setText(spanText);
                } else {
                    holderText.text.setText(R.string.bonus_participation_info);
                }
            } else {
                setRowVisibility(holderText.itemView, false);
            }
        } else
        if (holder instanceof SwitchHolder) {
            SwitchHolder holderSwitch = (SwitchHolder) holder;
            if (zeroPossible) {
                setRowVisibility(holderSwitch.itemView, true);
                // The switch label is the amount "0" formatted in the list's currency.
                String text = Utils.strToCurrency(holderSwitch.switchSetting.getContext(), "0", currency, false);
                holderSwitch.switchSetting.setText(text);

                boolean zeroParticipation = participationList.isZeroParticipation();

                // The old listener is detached first, because setChecked on a recycled view would
                // otherwise fire the previous row's callback and write a stale value into the
                // list.
                holderSwitch.switchSetting.setOnCheckedChangeListener(null);
                holderSwitch.switchSetting.setChecked(zeroParticipation);
                holderSwitch.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only the zero flag changes here; the currently selected amount is passed
                        // back unchanged.
                        participationList.setParticipation(isChecked, participationList.getParticipationValue());
                    }
                });
            } else {
                setRowVisibility(holderSwitch.itemView, false);
            }
        } else
        if (holder instanceof RadioHolder) {
            RadioHolder holderRadio = (RadioHolder) holder;
            setRowVisibility(holderRadio.itemView, true);
            Context context = holderRadio.view.getContext();
            if (position < getVariantsCount()) {
                GwtXmlParPolicyParticipationValue possible = participationList.getPossible().get(position);

                String text = Utils.strToCurrency(context, possible.getValue(), currency, false);
                holderRadio.radioSetting.setText(text);

                holderRadio.radioSetting.setOnCheckedChangeListener(null);
                // A radio is checked when its amount equals the list's current participation
                // value, so exactly the matching variant shows as selected.
                holderRadio.radioSetting.setChecked(participationList.getParticipationValue().equals(possible.getValue()));
                holderRadio.radioSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // The zero flag is kept and only the amount changes. The full refresh
                            // rebinds every radio, which unchecks the one selected before, because
                            // each radio is a separate view.
                            participationList.setParticipation(participationList.isZeroParticipation(), possible.getValue());
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }
        }

    /**
     * Besides GONE, the row gets 0x0 layout params so the RecyclerView reserves no space for it;
     * showing it restores full width and wrapped height.
     */
    private void setRowVisibility(View view, boolean show) {
        view.setVisibility(show ? View.VISIBLE : View.GONE);
        view.setLayoutParams(show ? new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT) : new RecyclerView.LayoutParams(0, 0));
    }

    private int getVariantsCount() {
        return participationList.getPossibleCount();
    }

    @Override
    public int getItemCount() {
        // Variants plus the four fixed rows. For example, 3 variants give 7 rows.
        return 4 + getVariantsCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the count are radios; count and count + 2 are text rows; count + 3 is
        // the button; count + 1 falls through to the switch.
        if (position < getVariantsCount())
            return TYPE_RADIO;
        else
        if (position == getVariantsCount() || position == getVariantsCount() + TEXT_BONUS_INFO)
            return TYPE_TEXT;
        else
        if (position == getVariantsCount() + BUTTON_CONTINUE)
            return TYPE_BUTTON;

        return TYPE_SWITCH;
    }

    /**
     * Receives the participation list after the user's edits when Continue is tapped.
     */
    public interface ParticipationListListener {
        public void onContinueClick(GwtXmlParPolicyParticipationList participationList);
    }
}

/*
 * Fills a RecyclerView with a header button, then the current odometer entries, then a history
 * title followed by older entries and odometer readings when either of those two lists has items.
 * getItemCount and getItemViewType fix the row layout: position 0 is the header, 1 to kms.size()
 * are current entries, kms.size()+1 is the title, and later rows list kmsHistory and then
 * odometerReadings. onBindViewHolder, deleteKmQuestion and deleteKm map a position back to a list
 * index with the same offsets, so they must change together. Taps go to the KmsListener, and
 * setters and deletions call notifyDataSetChanged because any position can shift.
 */
package cz.pelvoro.pillow.adapters.car;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.holders.HeaderButtonHolder;
import cz.pelvoro.pillow.holders.TitleHolder;
import cz.pelvoro.pillow.models.car.GwtXmlOdometerReading;
import cz.pelvoro.pillow.models.car.Km;
import cz.pelvoro.pillow.utils.DocumentsNotificationUtils;
import cz.pelvoro.pillow.utils.ImageUtils;
import cz.pelvoro.pillow.utils.Utils;

import java.util.List;

public class KmsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * When true, the header button offers a new entry and the separator of the first entry row is
     * hidden; when false, the button is restyled as a plain notice.
     */
    private boolean newAvailable;
    /**
     * The lists are stored as passed in, not copied, so deleteKm removes items from the caller's
     * lists as well.
     */
    private List<Km> kms;
    private List<Km> kmsHistory;
    private List<GwtXmlOdometerReading> odometerReadings;
    private PolicyCacheEntry policy;
    private KmsListener listener;

    /**
     * getItemViewType returns only these three values, which onCreateViewHolder maps to the
     * header, entry and title holders.
     */
    private int TYPE_HEAD = 0;
    private int TYPE_KM = 1;
    private int TYPE_TEXT = 3;

    public KmsAdapter(List<Km> kms, List<Km> kmsHistory, List<GwtXmlOdometerReading> odometerReadings, boolean newAvailable, PolicyCacheEntry policy, KmsListener listener) {
        this.kms = kms;
        this.kmsHistory = kmsHistory;
        this.odometerReadings = odometerReadings;
        this.newAvailable = newAvailable;
        this.policy = policy;
        this.listener = listener;
    }

    /**
     * Rebinds every row because the row count and the presence of the title row both depend on
     * this list.
     */
    public void setOdometerReadings(List<GwtXmlOdometerReading> odometerReadings) {
        this.odometerReadings = odometerReadings;
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row because the header button and the first row's separator both read this
     * flag.
     */
    public void setNewAvailable(boolean newAvailable) {
        this.newAvailable = newAvailable;
        notifyDataSetChanged();
    }

    /**
     * Receives taps on entry rows, on reading rows, and on the header button when a new entry is
     * offered.
     */
    public interface KmsListener {
        void onSelectKm(Km km);
        void onSelectOdometerReading(GwtXmlOdometerReading reading);

        void onNew();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if(viewType == TYPE_HEAD) {
            return HeaderButtonHolder.newInstance(parent);
        }
        else if(viewType == TYPE_KM) {
            // Entry rows and reading rows share this layout; onBindViewHolder decides which data
            // fills it.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_kms, parent, false);
            return new ItemHolder(view);
        }
        else if(viewType == TYPE_TEXT) {
            return TitleHolder.newInstance(parent);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Entry rows draw from three lists chosen by position. Example with 2 current entries, 1
        // history entry and 2 readings: positions 1-2 read kms[0..1], 3 is the title, 4 reads
        // kmsHistory[4-2-2=0], and 5-6 read odometerReadings[0..1].
        if(holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder)holder;
            String date;
            String kmText;
            boolean complete;
            String spz;
            String photo;

            // Position kms.size()+1 is the title row, so the entry rows that reach this branch are
            // positions 1 to kms.size().
            if(position <= kms.size()+1) {
                Km km = kms.get(position - 1);
                date = km.getDateTimeText();
                kmText = km.getKm();
                complete = km.wasSent();
                // Shows the entry's plate when it has one, and its policy id otherwise.
                spz = km.getHaveSpz() ? km.getSpz() : km.getPolicyId();
                photo = km.getPhoto();
                itemHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSelectKm(km);
                    }
                });
                itemHolder.line.setVisibility(newAvailable && position == 1 ? View.GONE : View.VISIBLE);
            }
            else if(position < kms.size()+kmsHistory.size()+2) {
                Km km = kmsHistory.get(position - kms.size()-2);
                date = km.getDateTimeText();
                kmText = km.getKm();
                complete = km.wasSent();
                spz = km.getHaveSpz() ? km.getSpz() : km.getPolicyId();
                photo = km.getPhoto();
                itemHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSelectKm(km);
                    }
                });
                itemHolder.line.setVisibility(View.VISIBLE);
            }
            else {
                // Readings always count as sent and carry no plate of their own. The plate comes
                // from the policy's vehicle, or is an empty string if any link in that chain is
                // null.
                GwtXmlOdometerReading reading = odometerReadings.get(position - kms.size()-kmsHistory.size()-2);
                date = reading.getCompletedText();
                kmText = reading.getKmText();
                complete = true;
                spz = policy != null && policy.getParPolicy() != null && policy.getParPolicy().getVehicle() != null && policy.getParPolicy().getVehicle().getLicensePlate() != null ? policy.getParPolicy().getVehicle().getLicensePlate() : "";
                photo = reading.getPhoto();
                itemHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSelectOdometerReading(reading);
                    }
                });
                itemHolder.line.setVisibility(View.VISIBLE);
            }
            itemHolder.datetime.setText(date);
            itemHolder.km.setText(kmText + " km");
            itemHolder.spz.setText(spz);
            // Unsent rows get the theme's base color and the highlighted arrow; sent rows are
            // shown in dark gray with the unhighlighted arrow.
            itemHolder.sent.setText(complete ? R.string.sent : R.string.not_sent);
            itemHolder.sent.setTextColor(complete ? ContextCompat.getColor(itemHolder.sent.getContext(), R.color.dk_gray) : Utils.getAttrColor(itemHolder.sent.getContext(), R.attr.baseColor));
            itemHolder.arrow.setImageResource(complete ? R.drawable.ic_link_text_arrow_unhighlighted : R.drawable.ic_link_text_arrow);
            // This replaces the visibility set in the branches above: the separator is hidden only
            // at position 1 while newAvailable is true.
            itemHolder.line.setVisibility(position > 1 || !newAvailable ? View.VISIBLE : View.GONE);

            Context context = itemHolder.picture.getContext();
            if(photo != null) {
                ImageUtils.loadCircleImage(itemHolder.picture, photo, new ColorDrawable(ContextCompat.getColor(context, R.color.lt_gray)));
            }
            else {
                // Holders are recycled, so the image must be cleared here; otherwise a row without
                // a photo would keep the picture of the row it last showed.
                itemHolder.picture.setImageResource(0);
            }
        }
        else if(holder instanceof TitleHolder) {
            TitleHolder tHolder = (TitleHolder)holder;
            tHolder.textTitle.setText(R.string.odometer_history);
            tHolder.textTitle.setTextColor(ContextCompat.getColor(tHolder.textTitle.getContext(), R.color.textColor));
        }
        else if(holder instanceof HeaderButtonHolder) {
            HeaderButtonHolder hbHolder = (HeaderButtonHolder)holder;
            Context context = hbHolder.buttonNew.getContext();
            // The button gets a click listener only when a new entry is available. Otherwise it
            // becomes a transparent, normal-weight text with extra vertical margins.
            if(newAvailable){
                hbHolder.buttonNew.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onNew();
                    }
                });
            }
            else {
                int margin = (int)context.getResources().getDimension(R.dimen.larger);
                // The cast requires the button's parent in the header layout to be a LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)hbHolder.buttonNew.getLayoutParams();
                layoutParams.setMargins(0, margin, 0, margin);

                hbHolder.buttonNew.setLayoutParams(layoutParams);
                hbHolder.buttonNew.setText(R.string.km_not_wanted);
                hbHolder.buttonNew.setTextColor(Utils.getAttrColor(context, R.attr.baseColor));
                hbHolder.buttonNew.setTypeface(null, Typeface.NORMAL);
                hbHolder.buttonNew.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            }
            hbHolder.image.setImageResource(R.drawable.pillow_km);
        }
    }

    /**
     * Asks for confirmation before deleting an entry that was not sent yet, and deletes sent
     * entries at once. Reading rows map to no entry and are ignored.
     */
    public void deleteKmQuestion(Context context, final int position) {
        Km item = null;
        if(position <= kms.size()+1) {
            item = kms.get(position - 1);
        }
        else if(position < kms.size()+kmsHistory.size()+2) {
            item = kmsHistory.get(position - kms.size()-2);
        }

        if(item != null) {
            if (!item.wasSent()) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.realy_delete)
                        .setMessage(R.string.delete_km_question)
                        .setCancelable(false)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                deleteKm(context, position);
                            }
                        })
                        .setNegativeButton(R.string.keep, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Keeping the entry still rebinds the list, so the row is shown
                                // again in its normal state.
                                notifyDataSetChanged();
                            }
                        })
                        .show();
            } else {
                deleteKm(context, position);
            }
        }
    }

    /**
     * Picks the list by position: with 2 current entries, position 2 gives 1 < 2 and removes
     * kms[1], while position 4 gives 3 < 2 false and removes kmsHistory[4-2-2=0].
     */
    private void deleteKm(Context context, int position) {
        if(position - 1 < kms.size()) {
            // The model's delete() runs before removal, while the list still holds the item.
            kms.get(position - 1).delete();
            kms.remove(position - 1);
        }
        else {
            kmsHistory.get(position - 2 - kms.size()).delete();
            kmsHistory.remove(position - 2 - kms.size());
        }
        notifyDataSetChanged();
        DocumentsNotificationUtils.startOrStop(context);
    }

    @Override
    public int getItemCount() {
        // Counts the header plus the current entries, and adds the title and both older lists only
        // when at least one of those lists is non-empty. Example: 2 current entries with nothing
        // older gives 3 rows; 2 current, 1 history and 2 readings gives 2+1+(1+2+1)=7.
        return kms.size() + 1 + (kmsHistory.size() > 0 || odometerReadings.size() > 0 ? kmsHistory.size() + odometerReadings.size() + 1 : 0);
    }

    /**
     * Holder for both entry and reading rows. view keeps the row root so click listeners can be
     * set on it, and ButterKnife fills the annotated fields.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.holder_kms_picture) ImageView picture;
        @BindView(R.id.holder_kms_spz) TextView spz;
        @BindView(R.id.holder_kms_km) TextView km;
        @BindView(R.id.holder_kms_datetime) TextView datetime;
        @BindView(R.id.holder_kms_sent) TextView sent;
        @BindView(R.id.holder_kms_arrow) ImageView arrow;
        @BindView(R.id.holder_kms_line) View line;
        View view;

        ItemHolder(View view) {
            super(view);
            this.view = view;
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int result;
        if(position == 0) {
            result = TYPE_HEAD;
        }
        else if(position < kms.size()+1) {
            result = TYPE_KM;
        }
        else if(position == kms.size()+1) {
            result = TYPE_TEXT;
        }
        else {
            // Every row after the title is an entry row, whether it comes from the history list or
            // from the readings.
            result = TYPE_KM;
        }
        return result;
    }
}

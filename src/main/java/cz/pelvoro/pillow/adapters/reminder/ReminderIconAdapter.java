/*
 * Shows a list of icon identifiers as tappable images, turning each string into a drawable through
 * GwtXmlReminder.getIconResId and reporting the tapped string to ReminderIconListener.
 */
package cz.pelvoro.pillow.adapters.reminder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.models.reminder.GwtXmlReminder;

import java.util.List;

public class ReminderIconAdapter extends RecyclerView.Adapter<ReminderIconAdapter.IconHolder> {
    public interface ReminderIconListener {
        void onSelect(String icon);
    }

    /**
     * Inner holder whose image field ButterKnife fills from the inflated holder_icon layout.
     */
    public class IconHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.icon_image) ImageView image;

        IconHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Stored as passed in; the item count and each bound icon are read from this list at call
     * time.
     */
    List<String> icons;
    ReminderIconListener listener;

    public ReminderIconAdapter(List<String> icons, ReminderIconListener listener) {
        this.icons = icons;
        this.listener = listener;
    }

    @Override
    public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_icon, parent, false);

        return new IconHolder(view);
    }

    @Override
    public void onBindViewHolder(IconHolder holder, int position) {
        // Captured per bind so a tap reports the identifier this holder showed, not whatever later
        // sits at its position.
        final String iconId = icons.get(position);
        holder.image.setImageResource(GwtXmlReminder.getIconResId(iconId));
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelect(iconId);
            }
        });
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

}

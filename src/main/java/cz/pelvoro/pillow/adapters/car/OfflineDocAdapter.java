/*
 * Lists offline documents in a RecyclerView below a single header row. Position 0 is the header,
 * and each later position p shows offlineDocs[p-1], so getItemCount adds one to the list size and
 * onBindViewHolder subtracts one. Each row's label and icon are chosen from the document's
 * definition id, and taps go to the OfflineDocListener.
 */
package cz.pelvoro.pillow.adapters.car;

import android.content.Context;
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
import cz.pelvoro.pillow.holders.HeaderHolder;
import cz.pelvoro.pillow.models.docs.OfflineDoc;

import java.util.List;

public class OfflineDocAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<OfflineDoc> offlineDocs;
    private OfflineDocListener listener;

    /**
     * getItemViewType returns only these two values, and onCreateViewHolder treats any value other
     * than TYPE_HEAD as an item row.
     */
    private int TYPE_HEAD = 0;
    private int TYPE_ITEM = 1;

    public OfflineDocAdapter(List<OfflineDoc> offlineDocs, OfflineDocListener listener) {

        this.offlineDocs = offlineDocs;
        this.listener = listener;
    }

    public interface OfflineDocListener {
        void onOfflineDocClick(OfflineDoc offlineDoc);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if(viewType == TYPE_HEAD) {
            return HeaderHolder.newInstance(parent);
        }
        else {
            return ItemHolder.newInstance(parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        Context context = holder.itemView.getContext();

        if(holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder)holder;
            // Example: with three documents the list has four rows, and position 3 shows
            // offlineDocs[2].
            OfflineDoc offlineDoc = offlineDocs.get(position - 1);
            itemHolder.name.setText(offlineDoc.getUserDescription());
            itemHolder.policy.setText(context.getString(R.string.policy) + " " + offlineDoc.getPolicyId());
            // Only "ZK" and "CERTIF" get a type label and an icon; any other id gets an empty
            // label.
            switch (offlineDoc.getDocDefId()) {
                case "ZK":
                    itemHolder.type.setText(R.string.green_card);
                    itemHolder.picture.setImageResource(R.drawable.ic_green_card);
                    break;
                case "CERTIF":
                    itemHolder.type.setText(R.string.certif);
                    itemHolder.picture.setImageResource(R.drawable.ic_certificate);
                    break;
                default:
                    itemHolder.type.setText("");
                    break;
            }

            // The lambda captures this row's document, so each rebind replaces the listener with
            // one for the current item.
            itemHolder.view.setOnClickListener((view) -> {
                listener.onOfflineDocClick(offlineDoc);
            });
        }
        else if(holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder)holder;
            headerHolder.image.setImageResource(R.drawable.pillow_offline);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0) {
            return TYPE_HEAD;
        }
        else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still yields one row, the header.
        return offlineDocs.size() + 1;
    }

    /**
     * Static holder for document rows, built through newInstance.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.holder_offlinedoc_picture) ImageView picture;
        @BindView(R.id.holder_offlinedoc_name) TextView name;
        @BindView(R.id.holder_offlinedoc_policy) TextView policy;
        @BindView(R.id.holder_offlinedoc_type) TextView type;
        View view;

        ItemHolder(View view) {
            super(view);
            this.view = view;
            ButterKnife.bind(this, view);
        }

        public static ItemHolder newInstance(ViewGroup parent) {

            // The parent is passed so the layout params from the XML apply, and attachToRoot is
            // false because RecyclerView adds the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_offlinedoc, parent, false);
            ItemHolder holder = new ItemHolder(view);

            return holder;
        }
    }
}

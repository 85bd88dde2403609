/*
 * Shows a fixed list of call entries built from string and icon resources: a leading image header,
 * then section titles and callable items. Each Call's getType() picks the row kind: 0 for the
 * header, 1 for a topic, and any other value for a call item. Tapping an item hands its Call to
 * the CallListener. The list is filled once in the constructor and never changes afterwards.
 */
package cz.pelvoro.pillow.adapters.car;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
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
import cz.pelvoro.pillow.holders.TopicHolder;
import cz.pelvoro.pillow.models.car.Call;

import java.util.ArrayList;
import java.util.List;

public class CallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private CallListener listener;
    private List<Call> calls;
    private boolean skVersion;

    /**
     * skVersion chooses which phone number array the entries use.
     */
    public CallAdapter(Context context, CallListener listener, boolean skVersion) {
        this.context = context;
        this.listener = listener;
        this.skVersion = skVersion;

        calls = new ArrayList<>();
        // Position 0 is always the image-only entry, shown through HeaderHolder.
        calls.add(new Call(R.drawable.pillow_plus));
        String[] titles = context.getResources().getStringArray(R.array.call_titles);
        String[] descs = context.getResources().getStringArray(R.array.call_descs);
        String[] numbers;
        // The titles, descriptions, numbers and icons are read in parallel by index. Each array
        // must be at least as long as titles, or the loop throws ArrayIndexOutOfBoundsException.
        if (skVersion) {
            numbers = context.getResources().getStringArray(R.array.call_numbers_sk);
        } else {
            numbers = context.getResources().getStringArray(R.array.call_numbers_cz);
        }
        // A TypedArray is needed to read drawable ids from a resource array. getResourceId returns
        // 0 for an entry that is not a resource.
        TypedArray array = context.getResources().obtainTypedArray(R.array.call_icons);
        for (int i = 0; i < titles.length; i++) {
            // An empty description makes a title-only entry. A description whose number is empty
            // is dropped, so the list can be shorter than the arrays. For example, an index with
            // desc "Y" and number "" adds no row at all.
            if (TextUtils.isEmpty(descs[i])) calls.add(new Call(titles[i]));
            else if (!TextUtils.isEmpty(numbers[i])) calls.add(new Call(titles[i], descs[i], array.getResourceId(i, 0), numbers[i]));
        }
        // The TypedArray must be recycled once the loop no longer needs it.
        array.recycle();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        // These view type values must match the numbers returned by Call.getType() through
        // getItemViewType().
        if (type == 0) {
            return HeaderHolder.newInstance(parent);
        } else if (type == 1) {
            return TopicHolder.newInstance(parent);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_call, parent, false);
            return new ItemHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Call call = calls.get(position);

        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).image.setImageResource(call.getImageResId());
        } else if (holder instanceof TopicHolder) {
            ((TopicHolder) holder).text.setText(call.getTitle());
        } else if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.title.setText(call.getTitle());

            if (!TextUtils.isEmpty(call.getDesc())) {
                itemHolder.desc.setText(call.getDesc());
                itemHolder.desc.setVisibility(View.VISIBLE);
            } else {
                itemHolder.desc.setVisibility(View.GONE);
            }

            // The lambda captures this position's Call, so a tap reports the entry that was bound
            // here. Rebinding replaces the listener.
            itemHolder.view.setOnClickListener(view -> {
                listener.onCallClick(call);
            });

            // The divider shows only when the next entry is also of type 2, and the last row never
            // shows it. For example, with items at positions 3 and 4 as the last two, 3 shows the
            // line and 4 hides it.
            if (position == calls.size() -1 || calls.get(position+1).getType() != 2) itemHolder.line.setVisibility(View.GONE);
            else itemHolder.line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return calls.size();
    }

    @Override
    public int getItemViewType(int position) {
        return calls.get(position).getType();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        /**
         * The row's root view is kept so that the whole row can take the click.
         */
        View view;
        @BindView(R.id.holder_call_title) TextView title;
        @BindView(R.id.holder_call_desc) TextView desc;
        @BindView(R.id.holder_call_image2) ImageView image2;
        @BindView(R.id.holder_call_line) View line;

        ItemHolder(View v) {
            super(v);
            view = v;
            // ButterKnife fills the @BindView fields through the generated
            // CallAdapter$ItemHolder_ViewBinding.
            ButterKnife.bind(this, v);
        }
    }

    public interface CallListener {
        void onCallClick(Call call);
    }

}

/*
 * Produces RecyclerView rows from the holder_topic_big layout with one TextView bound by
 * ButterKnife.
 */
package cz.pelvoro.pillow.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;

public class TopicHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.topic_text)
    public TextView text;

    /**
     * Package-private, so code outside this package must go through newInstance. Unlike the other
     * holders it keeps no view field, so the inherited itemView is the row reference.
     */
    TopicHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

    public static TopicHolder newInstance(ViewGroup parent) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_topic_big, parent, false);
        return new TopicHolder(rowView);
    }
}

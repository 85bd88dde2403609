/*
 * Holds a RecyclerView header row from R.layout.holder_header with a single bound image. The root
 * view is reachable only through the inherited itemView, since no separate view field is kept.
 */
package cz.pelvoro.pillow.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;

public class HeaderHolder extends RecyclerView.ViewHolder {

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    public static HeaderHolder newInstance(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_header, parent, false);
        return new HeaderHolder(view);
    }

    @BindView(R.id.header_image) public ImageView image;

    public HeaderHolder(@NonNull View itemView) {
        super(itemView);

        // Throws IllegalStateException if header_image is missing or is not an ImageView.
        ButterKnife.bind(this, itemView);
    }

}

/*
 * Holds a RecyclerView header row from R.layout.holder_icon_header with an image, the
 * RelativeLayout around it and an icon, bound as public fields. newInstance inflates the row; the
 * root is reached through the inherited itemView because no view field is kept.
 */
package cz.pelvoro.pillow.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;

public class HeaderIconHolder extends RecyclerView.ViewHolder {

    /**
     * Inflates without attaching so RecyclerView keeps control of attachment while the parent's
     * layout params still apply.
     */
    public static HeaderIconHolder newInstance(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_icon_header, parent, false);
        return new HeaderIconHolder(view);
    }

    @BindView(R.id.holder_icon_header_image) public ImageView image;
    /**
     * Requires a RelativeLayout, or a subclass, under this id in the layout.
     */
    @BindView(R.id.holder_icon_header_image_layout) public RelativeLayout layoutImage;
    @BindView(R.id.holder_icon_header_icon) public ImageView icon;

    public HeaderIconHolder(@NonNull View itemView) {
        super(itemView);

        // Throws IllegalStateException if any of the three ids is missing or has an incompatible
        // type.
        ButterKnife.bind(this, itemView);
    }
}

/*
 * Holds a RecyclerView header row from R.layout.holder_button_header with a button, an icon, an
 * image and the RelativeLayout around that image, all bound as public fields. newInstance inflates
 * the row, and the constructor stores the root and binds the four fields.
 */
package cz.pelvoro.pillow.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;

public class HeaderButtonHolder extends RecyclerView.ViewHolder {

    /**
     * Inflates without attaching so RecyclerView can attach the row, while the parent still
     * supplies layout params.
     */
    public static HeaderButtonHolder newInstance(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_button_header, parent, false);
        return new HeaderButtonHolder(view);
    }

    /**
     * Same object as itemView; assigned before binding, although binding does not read it.
     */
    public View view;

    @BindView(R.id.list_header_new) public Button buttonNew;
    @BindView(R.id.list_header_icon) public ImageView icon;
    @BindView(R.id.list_header_image) public ImageView image;
    /**
     * Bound as a RelativeLayout, so the layout must declare that class or a subclass of it under
     * this id.
     */
    @BindView(R.id.list_header_image_layout) public RelativeLayout layoutImage;

    public HeaderButtonHolder(@NonNull View itemView) {
        super(itemView);

        this.view = itemView;
        // Throws IllegalStateException if any of the four list_header ids is missing or has an
        // incompatible type.
        ButterKnife.bind(this, itemView);
    }
}

/*
 * Holds a RecyclerView row from R.layout.holder_icons with four numbered icon and text pairs, each
 * bound as a public field. newInstance inflates the row and the constructor binds all eight views;
 * the root is reached through the inherited itemView because no separate view field is kept.
 */
package cz.pelvoro.pillow.holders;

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

public class IconsHolder extends RecyclerView.ViewHolder {

    /**
     * attachToRoot is false so RecyclerView attaches the row itself, while the parent's layout
     * params still apply.
     */
    public static IconsHolder newInstance(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_icons, parent, false);
        return new IconsHolder(view);
    }


    /**
     * Pairs share a number, so iconN and textN both carry holder_icons_..N ids; the fields are
     * declared interleaved, but binding does not depend on their order.
     */
    @BindView(R.id.holder_icons_icon1) public ImageView icon1;
    @BindView(R.id.holder_icons_text1) public TextView text1;
    @BindView(R.id.holder_icons_icon2) public ImageView icon2;
    @BindView(R.id.holder_icons_text2) public TextView text2;
    @BindView(R.id.holder_icons_icon3) public ImageView icon3;
    @BindView(R.id.holder_icons_text3) public TextView text3;
    @BindView(R.id.holder_icons_icon4) public ImageView icon4;
    @BindView(R.id.holder_icons_text4) public TextView text4;

    public IconsHolder(@NonNull View itemView) {
        super(itemView);

        // Throws IllegalStateException if any of the eight ids is missing or has the wrong type.
        ButterKnife.bind(this, itemView);
    }

}

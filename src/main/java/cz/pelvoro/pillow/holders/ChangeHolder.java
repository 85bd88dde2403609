/*
 * Holds a RecyclerView row from R.layout.holder_change with twelve bound views: a container
 * layout, an arrow image and a separate no-arrow view, amount and sub-amount texts, an ok image, a
 * title with two subtitles, an icon, and top and bottom lines. newInstance inflates the row, and
 * the constructor binds all twelve through ButterKnife before storing the root in view. An adapter
 * reaches every part of the row through these public fields.
 */
package cz.pelvoro.pillow.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;

public class ChangeHolder extends RecyclerView.ViewHolder {

    /**
     * Inflates without attaching to parent, leaving attachment to RecyclerView while still using
     * the parent's layout params.
     */
    public static ChangeHolder newInstance(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_change, parent, false);
        return new ChangeHolder(view);
    }

    public View view;

    /**
     * Container of the row's content, bound as a LinearLayout, so the layout must declare that
     * class or a subclass of it.
     */
    @BindView(R.id.change_layout) public LinearLayout layout;
    @BindView(R.id.change_arrow) public ImageView imageArrow;
    /**
     * Plain View with no cast, a separate id from imageArrow; the two are bound independently.
     */
    @BindView(R.id.change_no_arrow) public View viewNoArrow;
    @BindView(R.id.change_amount) public TextView textAmount;
    @BindView(R.id.change_sub_amount) public TextView textSubAmount;
    @BindView(R.id.change_ok) public ImageView imageOk;

    @BindView(R.id.change_title) public TextView textTitle;
    @BindView(R.id.change_subtitle1) public TextView textSubtitle1;
    @BindView(R.id.change_subtitle2) public TextView textSubtitle2;

    @BindView(R.id.change_icon) public ImageView icon;

    /**
     * Divider lines bound as plain Views, so any view class under these ids satisfies the binding.
     */
    @BindView(R.id.change_line_top) public View lineTop;
    @BindView(R.id.change_line_bottom) public View lineBottom;

    public ChangeHolder(@NonNull View itemView) {
        super(itemView);

        // Binding comes before the view assignment; nothing reads view during binding, so the
        // order has no effect.
        ButterKnife.bind(this, itemView);
        view = itemView;
    }

}

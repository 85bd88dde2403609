/*
 * Creates title rows for a RecyclerView. newInstance inflates holder_title, and the constructor
 * binds the title text and two line views through ButterKnife.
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

public class TitleHolder extends RecyclerView.ViewHolder {
    public View view;

    @BindView(R.id.title_title)
    public TextView textTitle;
    /**
     * lineTop and lineBottom are bound as plain View, so callers can only change generic
     * properties such as visibility on them, not text.
     */
    @BindView(R.id.title_line_top)
    public View lineTop;
    @BindView(R.id.title_line_bottom)
    public View lineBottom;

    public TitleHolder(View view) {
        super(view);

        this.view = view;
        ButterKnife.bind(this, view);
    }

    public static TitleHolder newInstance(ViewGroup parent) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_title, parent, false);
        return new TitleHolder(rowView);
    }
}

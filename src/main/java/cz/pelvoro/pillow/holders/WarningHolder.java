/*
 * Makes RecyclerView rows from holder_warning that hold an icon, a title and a description.
 * newInstance inflates the row without attaching it, and the constructor binds the three views
 * through ButterKnife.
 */
package cz.pelvoro.pillow.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;

public class WarningHolder extends RecyclerView.ViewHolder {
    public View view;

    @BindView(R.id.holder_warning_icon)
    public ImageView icon;

    @BindView(R.id.holder_warning_title)
    public TextView title;

    @BindView(R.id.holder_warning_desc)
    public TextView desc;

    public WarningHolder(View view) {
        super(view);
        this.view = view;

        ButterKnife.bind(this, view);
    }

    public static WarningHolder newInstance(ViewGroup parent) {
        // Passing false uses parent only for layout parameters and lets RecyclerView attach the
        // row itself. Attaching here would give the view a parent before RecyclerView adds it.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_warning, parent, false);
        return new WarningHolder(rowView);
    }
}

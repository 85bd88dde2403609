/*
 * Builds RecyclerView rows that hold a single Switch. newInstance inflates the holder_switch
 * layout, and the constructor hands the row to ButterKnife, which fills switchSetting.
 */
package cz.pelvoro.pillow.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;

public class SwitchHolder extends RecyclerView.ViewHolder {
    /**
     * Refers to the same row view as the inherited itemView and is kept public so callers can
     * reach it directly.
     */
    public View view;

    @BindView(R.id.settings_switch)
    public Switch switchSetting;

    public SwitchHolder(View view) {
        super(view);
        this.view = view;
        ButterKnife.bind(this, view);
    }

    public static SwitchHolder newInstance(ViewGroup parent) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_switch, parent, false);
        return new SwitchHolder(rowView);
    }
}

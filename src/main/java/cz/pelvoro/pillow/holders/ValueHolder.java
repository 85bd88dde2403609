/*
 * Supplies RecyclerView rows from holder_value with a name, a value, an arrow image and a separate
 * view bound to settings_no_arrow. The constructor binds all four through ButterKnife, so callers
 * can fill them once newInstance returns.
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

public class ValueHolder extends RecyclerView.ViewHolder {
    public View view;

    @BindView(R.id.settings_value_name)
    public TextView textTitle;
    @BindView(R.id.settings_value)
    public TextView textValue;
    @BindView(R.id.settings_arrow)
    public ImageView imageArrow;
    /**
     * Typed as plain View, so only generic View properties are reachable through this field.
     */
    @BindView(R.id.settings_no_arrow)
    public View viewNoArrow;

    public ValueHolder(View view) {
        super(view);
        this.view = view;

        ButterKnife.bind(this, view);
    }

    public static ValueHolder newInstance(ViewGroup parent) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_value, parent, false);
        return new ValueHolder(rowView);
    }
}

/*
 * Builds RecyclerView rows with two TextViews, one for a name and one for a value. newInstance
 * inflates holder_value_fixed, and the constructor binds both fields through ButterKnife.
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

public class ValueFixedHolder extends RecyclerView.ViewHolder {
    public View view;

    /**
     * Both TextView fields are null until ButterKnife.bind runs in the constructor, and null again
     * after the binding is unbound.
     */
    @BindView(R.id.settings_value_fixed_name)
    public TextView textTitle;
    @BindView(R.id.settings_value_fixed_value)
    public TextView textValue;

    public ValueFixedHolder(View view) {
        super(view);
        this.view = view;
        ButterKnife.bind(this, view);
    }

    public static ValueFixedHolder newInstance(ViewGroup parent) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_value_fixed, parent, false);
        return new ValueFixedHolder(rowView);
    }
}

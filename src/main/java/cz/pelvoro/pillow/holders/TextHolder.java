/*
 * Supplies RecyclerView rows that show one TextView. newInstance inflates holder_text into a row,
 * and the constructor binds the text field through ButterKnife before the holder is used.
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

public class TextHolder extends RecyclerView.ViewHolder {
    public View view;

    @BindView(R.id.text_text)
    public TextView text;

    public TextHolder(View view) {
        super(view);

        // Refers to the same row as the inherited itemView.
        this.view = view;
        ButterKnife.bind(this, view);
    }

    public static TextHolder newInstance(ViewGroup parent) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_text, parent, false);
        return new TextHolder(rowView);
    }
}

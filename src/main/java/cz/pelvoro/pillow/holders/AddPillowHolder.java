/*
 * Holds one RecyclerView row inflated from R.layout.holder_add_pillow and exposes its add button,
 * price, description, including text and including layout as public fields for an adapter to fill.
 * newInstance inflates the row and hands it to the constructor, which binds every field through
 * ButterKnife, so the fields are ready once construction returns.
 */
package cz.pelvoro.pillow.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;

public class AddPillowHolder extends RecyclerView.ViewHolder {

    /**
     * Inflates with attachToRoot false so the row picks up the parent's layout params while
     * RecyclerView stays in charge of attaching it.
     */
    public static AddPillowHolder newInstance(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_add_pillow, parent, false);
        return new AddPillowHolder(view);
    }

    /**
     * Root of the row, the same object as itemView; it is assigned after binding and is not read
     * during binding.
     */
    public View view;

    @BindView(R.id.add_pillow_add) public Button buttonAdd;
    @BindView(R.id.add_pillow_including) public TextView textIncluding;
    @BindView(R.id.add_pillow_including_layout) public LinearLayout layoutIncluding;
    @BindView(R.id.add_pillow_price) public TextView textPrice;
    @BindView(R.id.add_pillow_desc) public TextView textDesc;

    public AddPillowHolder(@NonNull View itemView) {
        super(itemView);

        // ButterKnife.bind looks up AddPillowHolder_ViewBinding and runs its constructor; a
        // missing id or a view of the wrong type in the layout throws IllegalStateException here.
        ButterKnife.bind(this, itemView);

        view = itemView;
    }



}

/*
 * Holds a RecyclerView row from R.layout.holder_edit that pairs a title TextView with a MyEditText
 * value field. newInstance inflates the row, and the constructor stores the root and binds both
 * fields through ButterKnife.
 */
package cz.pelvoro.pillow.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.utils.MyEditText;

public class EditHolder extends RecyclerView.ViewHolder {

    /**
     * attachToRoot is false so RecyclerView can attach the row itself while the parent's layout
     * params still apply.
     */
    public static EditHolder newInstance(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_edit, parent, false);
        return new EditHolder(view);
    }

    public View view;

    @BindView(R.id.holder_edit_title) public TextView title;
    /**
     * Bound with a cast to MyEditText, so the layout must use that class under this id.
     */
    @BindView(R.id.holder_edit_value) public MyEditText value;


    public EditHolder(@NonNull View itemView) {
        super(itemView);

        this.view = itemView;
        // Throws IllegalStateException if either id is missing or has another type.
        ButterKnife.bind(this, itemView);
    }

}

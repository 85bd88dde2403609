/*
 * Holds a RecyclerView row from R.layout.holder_button with a text, a button, a divider line and
 * top and bottom spacer views, bound as public fields so an adapter can configure them for each
 * position. newInstance inflates the row and constructs the holder in one step.
 */
package cz.pelvoro.pillow.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;

public class ButtonHolder extends RecyclerView.ViewHolder {

    /**
     * attachToRoot is false because RecyclerView attaches item views itself; passing parent still
     * applies its layout params to the row.
     */
    public static ButtonHolder newInstance(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_button, parent, false);
        return new ButtonHolder(view);
    }


    /**
     * Same object as itemView; it is stored before binding, though binding does not depend on it.
     */
    public View view;
    @BindView(R.id.holder_button_text) public TextView text;
    @BindView(R.id.holder_button_button) public Button button;
    @BindView(R.id.holder_button_line) public View line;

    /**
     * Plain Views with no cast, so the layout may use any view class for these spacers.
     */
    @BindView(R.id.holder_button_space_top) public View spaceTop;
    @BindView(R.id.holder_button_space_bottom) public View spaceBottom;

    public ButtonHolder(@NonNull View view) {
        super(view);

        this.view = view;
        // Runs ButtonHolder_ViewBinding, which throws IllegalStateException if any of the five ids
        // is missing from the inflated layout.
        ButterKnife.bind(this, view);
    }



}

/*
 * Holds a RecyclerView row from R.layout.holder_document that wraps a single DocumentsView, bound
 * as a public field. newInstance inflates the row, and the constructor stores the root and binds
 * the field.
 */
package cz.pelvoro.pillow.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.documents.DocumentsView;

public class DocumentsHolder extends RecyclerView.ViewHolder {
    /**
     * Root of the row, the same object as itemView.
     */
    public View view;

    public static DocumentsHolder newInstance(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_document, parent, false);
        return new DocumentsHolder(view);
    }

    /**
     * Bound with a cast to DocumentsView, so the layout must declare that class under this id.
     */
    @BindView(R.id.holder_document_document) public DocumentsView documents;

    public DocumentsHolder(@NonNull View itemView) {
        super(itemView);
        this.view = itemView;
        // Runs DocumentsHolder_ViewBinding, which fails here if the id is missing or holds another
        // class.
        ButterKnife.bind(this, itemView);
    }
}

/*
 * Lists the documents held by a DocumentsView in a RecyclerView, reading the document list, the
 * count of new documents, the editable flag and the entity URL from that view on every bind. A
 * document with several files gets an arrow row that expands to a nested list of file rows. A
 * document with one file turns its own row into a link to that file, and a document with no files
 * does nothing on click. Clicking a file starts DocumentActivity with either a server path or the
 * file's own content. In editable mode, new documents show a delete icon and the others show a
 * progress bar.
 */
package cz.pelvoro.pillow.adapters.documents;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.documents.DocumentActivity;
import cz.pelvoro.pillow.components.documents.DocumentsView;
import cz.pelvoro.pillow.models.docs.GwtXmlDocument;
import cz.pelvoro.pillow.models.docs.GwtXmlFile;

import net.cachapa.expandablelayout.ExpandableLayout;

public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.ViewHolder> {

    /**
     * Shared source of all row data; the adapter keeps no copy, so changes there appear on the
     * next bind.
     */
    private DocumentsView documentView;

    public DocumentsAdapter(DocumentsView documentView) {
        this.documentView = documentView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Not attached here because RecyclerView attaches the row itself.
        View row = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.holder_documents, viewGroup, false);
        return new ViewHolder(row);
    }

    /**
     * Sets the icon for the file at index and makes the given row open that file; it serves both
     * the nested file rows and the document row of a single-file document.
     */
    private void fillFile(final GwtXmlDocument document, final int index, View row, ImageView imageIcon) {
        final GwtXmlFile file = document.getFiles().get(index);
        Context context = row.getContext();
        // With no file type, the icon is left as it is; the document row's icon is cleared on
        // every bind.
        if (file.getFileType() != null) {

            // typy dokumentů
            if (file.isAdobe()) {
                imageIcon.setImageResource(R.drawable.ic_pdf);
            } else if (file.isMicrosoft() || file.isText()) {
                imageIcon.setImageResource(R.drawable.ic_microsoft);
            } else if (file.isVideo()) {
                imageIcon.setImageResource(R.drawable.ic_video);
            } else if (file.isAudio()) {
                imageIcon.setImageResource(R.drawable.ic_audio);
            } else if (file.isImage()) {
                imageIcon.setImageResource(R.drawable.ic_image);
            } else {
                imageIcon.setImageResource(R.drawable.ic_microsoft);
            }
        }

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // With an entity URL the link uses the 1-based file number, e.g. URL "u", object
                // id 7, index 0 gives "u/documents/7/files/1"; otherwise the file's content is
                // passed instead.
                String content = !TextUtils.isEmpty(documentView.getEntityUrl()) ? documentView.getEntityUrl() + "/documents/" + document.getObjId() + "/files/" + (index + 1) : file.getContent();
                String name = file.getFileName();
                context.startActivity(DocumentActivity.newIntent(context, name, file.getFileType(), file.getMimeType(), content, name));
            }
        });
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        boolean editableDocuments = documentView.isEditable();
        final GwtXmlDocument document = documentView.getDocuments().get(position);
        holder.textName.setText(document.getName());

        if (editableDocuments) {
            // New documents fill the first positions: with 2 new documents, rows 0 and 1 get the
            // delete icon and every later row gets the progress bar.
            boolean newDocument = position < documentView.getNewDocuments().size();
            holder.imageDelete.setVisibility(newDocument ? View.VISIBLE : View.GONE);
            holder.progress.setVisibility(!newDocument ? View.VISIBLE : View.GONE);
        } else {
            holder.imageDelete.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
        }

        if (editableDocuments) {
            // The listener removes the position this holder was bound at.
            holder.imageDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    documentView.remove(position);
                }
            });
        }

        // Holders are reused, so the previous document's click action, icon and expanded state are
        // cleared before the new one is set up.
        holder.row.setOnClickListener(null);
        holder.imageIcon.setImageDrawable(null);
        holder.expandable.collapse();
        if (document.getFiles() != null) {
            // Drops file rows added for the document this holder showed before.
            holder.expandable.removeAllViews();

            /**
             * - vice souboru - rozbali se jako "accordion"
             * - 1 soubor - jen link
             * - 0 souboru - nic
             */
            if (document.getFiles().size() > 1) {
                holder.imageIcon.setImageResource(R.drawable.ic_arrow);
                holder.row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.expandable.isExpanded()) {
                            holder.expandable.collapse();
                            holder.imageIcon.setImageResource(R.drawable.ic_arrow);
                        } else {
                            holder.expandable.expand();
                            holder.imageIcon.setImageResource(R.drawable.ic_arrow_open);
                        }
                    }
                });

                // All file rows are stacked in one vertical layout inside the expandable view.
                LinearLayout linear = new LinearLayout(holder.expandable.getContext());
                linear.setOrientation(LinearLayout.VERTICAL);
                holder.expandable.addView(linear);

                int i = 0;
                while (i < document.getFiles().size()) {
                    // The expandable is passed only so the row gets layout params; the row is
                    // added to the inner layout on the next lines.
                    View row = LayoutInflater.from(holder.textName.getContext()).inflate(R.layout.holder_documents_file, holder.expandable, false);
                    TextView textName = (TextView) row.findViewById(R.id.holder_documents_file_name);
                    ImageView imageIcon = (ImageView) row.findViewById(R.id.holder_documents_file_icon);
                    linear.addView(row);
                    fillFile(document, i, row, imageIcon);
                    textName.setText(document.getFiles().get(i).getFileName());
                    i++;
                }
            } else if (document.getFiles().size() == 1) {
                // A single file needs no list: the document row itself opens it and shows its type
                // icon.
                fillFile(document, 0, holder.row, holder.imageIcon);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return documentView.getDocuments() != null ? documentView.getDocuments().size() : 0;
    }

    /**
     * Its view fields are filled by ButterKnife.bind, which uses
     * DocumentsAdapter$ViewHolder_ViewBinding.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        View view;

        @BindView(R.id.holder_documents_expandable) ExpandableLayout expandable;
        @BindView(R.id.holder_documents_icon) ImageView imageIcon;
        @BindView(R.id.holder_documents_name) TextView textName;
        @BindView(R.id.holder_documents_delete) ImageView imageDelete;
        @BindView(R.id.holder_documents_row) LinearLayout row;
        @BindView(R.id.holder_documents_progress) ProgressBar progress;

        ViewHolder(View view) {
            super(view);
            this.view = view;
            ButterKnife.bind(this, view);
        }
    }
}

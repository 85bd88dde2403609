/*
 * Shows one workflow task as a conversation. Row 0 is a header for the task, and each later row is
 * one of its posts, inflated from one of two layouts depending on whether the post is the user's
 * own. While the task has no posts, the header offers an editable title that writes straight back
 * into the task. Once posts exist, the header shows the title, creation time and policy as
 * read-only text. Every position maps to task.getPosts() with an offset of one, and the post list
 * is read again on each call rather than cached.
 */
package cz.pelvoro.pillow.adapters.workflow;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.documents.DocumentsView;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.timeinterval.TimeInterval;
import cz.pelvoro.pillow.models.workflow.GwtXmlTask;
import cz.pelvoro.pillow.models.workflow.Post;
import cz.pelvoro.pillow.utils.MyEditText;

public class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The task is shared with the caller, so edits in the header title change its name in place.
     */
    private GwtXmlTask task;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MY_POST = 1;
    private static final int TYPE_YOUR_POST = 2;
    private Context context;
    /**
     * A non-null policy id disables title editing in the header of a task with no posts.
     */
    private String policyId;

    /**
     * Lets the title field take focus on the first eligible header bind only, so later rebinds do
     * not request focus again.
     */
    private boolean requestFocus = true;

    public TaskAdapter(Context contextIn, GwtXmlTask taskIn, String policyIdIn) {
        task = taskIn;
        context = contextIn;
        policyId = policyIdIn;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types: 0 is the header, 1 is the user's own post and 2 is anyone else's. Both post
        // types use PostHolder with different layouts.
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_post_header,
                    parent, false);
            return new PostHeaderHolder(view);
        }
        else if (viewType == TYPE_MY_POST) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_post_my,
                    parent, false);
            return new PostHolder(view);
        }
        else if (viewType == TYPE_YOUR_POST) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_post_your,
                    parent, false);
            return new PostHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderIn, int positionIn) {
        if (holderIn instanceof PostHeaderHolder) {
            final PostHeaderHolder holder = (PostHeaderHolder) holderIn;
            if (task.getPosts().size() == 0) {
                holder.layoutText.setVisibility(View.GONE);
                holder.layoutEdit.setVisibility(View.VISIBLE);
                // This runs before setText and before this bind adds its own watcher, because
                // every bind adds a new watcher to the same field.
                holder.editTitle.clearTextChangedListeners();
                holder.editTitle.setText(task.getName());
                // The title is editable only when the adapter has no policy id.
                holder.editTitle.setEnabled(policyId==null);
                holder.editTitle.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence sIn, int start, int before, int count) {
                        // Every change copies the whole current text into the task name. The other
                        // two callbacks are left empty.
                        task.setName(sIn.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // Focus is requested at most once per adapter, and only if the field is enabled.
                // The flag is cleared even when the field is disabled, so a later bind never takes
                // focus.
                if (requestFocus) {
                    requestFocus = false;
                    if (holder.editTitle.isEnabled())
                        holder.editTitle.requestFocus();
                }
            }
            else {
                // With posts present, the header is read-only. It shows the name, creation time
                // and policy name, and the subtitle collapses when the task has no policy.
                holder.layoutText.setVisibility(View.VISIBLE);
                holder.layoutEdit.setVisibility(View.GONE);
                holder.textDatetime.setText(new TimeInterval(task.getCreated()).show(holder.textDatetime.getContext()));
                holder.textTitle.setText(task.getName());
                PolicyCacheEntry policy = task.getPolicy();
                if (policy != null) {
                    holder.textSubtitle.setText(policy.getName());
                    holder.textSubtitle.setVisibility(View.VISIBLE);
                }
                else {
                    holder.textSubtitle.setVisibility(View.GONE);
                }
            }
        }
        else if (holderIn instanceof PostHolder) {
            PostHolder holder = (PostHolder) holderIn;
            // Row 1 is the first post, so the index is position minus 1; position 3 shows post
            // index 2.
            Post post = task.getPosts().get(positionIn - 1);
            Context context = holder.textBody.getContext();

            holder.textBody.setText(post.getContent());
            // Empty or null content collapses the body.
            holder.textBody.setVisibility(TextUtils.isEmpty(post.getContent()) ? View.GONE : View.VISIBLE);

            // The first post (position 1) never shows a date. Posts from position 2 on show their
            // own creation time.
            if (positionIn > 1) {
                holder.textDatetime.setText(new TimeInterval(post.getCreated()).show(context));
                holder.textDatetime.setVisibility(View.VISIBLE);
            }
            else {
                holder.textDatetime.setVisibility(View.GONE);
            }

            // Documents load with a path built from a fixed prefix and the post's object id; id 42
            // gives portal/myTasks/posts/42.
            String path = "portal/myTasks/posts/" + post.getObjId();
            holder.documentsView.load(post.getDocuments(), path);
        }
    }

    @Override
    public int getItemCount() {
        // There is always one more row than posts, so with no posts only the header row exists.
        return task.getPosts().size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        else {
            Post post = task.getPosts().get(position - 1);
            // Uses the context passed to the constructor. A post not reported as the user's own
            // gets type 2.
            return !post.isMy(context) ? TYPE_YOUR_POST : TYPE_MY_POST;
        }
    }

    public class PostHeaderHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.post_header_text_layout)
        LinearLayout layoutText;
        @BindView(R.id.post_header_edit_layout)
        LinearLayout layoutEdit;
        @BindView(R.id.post_header_title_edit)
        MyEditText editTitle;
        @BindView(R.id.post_header_title_text)
        TextView textTitle;
        @BindView(R.id.post_header_subtitle)
        TextView textSubtitle;
        @BindView(R.id.post_header_datetime)
        TextView textDatetime;

        PostHeaderHolder(View viewIn) {
            super(viewIn);
            ButterKnife.bind(this, viewIn);
        }
    }

    public class PostHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.post_datetime)
        TextView textDatetime;
        @BindView(R.id.post_body)
        TextView textBody;
        @BindView(R.id.post_documents)
        DocumentsView documentsView;

        PostHolder(View viewIn) {
            super(viewIn);
            ButterKnife.bind(this, viewIn);
        }
    }
}

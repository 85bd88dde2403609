/*
 * Feeds a RecyclerView with a list of workflow messages, optionally preceded by one header row
 * with a "new" button. When the header flag is set, getItemCount and getItemViewType add the extra
 * row at position 0, and onBindViewHolder subtracts it again to index the list. Clicks and bind
 * events go to the owner through MessagesListener. The list is stored as passed, not copied, so
 * changes the caller makes show up on the next bind.
 */
package cz.pelvoro.pillow.adapters.workflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.timeinterval.TimeInterval;
import cz.pelvoro.pillow.holders.HeaderButtonHolder;
import cz.pelvoro.pillow.models.workflow.GwtXmlWofMessage;

import java.util.List;

public class MessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<GwtXmlWofMessage> messages;
    private MessagesListener listener;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MESSAGE = 1;

    private boolean header;

    /**
     * Callbacks to the owner: a row tap, the header button, and onBindMessage, which fires while
     * binding a row whose message has no documents list yet.
     */
    public interface MessagesListener {
        void onMessageClick(GwtXmlWofMessage messageIn);
        void onNewMessage();
        void onBindMessage(int position, GwtXmlWofMessage message);
    }

    public MessagesAdapter(List<GwtXmlWofMessage> messagesIn, MessagesListener listenerIn,
                           boolean headerIn) {
        listener = listenerIn;
        messages = messagesIn;
        header = headerIn;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types come from getItemViewType: 0 for the header row and 1 for every message row.
        if (viewType == TYPE_HEADER) {
            return HeaderButtonHolder.newInstance(parent);
        } else if (viewType == TYPE_MESSAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_messages,
                    parent, false);
            return new MessageHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderIn, final int positionIn) {
        // The header uses the shared button holder, labelled with the new-task string and wired to
        // onNewMessage.
        if (holderIn instanceof HeaderButtonHolder) {
            HeaderButtonHolder holder = (HeaderButtonHolder) holderIn;
            holder.buttonNew.setText(R.string.new_task);
            holder.buttonNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onNewMessage();
                }
            });
            holder.image.setImageResource(R.drawable.pillow_chat);
        }
        else if (holderIn instanceof MessageHolder) {
            MessageHolder holder = (MessageHolder) holderIn;
            Context context = holder.textDatetime.getContext();

            // Adapter positions count the header row. With the header on, adapter position 3 maps
            // to list index 2; without it the two numbers are equal.
            int position = positionIn;
            if (header) {
                position--;
            }
            final GwtXmlWofMessage message = messages.get(position);

            // The title shows the policy name when there is one and is collapsed when there is
            // none. It keeps its space but stays invisible when getPolicy throws
            // NotInitializedException.
            try {
                PolicyCacheEntry policy = message.getPolicy();
                if (policy != null) {
                    holder.textTitle.setText(policy.getName());
                    holder.textTitle.setVisibility(View.VISIBLE);
                }
                else {
                    holder.textTitle.setVisibility(View.GONE);
                }
            } catch (NotInitializedException e) {
                holder.textTitle.setVisibility(View.INVISIBLE);
            }
            holder.textSubtitle.setText(message.getSubject());
            holder.textDatetime.setText(new TimeInterval(message.getCreated()).show(context));
            // The listener receives the message captured at bind time.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMessageClick(message);
                }
            });
            // The attachment icon shows only for a non-null, non-empty documents list; a null list
            // and an empty list both collapse it.
            holder.imageDocuments.setVisibility(message.getDocuments()==null||message.getDocuments().size() <= 0 ? View.GONE : View.VISIBLE);
            // State "N" picks the pink background, and any other state, including null, picks the
            // gray one. equals is called on the literal, so a null state does not throw.
            holder.layoutRect.setBackgroundResource("N".equals(message.getState()) ? R.drawable.pink_always_rect : R.drawable.gray_rect);

            // Reported with the list index, already adjusted for the header. The check runs on
            // every bind, so the callback repeats each time this row is rebound while its
            // documents stay null.
            if (message.getDocuments() == null) {
                listener.onBindMessage(position, message);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 with the header on is a header. Header on: 0 gives 0 and 1 gives 1.
        // Header off: 0 gives 1.
        return position > 0 || !header ? TYPE_MESSAGE : TYPE_HEADER;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header: 4 messages give 5 rows with it and 4 rows without it.
        return header ? messages.size() + 1 : messages.size();
    }

    /**
     * Holds the message row's child views. ButterKnife.bind fills the annotated fields in the
     * constructor, and view keeps the whole row for the click listener.
     */
    public class MessageHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.messages_title)
        TextView textTitle;
        @BindView(R.id.messages_documents)
        ImageView imageDocuments;
        @BindView(R.id.messages_subtitle)
        TextView textSubtitle;
        @BindView(R.id.messages_datetime)
        TextView textDatetime;
        @BindView(R.id.messages_rect)
        LinearLayout layoutRect;
        View view;

        MessageHolder(View viewIn) {
            super(viewIn);
            view = viewIn;
            ButterKnife.bind(this, viewIn);
        }
    }
}

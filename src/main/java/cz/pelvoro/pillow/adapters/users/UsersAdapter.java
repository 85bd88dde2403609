/*
 * Lists stored users under a header button in a RecyclerView. Position 0 is a HeaderButtonHolder
 * whose button asks to add a user, and position p shows users.get(p-1); setUsers swaps the list
 * and redraws everything. A row shows the operator's name and email when an operator is present,
 * otherwise the login. The first user row has no row click, shows the another label when more
 * users exist, and hides its remove icon when isAuthorized. Clicks reach UsersListener with the
 * row's User.
 */
package cz.pelvoro.pillow.adapters.users;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.holders.HeaderButtonHolder;
import cz.pelvoro.pillow.models.login.GwtXmlOperator;
import cz.pelvoro.pillow.models.users.User;

import java.util.ArrayList;
import java.util.List;

public class UsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEAD = 0;
    private static final int TYPE_USER = 1;

    private UsersListener listener;
    /**
     * Starts empty so only the header shows before setUsers; setUsers keeps the passed list as is,
     * and it must not be null because getItemCount reads its size.
     */
    private List<User> users = new ArrayList<>();
    /**
     * Fixed at construction; when true the first user row offers no remove icon.
     */
    private boolean isAuthorized;

    public UsersAdapter(UsersListener listener, boolean isAuthorized) {
        this.listener = listener;
        this.isAuthorized = isAuthorized;
    }

    public void setUsers(List<User> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_HEAD) {

            return HeaderButtonHolder.newInstance(parent);

        } else if (viewType == TYPE_USER) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_users, parent, false);
            return new UserHolder(view);
        }

        // Reached only for a view type other than TYPE_HEAD and TYPE_USER.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Branches on position rather than on the holder's class, so it relies on getItemViewType
        // agreeing with onCreateViewHolder.
        if (getItemViewType(position) == TYPE_HEAD) {

            HeaderButtonHolder hol = (HeaderButtonHolder) holder;

            hol.buttonNew.setText(R.string.add_user);
            hol.buttonNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onNewClick();
                }
            });

            hol.image.setImageResource(R.drawable.pillow_happy);

        } else if (getItemViewType(position) == TYPE_USER) {

            UserHolder hol = (UserHolder) holder;
            // Position p maps to users index p-1, e.g. position 1 is the first user.
            final User user = users.get(position - 1);

            GwtXmlOperator operator = user.getOperator();
            if (operator != null) {

                hol.title.setText(user.getOperator().getDisplayName());
                // The operator's email object must not be null, because its own getEmail is called
                // here.
                hol.subtitle.setText(user.getOperator().getEmail().getEmail());
                hol.subtitle.setVisibility(View.VISIBLE);

            } else {

                hol.title.setText(user.getLogin());
                hol.subtitle.setVisibility(View.GONE);
            }

            // pripojeny uzivatel nelze odstranit
            if (position <= 1 && isAuthorized) {

                // In this branch position is exactly 1, the first user; clearing the listener also
                // stops a recycled view from firing remove.
                hol.icon2.setOnClickListener(null);
                hol.icon2.setVisibility(View.GONE);

            } else {

                // Every other row, or every row when not authorized, reports the bound user on
                // remove.
                hol.icon2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRemoveClick(user);
                    }
                });

                hol.icon2.setVisibility(View.VISIBLE);
            }

            // Rows after the first open their user on click and never show the another label.
            if (position > 1) {

                hol.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onUserClick(user);
                    }
                });

                hol.another.setVisibility(View.GONE);

            } else {

                // Cleared so a recycled row does not keep the click of a previously bound user.
                hol.view.setOnClickListener(null);
                // With 3 users the first row shows the label, and with 1 user it stays hidden.
                hol.another.setVisibility(users.size() > 1 ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The header plus one row per user, so an empty list gives 1.
        return users.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        if (position == 0) {
            return TYPE_HEAD;
        } else {
            return TYPE_USER;
        }
    }

    /**
     * view is the whole item, used for the row click.
     */
    class UserHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.holder_users_title)
        TextView title;

        @BindView(R.id.holder_users_subtitle)
        TextView subtitle;

        @BindView(R.id.holder_users_icon1)
        ImageView icon1;

        @BindView(R.id.holder_users_icon2)
        ImageView icon2;

        @BindView(R.id.holder_users_another)
        TextView another;

        View view;

        UserHolder(View view) {
            super(view);
            this.view = view;
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Callbacks fired by the header button and by the user rows.
     */
    public interface UsersListener {

        void onUserClick(User user);

        void onRemoveClick(User user);

        void onNewClick();
    }
}

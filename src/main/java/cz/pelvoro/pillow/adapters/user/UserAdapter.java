/*
 * Shows a user menu in a RecyclerView: position 0 is a header with the party's name and email, and
 * each later position is one entry from the user_titles string array with the matching icon from
 * user_icons. setParty stores the party and redraws every row. Every click, on the header or on a
 * row, reports its adapter position to UserListener, so 0 means the header and n means array entry
 * n-1. The MENU_ constants are not read inside this class.
 */
package cz.pelvoro.pillow.adapters.user;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;

public class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns TYPE_HEADER only for position 0 and TYPE_USER for every other
     * position.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_USER = 1;

    public static final int MENU_USER = 0;
    public static final int MENU_PERSONAL = 1;
    public static final int MENU_SETTINGS = 2;
    public static final int MENU_SECURITY = 3;
    public static final int MENU_QR = 4;
    public static final int MENU_ABOUT = 5;
    public static final int MENU_GOOGLE_PLAY = 6;
    public static final int MENU_CALL = 7;
    public static final int MENU_CHANGE_USER = 8;
    public static final int MENU_LOGOUT = 9;

    /**
     * Read on every bind and count to fetch the title and icon arrays.
     */
    private Context context;
    private UserListener listener;
    /**
     * Null until setParty is called, and while it is null the header shows empty text.
     */
    private GwtXmlParParty party;


    public UserAdapter(Context context, UserListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setParty(GwtXmlParParty party) {
        this.party = party;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_HEADER) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_user_header, parent, false);
            return new UserHeaderHolder(view);

        } else if (viewType == TYPE_USER) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_user, parent, false);
            return new UserHolder(view);
        }

        // Reached only for a view type other than the two that getItemViewType returns.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof UserHeaderHolder) {

            UserHeaderHolder hol = (UserHeaderHolder) holder;

            if (party == null) {
                hol.textTitle.setText("");
                hol.textSubtitle.setText("");
            } else {

                // Party types "PO" and "OSVC" show the company name, and any other type shows the
                // display name; getPartyType must not be null here or equals throws.
                if (party.getPartyType().equals("PO") || party.getPartyType().equals("OSVC")) {
                    hol.textTitle.setText(party.getCompanyName());
                } else {
                    hol.textTitle.setText(party.getDisplayName());
                }

                hol.textSubtitle.setText(party.getEmail());
            }

            hol.layoutUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time, and on the header it is always 0.
                    listener.onUserMenuSelect(position);
                }
            });

        } else if (holder instanceof UserHolder) {

            // Row position p shows title entry p-1 because position 0 is the header, e.g. position
            // 3 reads index 2.
            String[] array = context.getResources().getStringArray(R.array.user_titles);

            UserHolder hol = (UserHolder) holder;
            hol.text.setText(array[position - 1]);

            // Icons come from the parallel user_icons array at the same index; getResourceId
            // returns 0 when that entry is not a resource.
            TypedArray ta2 = context.getResources().obtainTypedArray(R.array.user_icons);
            int resID = ta2.getResourceId(position - 1, 0);
            hol.image.setImageResource(resID);
            // The TypedArray is released after its single read and must not be used after this.
            ta2.recycle();

            ((UserHolder) holder).view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onUserMenuSelect(position);
                }
            });

            // Always true here; passing false would hide the row and shrink its layout params to
            // zero.
            setRowVisibility(hol.view, true);
        }
    }

    /**
     * A hidden row gets GONE plus 0x0 params so it takes no space, and a shown row is full width
     * with wrap-content height.
     */
    private void setRowVisibility(View rowView, boolean shouldDisplay) {

        rowView.setVisibility(shouldDisplay ? View.VISIBLE : View.GONE);
        rowView.setLayoutParams(shouldDisplay ?
                new RecyclerView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) :
                new RecyclerView.LayoutParams(0, 0));
    }

    @Override
    public int getItemCount() {
        // One header plus one row per title, e.g. 9 titles give 10 items.
        return context.getResources().getStringArray(R.array.user_titles).length + 1;
    }

    @Override
    public int getItemViewType(int position) {

        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_USER;
        }
    }

    public class UserHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.user_icon)
        ImageView image;

        @BindView(R.id.user_title)
        TextView text;

        /**
         * The whole item view, which takes the row click listener.
         */
        View view;

        UserHolder(View view) {
            super(view);
            this.view = view;

            // Fills the annotated fields from view, and a missing or mistyped view fails here.
            ButterKnife.bind(this, view);
        }
    }

    public class UserHeaderHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.user_header_title)
        TextView textTitle;

        @BindView(R.id.user_header_subtitle)
        TextView textSubtitle;

        @BindView(R.id.user_header_user)
        LinearLayout layoutUser;

        View view;

        UserHeaderHolder(View view) {
            super(view);
            this.view = view;

            ButterKnife.bind(this, view);
        }
    }

    /**
     * Receives the clicked adapter position, where header clicks send 0.
     */
    public interface UserListener {

        void onUserMenuSelect(int position);
    }
}

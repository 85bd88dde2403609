/*
 * Shows a party's personal details as a fixed list of rows, one per entry of the personal_titles
 * string array, where each adapter position is the row's identity. getItemViewType sends positions
 * 5 and 10 to a header layout and all others to a label-and-value layout, and onCreateViewHolder
 * builds the holder for that code. onBindViewHolder hides or shows rows by the party type ("PO",
 * "OSVC" or other), fills values from the party and gives editable rows a click that passes a
 * setting key to PersonalListener. setParty swaps the party and rebinds every row.
 */
package cz.pelvoro.pillow.adapters.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.holders.TitleHolder;
import cz.pelvoro.pillow.holders.ValueHolder;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;

public class PersonalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each constant is an adapter position and also indexes titles, so personal_titles must list
     * its rows in exactly this order.
     */
    private static final int PERSONAL_COMPANY_NAME = 0;
    private static final int PERSONAL_COMPANY_ID = 1;
    private static final int PERSONAL_NAME = 2;
    private static final int PERSONAL_DATE = 3;
    private static final int PERSONAL_ID = 4;
    private static final int PERSONAL_CONTACT = 5;
    private static final int PERSONAL_EMAIL = 6;
    private static final int PERSONAL_PHONE = 7;
    private static final int PERSONAL_ADDRESS = 8;
    private static final int PERSONAL_CONTACT_ADDRESS = 9;
    private static final int PERSONAL_PERSON = 10;
    private static final int PERSONAL_PERSON_NAME = 11;
    private static final int PERSONAL_PERSON_EMAIL = 12;
    private static final int PERSONAL_PERSON_PHONE = 13;

    /**
     * Used on every bind and count to read the titles array.
     */
    private Context context;
    private PersonalListener listener;
    /**
     * May be null; binding then skips all visibility and value logic and sets titles only.
     */
    private GwtXmlParParty party;

    public PersonalAdapter(Context context, PersonalListener listener, GwtXmlParParty party) {
        this.context = context;
        this.listener = listener;
        this.party = party;
    }

    public void setParty(GwtXmlParParty party) {
        this.party = party;
        // Rebinding everything is needed because a new party type can change which rows are
        // visible.
        notifyDataSetChanged();
    }

    // View types reuse row constants: PERSONAL_COMPANY_NAME for titles, PERSONAL_DATE for values
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == PERSONAL_DATE)
            return ValueHolder.newInstance(parent);
        else if (viewType == PERSONAL_COMPANY_NAME)
            return TitleHolder.newInstance(parent);
        return null;
    }

    /**
     * Sets both visibility and layout params so that a hidden row collapses to 0x0, and a shown
     * row (possibly recycled from a hidden one) gets back full width and wrap-content height.
     */
    private void setRowVisibility(View view, boolean visibility) {
        view.setVisibility(visibility ? View.VISIBLE : View.GONE);
        view.setLayoutParams(visibility ? new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                : new RecyclerView.LayoutParams(0, 0));
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The array is read again on each bind, and position indexes it directly, so the array
        // length must cover every position the adapter reports.
        String[] titles = context.getResources().getStringArray(R.array.personal_titles);
        if (holder instanceof TitleHolder) {
            TitleHolder holderTitle = (TitleHolder) holder;
            holderTitle.textTitle.setText(titles[position]);
            if (party != null) {
                // getPartyType() must be non-null here, since equals is called on it directly.
                boolean isPO = party.getPartyType().equals("PO");
                // Among the headers only PERSONAL_PERSON depends on the type (shown for "PO"); the
                // contact header at position 5 takes the default and is shown.
                switch (position) {
                    case PERSONAL_PERSON:
                        setRowVisibility(holderTitle.view, isPO);
                        break;
                    default:
                        setRowVisibility(holderTitle.view, true);
                        break;
                }
            }
        } else if (holder instanceof ValueHolder) {
            ValueHolder holderValue = (ValueHolder) holder;
            if (party != null) {
                String type = party.getPartyType();
                boolean isPO = type.equals("PO");
                boolean isOSVC = type.equals("OSVC");

                // Example: "PO" shows rows 0–1 and 11–13 and hides 2–4; "OSVC" shows 0–4 and hides
                // 11–13; any other type hides 0–1 and 11–13 and shows 2–4. Rows 6–9 fall to the
                // default and stay visible.
                switch (position) {
                    case PERSONAL_COMPANY_NAME:
                    case PERSONAL_COMPANY_ID:
                        setRowVisibility(holderValue.view, isPO || isOSVC);
                        break;
                    case PERSONAL_NAME:
                    case PERSONAL_DATE:
                    case PERSONAL_ID:
                        setRowVisibility(holderValue.view, !isPO);
                        break;
                    case PERSONAL_PERSON_NAME:
                    case PERSONAL_PERSON_EMAIL:
                    case PERSONAL_PERSON_PHONE:
                        setRowVisibility(holderValue.view, isPO);
                        break;
                    default:
                        setRowVisibility(holderValue.view,  true);
                        break;
                }
            }
            // The title is set even with no party, so the label is never left blank.
            holderValue.textTitle.setText(titles[position]);

            // These eight positions are editable: they show an arrow instead of the spacer and
            // report a key to the listener on click.
            if (position == PERSONAL_COMPANY_NAME || position == PERSONAL_PERSON_EMAIL || position == PERSONAL_PERSON_NAME
                    || position == PERSONAL_PERSON_PHONE || position == PERSONAL_EMAIL || position == PERSONAL_PHONE
                    || position == PERSONAL_ADDRESS || position == PERSONAL_CONTACT_ADDRESS) {
                holderValue.imageArrow.setVisibility(View.VISIBLE);
                holderValue.viewNoArrow.setVisibility(View.GONE);
                holderValue.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured as a final at bind time, so a holder rebound to
                        // another row gets a new listener with that row's value.
                        switch (position) {
                            case PERSONAL_COMPANY_NAME:
                                listener.onSetSetting("COMPANY_NAME");
                                break;
                            case PERSONAL_EMAIL:
                                listener.onSetSetting("EMAIL");
                                break;
                            case PERSONAL_PERSON_NAME:
                                listener.onSetSetting("EMAIL");
                                break;
                            case PERSONAL_PERSON_EMAIL:
                                listener.onSetSetting("EMAIL");
                                break;
                            case PERSONAL_PERSON_PHONE:
                                listener.onSetSetting("PHONE");
                                break;
                            case PERSONAL_PHONE:
                                listener.onSetSetting("PHONE");
                                break;
                            case PERSONAL_ADDRESS:
                                listener.onSetSetting("ADDRESS");
                                break;
                            case PERSONAL_CONTACT_ADDRESS:
                                listener.onSetSetting("MAILING_ADDRESS");
                                break;
                        }

                    }
                });
            } else {
                // Clearing the listener matters because a recycled holder may still carry the
                // click handler of an editable row.
                holderValue.imageArrow.setVisibility(View.GONE);
                holderValue.viewNoArrow.setVisibility(View.VISIBLE);
                holderValue.view.setOnClickListener(null);
            }

            // Positions 5 and 10 never reach this switch because they bind as headers.
            if (party != null) {
                switch (position) {
                    case PERSONAL_COMPANY_NAME:
                        holderValue.textValue.setText(party.getCompanyName());
                        break;
                    case PERSONAL_COMPANY_ID:
                        holderValue.textValue.setText(party.getCompanyIdentification());
                        break;
                    case PERSONAL_NAME:
                        holderValue.textValue.setText(party.getPersonName());
                        break;
                    case PERSONAL_EMAIL:
                        holderValue.textValue.setText(party.getEmail());
                        break;
                    case PERSONAL_PHONE:
                        holderValue.textValue.setText(party.getPhone());
                        break;
                    case PERSONAL_ADDRESS:
                        // An empty string is set explicitly so a recycled holder does not keep an
                        // earlier row's text.
                        if (party.getAddress() != null)
                            holderValue.textValue.setText(party.getAddress().getThreeLines(holderValue.textValue.getContext()));
                        else
                            holderValue.textValue.setText("");
                        break;
                    case PERSONAL_CONTACT_ADDRESS:
                        // Both addresses are rendered as three-line text and compared. Mailing
                        // null with address "A" gives same_address; mailing "A" with address "A"
                        // also gives same_address; mailing "B" with address "A" shows "B"; both
                        // empty gives blank.
                        String mailingAddress = party.getMailingAddress() != null ? party.getMailingAddress().getThreeLines(holderValue.textValue.getContext()) : null;
                        String address = party.getAddress() != null ? party.getAddress().getThreeLines(holderValue.textValue.getContext()) : null;
                        if (TextUtils.isEmpty(mailingAddress) && TextUtils.isEmpty(address)) {
                            holderValue.textValue.setText("");
                        } else if (TextUtils.isEmpty(mailingAddress) || mailingAddress.equals(address)) {
                            holderValue.textValue.setText(R.string.same_address);
                        } else
                            holderValue.textValue.setText(mailingAddress);
                        break;
                    case PERSONAL_DATE:
                        holderValue.textValue.setText(party.getBirthdateStr());
                        break;
                    case PERSONAL_ID:
                        holderValue.textValue.setText(party.getPersonalIdentification());
                        break;
                    case PERSONAL_PERSON_NAME:
                        holderValue.textValue.setText(party.getPersonName());
                        break;
                    case PERSONAL_PERSON_EMAIL:
                        holderValue.textValue.setText(party.getEmail());
                        break;
                    case PERSONAL_PERSON_PHONE:
                        holderValue.textValue.setText(party.getPhone());
                        break;
                }
            }
        }
    }

    /**
     * Only positions 5 and 10 use the header code (0); every other position, including any beyond
     * 13, uses the value code (3).
     */
    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case PERSONAL_CONTACT:
            case PERSONAL_PERSON:
                return PERSONAL_COMPANY_NAME;
        }
        return PERSONAL_DATE;
    }

    @Override
    public int getItemCount() {
        // The row count follows the titles array, so extra entries past 13 would bind as visible
        // value rows with no value and no click.
        return context.getResources().getStringArray(R.array.personal_titles).length;
    }

    /**
     * Implemented by the host to open an editor for the setting named by the key passed from a row
     * click.
     */
    public interface PersonalListener {
        void onSetSetting(String TLModType);
    }
}

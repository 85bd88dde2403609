/*
 * Drives a RecyclerView that shows one policy as a fixed list of rows: a photo header at position
 * 0, value rows, a section title at position 8 and a documents row at position 13. Row positions
 * double as row identifiers, so getItemViewType picks a holder by position and onBindViewHolder
 * fills each row from the PolicyCacheEntry, the policy_detail_titles string array and state pushed
 * in later through the setters. Each setter stores its value and calls notifyDataSetChanged, so
 * every row rebinds and its clickability and visibility are recomputed from the latest state. Taps
 * on the header icon and on clickable value rows are reported to the PolicyPaymentsListener.
 */
package cz.pelvoro.pillow.adapters.policy;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.holders.DocumentsHolder;
import cz.pelvoro.pillow.holders.HeaderIconHolder;
import cz.pelvoro.pillow.holders.TitleHolder;
import cz.pelvoro.pillow.holders.ValueHolder;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.models.cancel.GwtXmlParCancelType;
import cz.pelvoro.pillow.models.docs.GwtXmlDocument;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPartyRole;

import java.util.List;

public class PolicyDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Adapter positions of each row; the VALUE_ constants are also the values passed to
     * onMenuClick, and each row's title sits at index position minus one in policy_detail_titles.
     */
    public static final int HEAD_PHOTO = 0;

    public static final int VALUE_POLICY = 1;
    public static final int VALUE_PAYMENT = 2;
    public static final int VALUE_FROM = 3;
    public static final int VALUE_TO = 4;
    public static final int VALUE_CANCEL = 5;
    public static final int VALUE_CHANGE = 6;
    public static final int VALUE_CANCEL_OFFER = 7;
    public static final int TITLE_WHO_IS_WHO = 8;
    public static final int VALUE_POJISTNIK = 9;
    public static final int VALUE_PROVOZOVAEL = 10;
    public static final int VALUE_VLASTNIK = 11;
    public static final int VALUE_POJISTENY = 12;

    public static final int DOCUMENT_POLICY = 13;

    /**
     * View types returned by getItemViewType; any type other than head, title or documents falls
     * through to ValueHolder in onCreateViewHolder.
     */
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_VALUE = 1;
    private static final int TYPE_TITLE = 2;
    private static final int TYPE_DOCUMENTS = 3;

    private final Context context;
    private final PolicyCacheEntry policy;
    private final PolicyPaymentsListener listener;
    private final Integer photoResId;
    private GwtXmlParParty party;
    private String photoPath;

    /**
     * Optional data supplied after construction; until set, the documents row stays unloaded, and
     * a null flag keeps the change row hidden and the owner and operator rows not clickable.
     */
    private List<GwtXmlDocument> policyDocuments = null;
    private Boolean cekKmStorno = null;
    private Boolean policyChangesEnabled = null;
    private List<GwtXmlParCancelType> cancelTypes;

    public PolicyDetailAdapter(Context context, PolicyCacheEntry policy, String photoPath, Integer photoResId, PolicyPaymentsListener listener) {
        this.policy = policy;
        this.context = context;
        this.photoPath = photoPath;
        this.photoResId = photoResId;
        this.listener = listener;
    }

    public void setParty(GwtXmlParParty party) {
        this.party = party;
        notifyDataSetChanged();
    }

    public void setCancelTypes(List<GwtXmlParCancelType> cancelTypes) {
        this.cancelTypes = cancelTypes;
        notifyDataSetChanged();
    }

    public void setCekKmStorno(Boolean cekKmStorno) {
        this.cekKmStorno = cekKmStorno;
        notifyDataSetChanged();
    }

    public void setPolicyChangesEnabled(Boolean policyChangesEnabled) {
        this.policyChangesEnabled = policyChangesEnabled;
        notifyDataSetChanged();
    }

    public void setPhotoPath(String path) {
        photoPath = path;
        notifyDataSetChanged();
    }

    public void setDocuments(List<GwtXmlDocument> documents) {
        this.policyDocuments = documents;
        notifyDataSetChanged();
    }

    public interface PolicyPaymentsListener {
        /**
         * Receives the adapter position of the tapped value row, which equals one of the VALUE_
         * constants.
         */
        void onMenuClick(int index);
        void onHeader();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD) {
            return HeaderIconHolder.newInstance(parent);
        } else if (viewType == TYPE_TITLE) {
            return TitleHolder.newInstance(parent);
        } else if (viewType == TYPE_DOCUMENTS) {
            return DocumentsHolder.newInstance(parent);
        }

        return ValueHolder.newInstance(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding is skipped entirely without a context, since the titles, strings and Glide loads
        // all need it.
        if (context == null) {
            return;
        }

        String currency = policy.getParPolicy().getCurrency();

        if (holder instanceof HeaderIconHolder) {
            HeaderIconHolder headerIconHolder = (HeaderIconHolder) holder;
            // A non-empty photo path wins over the resource ID; with neither, the image view is
            // left as it is.
            if (!TextUtils.isEmpty(photoPath)) {
                Glide.with(context)
                        .load(photoPath)
                        .into(headerIconHolder.image);
            } else if (photoResId != null){
                Glide.with(context)
                        .load(photoResId)
                        .into(headerIconHolder.image);
            }

            if ("AP1".equals(policy.getProductCode()) || "AP2".equals(policy.getProductCode())) {
                headerIconHolder.icon.setVisibility(View.VISIBLE);
                headerIconHolder.icon.setOnClickListener(view -> listener.onHeader());
            }
        } else if (holder instanceof ValueHolder) {
            ValueHolder valueHolder = (ValueHolder) holder;
            // Titles are offset by one because position 0 is the header; for example position 3
            // (VALUE_FROM) reads array index 2.
            String title = context.getResources().getStringArray(R.array.policy_detail_titles)[position - 1];
            // Position 2 is the payment row, whose title gets a space and the payment frequency
            // text in lower case appended.
            if (position == 2) {
                String frequencyText = policy.getParPolicy().getFrequencyText(context);
                title = title + " " + frequencyText.toLowerCase();
                valueHolder.textTitle.setText(title);
            } else {
                valueHolder.textTitle.setText(title);
            }

            // Base condition shared with the change row: product AP1 or AP2, state A, and neither
            // issue 621819 nor 621568 present.
            boolean greenTextImportant = ("AP1".equals(policy.getProductCode()) || "AP2".equals(policy.getProductCode())) && "A".equals(policy.getState()) && !policy.hasIssue("621819") && !policy.hasIssue("621568");

            // Both flags must be explicitly set, with cekKmStorno false and policyChangesEnabled
            // true; a null flag leaves changes off.
            boolean changeEnabled = greenTextImportant && cekKmStorno != null && !cekKmStorno && policyChangesEnabled != null && policyChangesEnabled;

            // By operator precedence, the cancel, change and cancel-offer rows are always
            // clickable, while the owner row needs changeEnabled and the operator row needs
            // changeEnabled plus product AP1.
            boolean greenText = (changeEnabled && (position == VALUE_PROVOZOVAEL && "AP1".equals(policy.getProductCode()) || (position == VALUE_VLASTNIK)) || position == VALUE_CANCEL || position == VALUE_CHANGE || position == VALUE_CANCEL_OFFER);
            if (greenText) {
                valueHolder.imageArrow.setVisibility(View.VISIBLE);
                valueHolder.viewNoArrow.setVisibility(View.GONE);
                valueHolder.view.setOnClickListener(view -> listener.onMenuClick(position));
            } else {
                valueHolder.imageArrow.setVisibility(View.GONE);
                valueHolder.viewNoArrow.setVisibility(View.VISIBLE);
                // Clearing the listener matters because holders are recycled; otherwise a
                // non-clickable row could keep the listener from an earlier binding.
                valueHolder.view.setOnClickListener(null);
            }
            String pojistnik = "";
            String parPolicy = "";
            String pojistenyName = "";
            String vlastnik = "";
            // Party names are resolved only for the four party rows; each role kind feeds one row,
            // and a later role of the same kind overwrites an earlier one.
            if (position == VALUE_POJISTNIK || position == VALUE_PROVOZOVAEL || position == VALUE_VLASTNIK || position == VALUE_POJISTENY) {
                for (GwtXmlParPartyRole partyRole : policy.getParPolicy().getParties()) {
                    String name;
                    // A party matching the one given to setParty on personal ID, company ID and
                    // party type is shown as the localized "me" string instead of its name.
                    if (party != null &&
                            party.getPersonalIdentificationText().equals(partyRole.getParty().getPersonalIdentificationText()) &&
                            party.getCompanyIdentificationText().equals(partyRole.getParty().getCompanyIdentificationText()) &&
                            party.getPartyType().equals(partyRole.getParty().getPartyType())) {
                        name = context.getString(R.string.me);
                    } else {
                        name = partyRole.getParty().getCompanyOrPersonName();
                    }
                    switch (partyRole.getKind()) {
                        case "4":
                            pojistnik = name;
                            break;
                        case "7":
                            parPolicy = name;
                            break;
                        case "8":
                            pojistenyName = name;
                            break;
                        // Kinds 6 and VLAST_SML both fill the owner row.
                        case "6":
                        case "VLAST_SML":
                            vlastnik = name;
                            break;
                    }
                }
            }
            switch (position) {
                case VALUE_POLICY:
                    if (policy.getParPolicy() != null) {
                        valueHolder.textValue.setText(policy.getParPolicy().getId());
                    }
                    break;
                case VALUE_PAYMENT:
                    if (policy.getParPolicy() != null) {
                        valueHolder.textValue.setText(policy.getParPolicy().getTermPremiumText(context, currency));
                    }
                    break;
                case VALUE_FROM:
                    if (policy.getParPolicy() != null) {
                        valueHolder.textValue.setText(policy.getParPolicy().getBeginText());
                    }
                    break;
                case VALUE_TO:
                    if (policy.getParPolicy() != null) {
                        valueHolder.textValue.setText(policy.getParPolicy().getEndText(context));
                    }
                    break;
                case VALUE_POJISTNIK:
                    valueHolder.textValue.setText(pojistnik);
                    break;
                case VALUE_PROVOZOVAEL:
                    valueHolder.textValue.setText(parPolicy);
                    break;
                case VALUE_VLASTNIK:
                    valueHolder.textValue.setText(vlastnik);
                    break;
                case VALUE_POJISTENY:
                    valueHolder.textValue.setText(pojistenyName);
                    break;
                // Rows without a value, such as cancel, change and cancel offer, get empty text so
                // a recycled holder shows no stale value.
                default:
                    valueHolder.textValue.setText("");
                    break;
            }
            if (position == VALUE_CANCEL) {
                // Unlike the change row, cancel ignores issue 621819 and both flags but needs at
                // least one cancel type from setCancelTypes.
                boolean visible = ("AP1".equals(policy.getProductCode()) || "AP2".equals(policy.getProductCode())) && "A".equals(policy.getState()) && !policy.hasIssue("621568") && cancelTypes != null && cancelTypes.size() > 0;
                setRowVisibility(valueHolder.itemView, visible);
            } else if (position == VALUE_CHANGE) {
                setRowVisibility(valueHolder.itemView, changeEnabled);
            } else if (position == VALUE_CANCEL_OFFER) {
                boolean visible = policy.isOffer();
                setRowVisibility(valueHolder.itemView, visible);
            } else if (position == VALUE_VLASTNIK) {
                setRowVisibility(valueHolder.itemView, !TextUtils.isEmpty(vlastnik));
            } else if (position == VALUE_PROVOZOVAEL) {
                setRowVisibility(valueHolder.itemView, !TextUtils.isEmpty(parPolicy));
            } else if (position == VALUE_POJISTENY) {
                setRowVisibility(valueHolder.itemView, !TextUtils.isEmpty(pojistenyName));
            } else if (position == VALUE_POJISTNIK) {
                setRowVisibility(valueHolder.itemView, !TextUtils.isEmpty(pojistnik));
            } else {
                setRowVisibility(valueHolder.itemView, true);
            }
        } else if (holder instanceof TitleHolder) {
            TitleHolder valueHolder = (TitleHolder) holder;
            // Same position-minus-one lookup as the value rows, so position 8 reads index 7.
            String title = context.getResources().getStringArray(R.array.policy_detail_titles)[position - 1];
            valueHolder.textTitle.setText(title);
        } else if (holder instanceof DocumentsHolder) {
            DocumentsHolder documentsHolder = (DocumentsHolder) holder;
            // The documents row loads only after setDocuments supplied a non-null list, using a
            // path built from the policy's object ID.
            if (policyDocuments != null) {
                documentsHolder.documents.load(policyDocuments, "portal/myPolicies/" + policy.getObjId());
            }
        }
    }

    /**
     * Besides hiding the view, swaps its layout params to 0 by 0 so a hidden row takes no space in
     * the list; showing restores full width and wrapping height.
     */
    private void setRowVisibility(View itemView, boolean visible) {
        itemView.setVisibility(visible ? View.VISIBLE : View.GONE);
        itemView.setLayoutParams(visible ? new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT) : new RecyclerView.LayoutParams(0, 0));
    }

    @Override
    public int getItemCount() {
        // One row per title plus two, for the header and the documents row; DOCUMENT_POLICY at 13
        // is the last position only when the array has 12 entries.
        return context.getResources().getStringArray(R.array.policy_detail_titles).length + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Types follow fixed positions rather than data, so adding or removing titles shifts value
        // rows but not the title and documents positions.
        if (position == 0) {
            return TYPE_HEAD;
        }

        if (position == TITLE_WHO_IS_WHO) {
            return TYPE_TITLE;
        }

        if (position == DOCUMENT_POLICY) {
            return TYPE_DOCUMENTS;
        }

        return TYPE_VALUE;
    }
}

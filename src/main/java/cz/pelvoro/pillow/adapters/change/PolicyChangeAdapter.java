/*
 * Builds the scrollable screen where a policy change is edited: section titles, one row per
 * insured risk, parameter rows, party rows, a client confirmation switch and a block for garage
 * photos. Positions are computed from two variable counts: the risk rows, which appear only once
 * both risk codelists are set, and the garage photos added so far. The host fills in codelists,
 * the operator, the party and the participation list through setters that refresh the list, and it
 * gets taps back through PolicyChangeListener. The confirmation state and the garage photo and
 * document lists live in the adapter and are read back by the host.
 */
package cz.pelvoro.pillow.adapters.change;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.holders.PhotoHolder;
import cz.pelvoro.pillow.holders.SwitchHolder;
import cz.pelvoro.pillow.holders.TextHolder;
import cz.pelvoro.pillow.holders.TitleHolder;
import cz.pelvoro.pillow.holders.ValueHolder;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.models.change.GwtXmlParPolicyParticipationList;
import cz.pelvoro.pillow.models.docs.GwtXmlDocument;
import cz.pelvoro.pillow.models.login.GwtXmlCodelistEntry;
import cz.pelvoro.pillow.models.login.GwtXmlOperator;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParInsuranceRisk;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPartyRole;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicy;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;

import java.util.ArrayList;
import java.util.List;

public class PolicyChangeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row identifiers from TITLE_PARAMETERS onward are offsets added to the risk count r. The
     * constants PHOTO_GARAGE and TEXT_GARAGE are further shifted by the photo count. They double
     * as the type passed to onValueClick and onAddDocument.
     */
    public final static int TITLE_WHAT_CHANGE = 0;
    public final static int TITLE_PILLOW = 1;
    public final static int TITLE_PARAMETERS = 2;
    public final static int VALUE_PARTICIPATION = 3;
    public final static int VALUE_SERVICE = 4; // místo opravy
    public final static int VALUE_GARAGE = 5;
    public final static int VALUE_VEHICLE_USE = 6;
    public final static int VALUE_PAYMENT_METHOD = 7;
    public final static int VALUE_FREQUENCY = 8;
    public final static int TITLE_ROLE = 9;
    public final static int VALUE_PROVOZOVAEL = 10;
    public final static int VALUE_VLASTNIK = 11;
    public final static int SWITCH_CONFIRM = 12;
    public final static int TITLE_GARAGE = 13;
    public final static int PHOTO_GARAGE = 14;
    public final static int TEXT_GARAGE = 15;

    /**
     * View type codes for onCreateViewHolder; anything not matched becomes a value row.
     */
    private final static int TYPE_VALUE = 0;
    private final static int TYPE_TITLE = 1;
    private final static int TYPE_SWITCH = 2;
    private final static int TYPE_TEXT = 3;
    private final static int TYPE_PHOTO = 4;

    private GwtXmlParPolicy policy;
    /**
     * The policy as it was before the change; it is compared against the edited one to decide
     * whether the garage section and the operator row appear.
     */
    private final PolicyCacheEntry oldPolicy;
    /**
     * When true, the client confirmation switch row is collapsed.
     */
    private final boolean operatorJePojistnik;
    protected PolicyChangeListener listener;

    /**
     * Codelists provided later by the host. Rows that depend on them render with whatever has
     * arrived so far.
     */
    private GwtXmlCodelistEntries riskIcons = null;
    private GwtXmlCodelistEntries riskDescriptions = null;
    private GwtXmlCodelistEntries APVariants = null;
    private GwtXmlCodelistEntries participations = null;
    private GwtXmlCodelistEntries limitsPR = null;
    private GwtXmlCodelistEntries limitsZA = null;
    private GwtXmlCodelistEntries asist = null;
    private GwtXmlCodelistEntries nas = null;
    private GwtXmlOperator operator = null;

    /**
     * Kept in the adapter rather than in the switch view, so the value survives view recycling; it
     * is read through isClientConfirms.
     */
    private boolean clientConfirms = false;

    /**
     * Parallel lists: index i of garagePhotos and index i of garageDocuments describe the same
     * photo. They are added and removed together to stay aligned.
     */
    private final List<String> garagePhotos = new ArrayList<>();
    private final List<GwtXmlDocument> garageDocuments = new ArrayList<>();

    private GwtXmlParPolicyParticipationList particiaptionList = null;
    private GwtXmlParParty party;

    public PolicyChangeAdapter(GwtXmlParPolicy policy, PolicyCacheEntry oldPolicy, boolean operatorJePojistnik, PolicyChangeListener listener) {
        this.policy = policy;
        this.oldPolicy = oldPolicy;
        this.listener = listener;
        this.operatorJePojistnik = operatorJePojistnik;
    }

    /**
     * Appending a photo also appends a row, because the photo range in getItemViewType grows with
     * the list size.
     */
    public void addGaragePhoto(String photo, GwtXmlDocument docType) {
        garagePhotos.add(photo);
        garageDocuments.add(docType);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so the caller sees later removals.
     */
    public List<GwtXmlDocument> getGarageDocuments() {
        return garageDocuments;
    }

    public void setPolicy(GwtXmlParPolicy policy) {
        this.policy = policy;
        notifyDataSetChanged();
    }

    /**
     * Risk rows exist only when both risk codelists are present (see getRiskCount), so the refresh
     * waits until the other one has also arrived.
     */
    public void setRiskIcons(GwtXmlCodelistEntries riskIcons) {
        this.riskIcons = riskIcons;

        if (riskDescriptions != null) {
            notifyDataSetChanged();
        }
    }

    public void setRiskDescriptions(GwtXmlCodelistEntries riskDescriptions) {
        this.riskDescriptions = riskDescriptions;

        if (riskIcons != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * The refresh is deferred until the AP variants are also known; setAPVariants refreshes
     * unconditionally, which also covers participations set earlier.
     */
    public void setParticipations(GwtXmlCodelistEntries participations) {
        this.participations = participations;
        if (APVariants != null) {
            notifyDataSetChanged();
        }
    }

    public void setAPVariants(GwtXmlCodelistEntries APVariants) {
        this.APVariants = APVariants;

        notifyDataSetChanged();
    }

    public void setOperator(GwtXmlOperator operator) {
        this.operator = operator;
        notifyDataSetChanged();
    }

    public void setLimitsPR(GwtXmlCodelistEntries limitsPR) {
        this.limitsPR = limitsPR;

        notifyDataSetChanged();
    }

    public void setLimitsZA(GwtXmlCodelistEntries limitsZA) {
        this.limitsZA = limitsZA;

        notifyDataSetChanged();
    }

    public void setAsist(GwtXmlCodelistEntries asist) {
        this.asist = asist;
        notifyDataSetChanged();
    }

    public void setNas(GwtXmlCodelistEntries nas) {
        this.nas = nas;
        notifyDataSetChanged();
    }

    public void setParty(GwtXmlParParty party) {
        this.party = party;

        notifyDataSetChanged();
    }

    public void setParticipationList(GwtXmlParPolicyParticipationList particiaptionList) {
        this.particiaptionList = particiaptionList;

        notifyDataSetChanged();
    }

    public boolean isClientConfirms() {
        return clientConfirms;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE)
            return TitleHolder.newInstance(parent);
        else if (viewType == TYPE_SWITCH)
            return SwitchHolder.newInstance(parent);
        else if (viewType == TYPE_TEXT)
            return TextHolder.newInstance(parent);
        else if (viewType == TYPE_PHOTO)
            return PhotoHolder.newInstance(parent);

        return ValueHolder.newInstance(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each value row starts visible with the arrow shown; the branches below may collapse the
        // row or swap the arrow for the no-arrow spacer.
        if (holder instanceof ValueHolder) {
            final ValueHolder holderValue = (ValueHolder) holder;
            setRowVisibility(holderValue.itemView, true);
            holderValue.imageArrow.setVisibility(View.VISIBLE);
            holderValue.viewNoArrow.setVisibility(View.GONE);

            final Context context = holderValue.view.getContext();
            String currency = policy.getCurrency();

            final int type;
            // Risk rows occupy positions 2 to r + 1, so the risk index is position − 2. With r =
            // 3, positions 2, 3 and 4 map to indices 0, 1 and 2.
            if (position - 2 < getRiskCount()) {
                setRisk(position - 2, holderValue);
            } else {
                String ownerName = "";
                String operatorName = "";
                // For the parameter and role rows the offset from the risk count equals the row
                // constant. With r = 3, position 6 gives type 3, which is VALUE_PARTICIPATION.
                type = position - getRiskCount();
                switch (type) {
                    case VALUE_GARAGE:
                        holderValue.textTitle.setText(R.string.garage);
                        holderValue.textValue.setText(policy.getVehicle().getGaragedText(context));
                        break;
                    case VALUE_VEHICLE_USE:
                        holderValue.textTitle.setText(R.string.car_use);
                        holderValue.textValue.setText(policy.getVehicle().getVehicleUseText(context, null));
                        break;
                    case VALUE_FREQUENCY:
                        holderValue.textTitle.setText(R.string.payment_frequency);
                        holderValue.textValue.setText(policy.getFrequencyText(context));
                        // Frequency is shown only when the operator's type is "S" or "Z"; with no
                        // operator loaded yet the row stays collapsed.
                        boolean showFrequency = operator != null && ("S".equals(operator.getType()) || "Z".equals(operator.getType()));
                        setRowVisibility(holderValue.itemView, showFrequency);
                        break;
                    case VALUE_PAYMENT_METHOD:
                        // The payment method row always keeps its slot but is never shown.
                        setRowVisibility(holderValue.itemView, false);
                        break;
                    case VALUE_SERVICE:
                        holderValue.textTitle.setText(R.string.place_of_repair);
                        holderValue.textValue.setText(policy.getVehicle().getContractualServiceText(context, policy.getProductCode()));
                        break;
                    case VALUE_PARTICIPATION:
                        holderValue.textTitle.setText(R.string.participation);
                        // The participation row shows only once a participation list with at least
                        // one item has been set.
                        boolean showParticipation = particiaptionList != null && particiaptionList.getItems() != null && particiaptionList.getItems().size() > 0;
                        setRowVisibility(holderValue.itemView, showParticipation);
                        if (showParticipation)
                            holderValue.textValue.setText(particiaptionList.getText(context, currency, false));
                        break;
                    case VALUE_PROVOZOVAEL:
                        // The party that matches the current party on personal ID, company ID and
                        // party type is labelled with the "me" string instead of its name. Role
                        // kind "7" fills the operator name, and kinds "6" or "VLAST_SML" fill the
                        // owner name. When several roles share a kind, the last one wins.
                        for (GwtXmlParPartyRole role : policy.getParties()) {
                            String s;
                            if (party != null && party.getPersonalIdentificationText().equals(role.getParty().getPersonalIdentificationText())
                                    && party.getCompanyIdentificationText().equals(role.getParty().getCompanyIdentificationText()) && party.getPartyType().equals(role.getParty().getPartyType())) {
                                s = context.getString(R.string.me);
                            } else {
                                s = role.getParty().getCompanyOrPersonName();
                            }
                            String kind = role.getKind();
                            switch (kind) {
                                case "7":
                                    operatorName = s;
                                    break;
                                case "6":
                                case "VLAST_SML":
                                    ownerName = s;
                                    break;
                            }
                        }

                        holderValue.textTitle.setText(R.string.operator);
                        holderValue.textValue.setText(operatorName);

                        // The product code checked here comes from the pre-change policy, not the
                        // edited one.
                        boolean apNew = "AP1".equals(oldPolicy.getProductCode());

                        // The operator row appears only for that product and only when an operator
                        // role was found.
                        setRowVisibility(holderValue.itemView, apNew && !TextUtils.isEmpty(operatorName));
                        break;
                    case VALUE_VLASTNIK:
                        for (GwtXmlParPartyRole role : policy.getParties()) {
                            String s;
                            if (party != null && party.getPersonalIdentificationText().equals(role.getParty().getPersonalIdentificationText())
                                    && party.getCompanyIdentificationText().equals(role.getParty().getCompanyIdentificationText()) && party.getPartyType().equals(role.getParty().getPartyType())) {
                                s = context.getString(R.string.me);
                            } else {
                                s = role.getParty().getCompanyOrPersonName();
                            }
                            String kind = role.getKind();
                            switch (kind) {
                                case "7":
                                    operatorName = s;
                                    break;
                                case "6":
                                case "VLAST_SML":
                                    ownerName = s;
                                    break;
                            }
                        }

                        holderValue.textTitle.setText(R.string.owner);
                        holderValue.textValue.setText(ownerName);

                        // The owner row is hidden when no role of kind "6" or "VLAST_SML" exists.
                        setRowVisibility(holderValue.itemView, !TextUtils.isEmpty(ownerName));
                        break;
                }

                // The click reports the row type, for example VALUE_GARAGE, so the host knows
                // which parameter to edit.
                holderValue.view.setOnClickListener(v -> listener.onValueClick(type));
            }

        } else
        if (holder instanceof TitleHolder) {
            TitleHolder holderTitle = (TitleHolder) holder;
            setRowVisibility(holder.itemView, true);
            // Titles sit at 0, 1, r + 2, r + 9 and r + 13, matching the title positions in
            // getItemViewType.
            if (position == 0) {
                holderTitle.textTitle.setText(R.string.what_to_change);
            } else
            if (position == 1) {
                holderTitle.textTitle.setText(R.string.pillow);
            } else
            if (position == 2 + getRiskCount()) {
                holderTitle.textTitle.setText(R.string.parameters);
            } else
            if (position == getRiskCount() + 9) {
                holderTitle.textTitle.setText(R.string.role);
            } else
            if (position == getRiskCount() + 13) {
                holderTitle.textTitle.setText(R.string.garage);
                // The garage title, like the proof text and the photo rows, shows only when the
                // vehicle is garaged now and was not garaged in the old policy.
                setRowVisibility(holder.itemView, policy.getVehicle().getGaraged() && !oldPolicy.getParPolicy().getVehicle().getGaraged());
            }
        } else
        if (holder instanceof SwitchHolder) {
            SwitchHolder holderSwitch = (SwitchHolder) holder;
            // Re-binding clears the listener before setChecked, so the adapter's own state is not
            // overwritten by a recycled view's callback.
            if (operatorJePojistnik) {
                setRowVisibility(holder.itemView, false);
            } else {
                setRowVisibility(holder.itemView, true);
                holderSwitch.switchSetting.setOnCheckedChangeListener(null);
                holderSwitch.switchSetting.setChecked(clientConfirms);
                holderSwitch.switchSetting.setText(R.string.client_change_confirm);
                holderSwitch.switchSetting.setOnCheckedChangeListener((buttonView, isChecked) -> clientConfirms = isChecked);
            }
        } else
        if (holder instanceof TextHolder) {
            TextHolder holderText = (TextHolder) holder;
            setRowVisibility(holder.itemView, policy.getVehicle().getGaraged() && !oldPolicy.getParPolicy().getVehicle().getGaraged());
            holderText.text.setText(R.string.garage_proof);
        } else
        if (holder instanceof PhotoHolder) {
            PhotoHolder holderPhoto = (PhotoHolder) holder;

            setRowVisibility(holder.itemView, policy.getVehicle().getGaraged() && !oldPolicy.getParPolicy().getVehicle().getGaraged());
            // Photo rows start at r + 14. With r = 3 and two photos, positions 17 and 18 show
            // photos and position 19 is the add slot.
            final int index = position - getRiskCount() - 14;
            // Indices below the photo count show a stored photo with a remove button; the one
            // extra slot after them shows the add tile.
            if (index < garagePhotos.size()) {
                Glide.with(holderPhoto.photo.getContext()).load(garagePhotos.get(index)).into(holderPhoto.photo);
                holderPhoto.remove.setVisibility(View.VISIBLE);
                holderPhoto.photo.setOnClickListener(null);

                // Both parallel lists drop the same index. The full refresh then rebinds every
                // row, so the indices captured by other rows' click handlers are recomputed.
                holderPhoto.remove.setOnClickListener(v -> {
                    garagePhotos.remove(index);
                    garageDocuments.remove(index);
                    notifyDataSetChanged();
                });
            } else {
                holderPhoto.remove.setVisibility(View.GONE);
                // Clearing the Glide request stops an earlier load on this recycled view from
                // replacing the plus icon.
                Glide.with(holderPhoto.photo.getContext()).clear(holderPhoto.photo);
                holderPhoto.photo.setImageResource(R.drawable.ic_plus_red);
                holderPhoto.photo.setOnClickListener(v -> listener.onAddDocument(PHOTO_GARAGE));
            }
        }

        }

    private void setRowVisibility(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        view.setLayoutParams(visible ? new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT) : new RecyclerView.LayoutParams(0, 0));
    }

    /**
     * Linear search by ID; returns null when the policy has no risk list or no risk with that ID.
     */
    protected GwtXmlParInsuranceRisk getRisk(String riskId) {
        if (policy.getRisks() != null) {
            for (GwtXmlParInsuranceRisk risk : policy.getRisks())
                if (riskId.equals(risk.getId()))
                    return risk;
        }

        return null;
    }

    /**
     * Does nothing until both risk codelists are loaded, matching getRiskCount, which reports no
     * risk rows before that.
     */
    protected void setRisk(int index, ValueHolder holderValue) {
        if (riskIcons == null || riskDescriptions == null)
            return;

        GwtXmlParInsuranceRisk foundRisk = null;
        // Selects the (index + 1)-th policy risk in ascending PORADI order from the icon codelist.
        // Each pass picks the smallest order strictly greater than the previous pick. For example,
        // with orders 2 (ZA), 5 (PR) and 8 (AS), all present on the policy, index 0 gives ZA,
        // index 1 gives PR and index 2 gives AS.
        int orderNext = 0;

        for (int i = 0; i <= index; i++) {
            int bestOrder = Integer.MAX_VALUE;
            GwtXmlParInsuranceRisk bestRisk = null;

            for (GwtXmlCodelistEntry entry : riskIcons.getEntry()) {
                int order = entry.getIntValue("PORADI");
                GwtXmlParInsuranceRisk risk = getRisk(entry.getStringValue("RIZIKO"));

                // Entries whose RIZIKO is not on the policy are skipped. Orders of 0 or below are
                // never picked, since the first pass needs an order greater than 0. On equal
                // orders, only the entry met first in the list is used.
                if (risk != null && order < bestOrder && order > orderNext) {
                    bestOrder = order;
                    bestRisk = risk;
                }
            }

            // If a pass finds nothing, bestOrder stays MAX_VALUE and bestRisk is null, so no later
            // pass can find a risk either, and the row is hidden.
            orderNext = bestOrder;
            foundRisk = bestRisk;
        }

        // When no risk is found, the row is hidden.
        if (foundRisk != null) {
            final Context context = holderValue.textValue.getContext();

            String currency = policy.getCurrency();

            holderValue.textTitle.setText(foundRisk.getTitle(riskIcons));

            String value;
            // The value text depends on the risk: inactive risks show "not insured"; PR and ZA
            // risks show their limit; risks other than AS and UR show the participation
            // description; AS and UR show the AP variant text.
            if (!foundRisk.getActive())
                value = context.getString(R.string.not_insured);
            else
            if (foundRisk.getId().startsWith("PR") || foundRisk.getId().startsWith("ZA"))
                value = context.getString(R.string.limit) + " " + foundRisk.getLimitText(context, APVariants, limitsPR, limitsZA, currency);
            else
            if (!foundRisk.getId().startsWith("AS") && !foundRisk.getId().startsWith("UR"))
                value = foundRisk.getParticipationDescText(holderValue.textValue.getContext(), APVariants, participations);
            else
                value = foundRisk.getAPVariantText(APVariants, asist, nas);

            holderValue.textValue.setText(value);

            // PR risk rows cannot be clicked and show the spacer instead of the arrow; every other
            // risk row reports its risk to the listener.
            if (foundRisk.getId().startsWith("PR")) {
                holderValue.view.setOnClickListener(null);
                holderValue.imageArrow.setVisibility(View.GONE);
                holderValue.viewNoArrow.setVisibility(View.VISIBLE);
            } else {
                final GwtXmlParInsuranceRisk riskFinal = foundRisk;
                holderValue.view.setOnClickListener(v -> listener.onRiskClick(riskFinal));
                holderValue.imageArrow.setVisibility(View.VISIBLE);
                holderValue.viewNoArrow.setVisibility(View.GONE);
            }
        } else {
            // The click listener is cleared here, because a recycled view could otherwise still
            // hold the listener from a previous risk row.
            holderValue.view.setOnClickListener(null);
            setRowVisibility(holderValue.itemView, false);
        }
    }

    private int getRiskCount() {
        // The risk count is the size of the policy's risk list, but only after both risk codelists
        // are set. setRisk may match fewer risks; any surplus rows are hidden there.
        return riskDescriptions != null && riskIcons != null ? policy.getRisks().size() : 0;
    }

    @Override
    public int getItemCount() {
        // There are 16 fixed rows, plus r risk rows and one row per photo. The add-photo slot is
        // already counted among the 16. With r = 3 and two photos this gives 21 rows, ending with
        // the garage text at position 20.
        return 16 + getRiskCount() + garagePhotos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The photo range is inclusive, so it covers photoCount + 1 rows: the stored photos plus
        // the add slot. The garage text follows right after it.
        if (position == 0 || position == 1 || position == 2 + getRiskCount() || position == getRiskCount() + TITLE_ROLE || position == getRiskCount() + TITLE_GARAGE)
            return TYPE_TITLE;
        else
        if (position == getRiskCount() + SWITCH_CONFIRM)
            return TYPE_SWITCH;
        else
        if (position >= getRiskCount() + PHOTO_GARAGE && position <= getRiskCount() + PHOTO_GARAGE + garagePhotos.size())
            return TYPE_PHOTO;
        else
        if (position == getRiskCount() + TEXT_GARAGE + garagePhotos.size())
            return TYPE_TEXT;

        return TYPE_VALUE;
    }

    public interface PolicyChangeListener {
        void onAddDocument(int type);
        void onValueClick(int type);
        void onRiskClick(GwtXmlParInsuranceRisk risk);
    }
}

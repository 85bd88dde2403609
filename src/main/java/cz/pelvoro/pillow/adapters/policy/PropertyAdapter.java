/*
 * Shows the property details of a policy as a fixed list of 18 RecyclerView rows: a header image,
 * value rows, two section titles, three fixed-value rows and one menu row. getItemViewType maps
 * each position to a row kind, onCreateViewHolder builds the matching holder, and onBindViewHolder
 * fills it from policy.getProperty() and the policy currency, taking each row's title from the
 * property_titles array at position minus one. The codelists that turn stored values into text
 * arrive later through the setters, each of which rebinds the whole list. Rows whose text comes
 * back null are collapsed, and the menu row reports taps through PropertyListener.
 */
package cz.pelvoro.pillow.adapters.policy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.holders.HeaderHolder;
import cz.pelvoro.pillow.holders.MenuHolder;
import cz.pelvoro.pillow.holders.TitleHolder;
import cz.pelvoro.pillow.holders.ValueFixedHolder;
import cz.pelvoro.pillow.holders.ValueHolder;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPm1Property;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParPolicy;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;

public class PropertyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row positions in the list, 0 to 17: header 0, values 1 to 5, title 6, fixed values 7 to 9,
     * menu 10, title 11, values 12 to 17.
     */
    private static final int HEADER_PROPERTY = 0;

    /**
     * View type codes returned by getItemViewType; they are numbered separately from the row
     * positions.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_VALUE = 1;
    private static final int TYPE_TITLE = 2;
    private static final int TYPE_MENU = 3;
    private static final int TYPE_VALUE_FIXED = 4;

    private static final int TITLE_WHAT_INSURED = 6;
    private static final int VALUE_FIXED_HOUSEHOLD = 7;
    private static final int VALUE_FIXED_BUILDING = 8;
    private static final int VALUE_FIXED_ACCESSORY = 9;
    private static final int MENU_WHERE = 10;
    private static final int TITLE_PROPERTIES = 11;
    /**
     * These positions come right after the header even though they are declared after the fixed
     * rows.
     */
    private static final int VALUE_TYPE = 1;
    private static final int VALUE_ADDRESS = 2;
    private static final int VALUE_OWNERSHIP = 3;
    private static final int VALUE_USE = 4;
    private static final int VALUE_SECURITY = 5;
    private static final int VALUE_FLOOR = 12;
    private static final int VALUE_AREA = 13;
    private static final int VALUE_MATERIAL = 14;
    private static final int VALUE_AGE = 15;
    private static final int VALUE_CONSTRUCTION = 16;
    private static final int VALUE_BASEMENT = 17;

    /**
     * Source of the property and the currency, read again on every bind.
     */
    private GwtXmlParPolicy policy;

    /**
     * Codelists that turn stored codes into display text; they start null and are filled only by
     * the setters.
     */
    private GwtXmlCodelistEntries propertyTypes;
    private GwtXmlCodelistEntries propertyAges;
    private GwtXmlCodelistEntries propertyMaterials;
    private GwtXmlCodelistEntries propertyOwnerships;
    private GwtXmlCodelistEntries propertyUses;
    private GwtXmlCodelistEntries propertyHouseTypes;
    private GwtXmlCodelistEntries propertySecurities;

    private PropertyListener listener;

    public PropertyAdapter(GwtXmlParPolicy policy, PropertyListener listener) {
        this.policy = policy;
        this.listener = listener;
    }

    /**
     * Each setter replaces one codelist and calls notifyDataSetChanged, so every row rebinds and
     * texts that depend on that codelist are redrawn once it arrives.
     */
    public void setPropertyTypes(GwtXmlCodelistEntries pTypes) {
        propertyTypes = pTypes;
        notifyDataSetChanged();
    }

    public void setPropertyAges(GwtXmlCodelistEntries pAges) {
        propertyAges = pAges;
        notifyDataSetChanged();
    }

    public void setPropertyMaterials(GwtXmlCodelistEntries pMaterials) {
        propertyMaterials = pMaterials;
        notifyDataSetChanged();
    }

    public void setPropertyOwnerships(GwtXmlCodelistEntries pOwnerships) {
        propertyOwnerships = pOwnerships;
        notifyDataSetChanged();
    }

    public void setPropertyUses(GwtXmlCodelistEntries pUses) {
        propertyUses = pUses;
        notifyDataSetChanged();
    }

    public void setPropertyHouseTypes(GwtXmlCodelistEntries pHTypes) {
        propertyHouseTypes = pHTypes;
        notifyDataSetChanged();
    }

    public void setPropertySecurities(GwtXmlCodelistEntries pSecurities) {
        propertySecurities = pSecurities;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_HEADER) {
            holder = HeaderHolder.newInstance(parent);
        } else if (viewType == TYPE_VALUE) {
            holder = ValueHolder.newInstance(parent);
        } else if (viewType == TYPE_VALUE_FIXED) {
            holder = ValueFixedHolder.newInstance(parent);
        } else if (viewType == TYPE_TITLE) {
            holder = TitleHolder.newInstance(parent);
        } else if (viewType == TYPE_MENU) {
            holder = MenuHolder.newInstance(parent);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The property is fetched on each bind, so changes to the policy object show on the next
        // rebind.
        GwtXmlParPm1Property pm1property = policy.getProperty();
        String currency = policy.getCurrency();

        if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            Glide.with(headerHolder.image.getContext()).load(R.drawable.smlouva_majetek)
                .into(headerHolder.image);
        } else if (holder instanceof ValueHolder) {
            ValueHolder valueHolder = (ValueHolder) holder;
            Context context = valueHolder.view.getContext();
            String[] titles = context.getResources().getStringArray(R.array.property_titles);
            // The header at position 0 has no title, so the index is position - 1; property_titles
            // needs at least 17 entries to cover position 17.
            valueHolder.textTitle.setText(titles[position - 1]);
            valueHolder.imageArrow.setVisibility(View.GONE);
            valueHolder.viewNoArrow.setVisibility(View.VISIBLE);
            // Resets the row to visible first because a recycled view may have been collapsed by
            // an earlier bind.
            setRowVisibility(valueHolder.view, true);
            // Type, address, ownership, use and security are always shown; the remaining cases
            // collapse the row when their text is null.
            switch (position) {
                case VALUE_TYPE:
                    valueHolder.textValue.setText(pm1property.getTypeText(propertyTypes));
                    break;
                case VALUE_ADDRESS:
                    valueHolder.textValue.setText(pm1property.getThreeLineAddress(context));
                    break;
                case VALUE_OWNERSHIP:
                    valueHolder.textValue.setText(pm1property.getOwnershipText(propertyOwnerships));
                    break;
                case VALUE_USE:
                    valueHolder.textValue.setText(pm1property.getUseText(propertyUses));
                    break;
                // Floor is shown as a plain integer, e.g. 3 becomes "3"; a null floor hides the
                // row.
                case VALUE_FLOOR:
                    if (pm1property.getFloor() != null) {
                        valueHolder.textValue.setText(Integer.toString(pm1property.getFloor()));
                    } else {
                        setRowVisibility(valueHolder.view, false);
                    }
                    break;
                case VALUE_AREA:
                    String area = pm1property.getAreaText(context);
                    if (area != null) {
                        valueHolder.textValue.setText(area);
                    } else {
                        setRowVisibility(valueHolder.view, false);
                    }
                    break;
                case VALUE_SECURITY:
                    valueHolder.textValue.setText(pm1property.getSecurityText(propertySecurities));
                    break;
                case VALUE_MATERIAL:
                    String material = pm1property.getMaterialText(propertyMaterials);
                    if (material != null) {
                        valueHolder.textValue.setText(material);
                    } else {
                        setRowVisibility(valueHolder.view, false);
                    }
                    break;
                case VALUE_AGE:
                    String age = pm1property.getAgeText(propertyAges);
                    if (age != null) {
                        valueHolder.textValue.setText(age);
                    } else {
                        setRowVisibility(valueHolder.view, false);
                    }
                    break;
                case VALUE_CONSTRUCTION:
                    String structure = pm1property.getHouseTypeText(propertyHouseTypes);
                    if (structure != null) {
                        valueHolder.textValue.setText(structure);
                    } else {
                        setRowVisibility(valueHolder.view, false);
                    }
                    break;
                case VALUE_BASEMENT:
                    String basement = pm1property.getBasement(context);
                    if (basement != null) {
                        valueHolder.textValue.setText(basement);
                    } else {
                        setRowVisibility(valueHolder.view, false);
                    }
                    break;
            }

        } else if (holder instanceof ValueFixedHolder) {
            ValueFixedHolder valueFixedHolder = (ValueFixedHolder) holder;
            Context context = valueFixedHolder.view.getContext();
            String[] titles = context.getResources().getStringArray(R.array.property_titles);
            valueFixedHolder.textTitle.setText(titles[position - 1]);
            setRowVisibility(valueFixedHolder.view, true);
            switch (position) {
                case VALUE_FIXED_BUILDING:
                    String building = pm1property.getBuildingText(context, currency);
                    if (building != null) {
                        valueFixedHolder.textValue.setText(building);
                    } else {
                        setRowVisibility(valueFixedHolder.view, false);
                    }
                    // For an insured value of "DOM" the building row gets another title; since the
                    // title is reset from the array at the start of each bind, a reused row does
                    // not keep this override.
                    if ("DOM".equals(pm1property.getInsured())) {
                        // change title for house
                        valueFixedHolder.textTitle.setText(R.string.building_components);
                    }
                    break;
                case VALUE_FIXED_HOUSEHOLD:
                    String household = pm1property.getHouseholdText(context, currency);
                    if (household != null) {
                        valueFixedHolder.textValue.setText(household);
                    } else {
                        setRowVisibility(valueFixedHolder.view, false);
                    }
                    break;
                case VALUE_FIXED_ACCESSORY:
                    String accessory = pm1property.getAccessoryText(context, currency);
                    if (accessory != null) {
                        valueFixedHolder.textValue.setText(accessory);
                    } else {
                        setRowVisibility(valueFixedHolder.view, false);
                    }
                    break;
            }

        } else if (holder instanceof MenuHolder) {
            MenuHolder menuHolder = (MenuHolder) holder;
            Context context = menuHolder.view.getContext();
            String[] titles = context.getResources().getStringArray(R.array.property_titles);
            menuHolder.text.setText(titles[position - 1]);
            // A new listener is set on each bind; position is final so the listener can capture
            // it, and for the only menu row it is 10.
            menuHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMenuClick(position);
                }
            });
        } else if (holder instanceof TitleHolder) {
            TitleHolder titleHolder = (TitleHolder) holder;
            Context context = titleHolder.view.getContext();
            String[] titles = context.getResources().getStringArray(R.array.property_titles);
            titleHolder.textTitle.setText(titles[position - 1]);
        }
    }

    /**
     * Sets visibility and layout params together: visible rows get full parent width and wrapped
     * height, so any width or height from the row's inflated layout is overwritten on every bind.
     */
    private void setRowVisibility(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        // hidden rows are collapsed to zero size
        RecyclerView.LayoutParams params = visible ? new RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            : new RecyclerView.LayoutParams(0, 0);
        view.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        // 1 header + 5 values + 1 title + 3 fixed values + 1 menu + 1 title + 6 values = 18,
        // matching positions 0 to 17; adding a row means changing this sum, the position constants
        // and property_titles together.
        int count = 1 + 5 + 1 + 3 + 1 + 1 + 6;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position not named below, that is 1 to 5 and 12 to 17, stays a value row.
        int r = TYPE_VALUE;
        if (position == MENU_WHERE) r = TYPE_MENU;
        else if (position == TITLE_PROPERTIES || position == TITLE_WHAT_INSURED) r = TYPE_TITLE;
        else if (position == HEADER_PROPERTY) r = TYPE_HEADER;
        else if (position == VALUE_FIXED_ACCESSORY || position == VALUE_FIXED_BUILDING || position == VALUE_FIXED_HOUSEHOLD) r = TYPE_VALUE_FIXED;
        return r;
    }

    /**
     * Receives the adapter position of a tapped menu row.
     */
    public interface PropertyListener {
        void onMenuClick(int position);
    }
}

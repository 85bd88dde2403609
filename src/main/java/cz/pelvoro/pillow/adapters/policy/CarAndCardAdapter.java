/*
 * Shows a fixed list of rows for a vehicle policy: a photo header, value rows for the car's data,
 * section titles and menu entries. Each position constant is both the row's adapter position and,
 * minus one, its index into the car_and_card_titles array. The last four rows (the card title and
 * three menu entries) only exist when the policy is valid or an offer and has an active risk whose
 * id starts with "PR". Setters replace lookup data or flags and rebind every row. The listener
 * receives the position of a clicked menu row, or VALUE_SPZ when the editable plate row is
 * clicked.
 */
package cz.pelvoro.pillow.adapters.policy;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.holders.HeaderButtonHolder;
import cz.pelvoro.pillow.holders.MenuHolder;
import cz.pelvoro.pillow.holders.TitleHolder;
import cz.pelvoro.pillow.holders.ValueHolder;
import cz.pelvoro.pillow.models.docs.GwtXmlDocumentList;
import cz.pelvoro.pillow.models.policycachelist.GwtXmlParInsuranceRisk;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;

public class CarAndCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Position constants: getItemViewType maps them to view types, and binding reads the title at
     * index position - 1.
     */
    public static final int HEAD_PHOTO = 0;

    public static final int VALUE_NAME = 1;
    public static final int VALUE_USE = 2;
    public static final int VALUE_BRAND = 3;
    public static final int VALUE_MODEL = 4;
    public static final int VALUE_SPZ = 5;
    public static final int VALUE_CERTIFICATE = 6;
    public static final int VALUE_VIN = 7;

    public static final int TITLE_GARAGE = 8;
    public static final int VALUE_PLACE = 9;
    public static final int VALUE_GARAGE = 10;

    /**
     * Positions 11 to 14 are present only when getItemCount returns 15.
     */
    public static final int TITLE_CARD = 11;
    public static final int MENU_CARD_IN_MOBILE = 12;

    public static final int MENU_PRINT = 13;
    public static final int MENU_SEND = 14;

    /**
     * onSelect gets one of the position constants above.
     */
    public interface CarAndCardListener {
        void onSelect(int position);
    }

    /**
     * View types, a separate numbering from the positions.
     */
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_VALUE = 1;
    private static final int TYPE_TITLE = 2;
    private static final int TYPE_MENU = 3;

    private CarAndCardListener listener;

    private PolicyCacheEntry policy;
    private GwtXmlDocumentList documents;

    private GwtXmlCodelistEntries carUse;
    private GwtXmlCodelistEntries carModels;
    private GwtXmlCodelistEntries carBrands;

    private String photoPath;
    private Integer photoResId;
    /**
     * Both flags stay null until set; the plate row becomes clickable only when cekKmStorno is
     * false and policyChangesEnabled is true.
     */
    private Boolean cekKmStorno = null;
    private Boolean policyChangesEnabled = null;

    public CarAndCardAdapter(PolicyCacheEntry policy, CarAndCardListener listener, String photoPath, Integer photoResId) {
        this.policy = policy;
        this.listener = listener;
        this.photoPath = photoPath;
        this.photoResId = photoResId;
    }

    /**
     * Each setter calls notifyDataSetChanged, so every row is bound again with the new value.
     */
    public void setCekKmStorno(Boolean cekKmStorno) {
        this.cekKmStorno = cekKmStorno;
        notifyDataSetChanged();
    }

    public void setPolicyChangesEnabled(Boolean policyChangesEnabled) {
        this.policyChangesEnabled = policyChangesEnabled;
        notifyDataSetChanged();
    }

    public void setCarUse(GwtXmlCodelistEntries carUse) {
        this.carUse = carUse;
        notifyDataSetChanged();
    }

    public void setCarModels(GwtXmlCodelistEntries carModels) {
        this.carModels = carModels;
        notifyDataSetChanged();
    }

    public void setCarBrands(GwtXmlCodelistEntries carBrands) {
        this.carBrands = carBrands;
        notifyDataSetChanged();
    }

    public void setDocuments(GwtXmlDocumentList documents) {
        this.documents = documents;
        notifyDataSetChanged();
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // getItemViewType only returns these four types, so the last branch is not reached by this
        // adapter.
        if (type == TYPE_HEAD) {
            return HeaderButtonHolder.newInstance(viewGroup);
        } else if (type == TYPE_VALUE) {
            return ValueHolder.newInstance(viewGroup);
        } else if (type == TYPE_TITLE) {
            return TitleHolder.newInstance(viewGroup);
        } else if (type == TYPE_MENU) {
            return MenuHolder.newInstance(viewGroup);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof HeaderButtonHolder) {
            ((HeaderButtonHolder) holder).buttonNew.setVisibility(View.GONE);

            // A non-empty photo path takes priority over the resource id; with neither, no image
            // is loaded.
            if (!TextUtils.isEmpty(photoPath)) {
                Glide.with(((HeaderButtonHolder) holder).image.getContext())
                        .load(photoPath)
                        .into(((HeaderButtonHolder) holder).image);
            } else if (photoResId != null) {
                Glide.with(((HeaderButtonHolder) holder).image.getContext())
                        .load(photoResId)
                        .into(((HeaderButtonHolder) holder).image);
            }

        } else if (holder instanceof ValueHolder) {
            // The VALUE_NAME row (1) reads title index 0. The arrow is hidden and any click
            // cleared by default, so a reused holder does not keep the plate row's click action.
            Context context = ((ValueHolder) holder).textTitle.getContext();
            ((ValueHolder) holder).textTitle.setText(context.getResources().getStringArray(R.array.car_and_card_titles)[position - 1]);
            ((ValueHolder) holder).imageArrow.setVisibility(View.GONE);
            ((ValueHolder) holder).viewNoArrow.setVisibility(View.VISIBLE);
            ((ValueHolder) holder).view.setOnClickListener(null);

            // Each row's text is set only when the policy has parPolicy data and, for vehicle
            // rows, a vehicle.
            switch (position) {
                case VALUE_NAME:
                    if (policy.getParPolicy() != null) {
                        ((ValueHolder) holder).textValue.setText(policy.getParPolicy().getUserDescription());
                    }
                    break;
                case VALUE_USE:
                    if (policy.getParPolicy() != null && policy.getParPolicy().getVehicle() != null) {
                        ((ValueHolder) holder).textValue.setText(policy.getParPolicy().getVehicle().getVehicleUseText(context, carUse));
                    }
                    break;
                case VALUE_BRAND:
                    if (policy.getParPolicy() != null && policy.getParPolicy().getVehicle() != null) {
                        ((ValueHolder) holder).textValue.setText(policy.getParPolicy().getVehicle().getBrandText(carBrands));
                    }
                    break;
                case VALUE_MODEL:
                    if (policy.getParPolicy() != null && policy.getParPolicy().getVehicle() != null) {
                        ((ValueHolder) holder).textValue.setText(policy.getParPolicy().getVehicle().getModelText(carModels));
                    }
                    break;
                case VALUE_SPZ:
                    if (policy.getParPolicy() != null && policy.getParPolicy().getVehicle() != null) {
                        ((ValueHolder) holder).textValue.setText(policy.getParPolicy().getVehicle().getLicensePlateText(context));
                    }
                    // Plate editing needs the policy state "P" or "A" and neither of the two
                    // listed issues.
                    if (("P".equals(policy.getState()) || "A".equals(policy.getState())) && !policy.hasIssue("621819") && !policy.hasIssue("621568")) {
                        // A null flag blocks editing just as a false policyChangesEnabled or a
                        // true cekKmStorno does.
                        if (cekKmStorno != null && !cekKmStorno && policyChangesEnabled != null && policyChangesEnabled) {
                            ((ValueHolder) holder).imageArrow.setVisibility(View.VISIBLE);
                            ((ValueHolder) holder).viewNoArrow.setVisibility(View.GONE);

                            ((ValueHolder) holder).view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    listener.onSelect(VALUE_SPZ);
                                }
                            });
                        }
                    }
                    break;
                case VALUE_CERTIFICATE:
                    if (policy.getParPolicy() != null && policy.getParPolicy().getVehicle() != null) {
                        ((ValueHolder) holder).textValue.setText(policy.getParPolicy().getVehicle().getTechnicalCertificateNumberText(context));
                    }
                    break;
                case VALUE_VIN:
                    if (policy.getParPolicy() != null && policy.getParPolicy().getVehicle() != null) {
                        ((ValueHolder) holder).textValue.setText(policy.getParPolicy().getVehicle().getVIN());
                    }
                    break;
                case VALUE_PLACE:
                    if (policy.getParPolicy() != null && policy.getParPolicy().getVehicle() != null) {
                        ((ValueHolder) holder).textValue.setText(policy.getParPolicy().getVehicle().getContractualServiceText(context, policy.getProductCode()));
                    }
                    break;
                case VALUE_GARAGE:
                    if (policy.getParPolicy() != null && policy.getParPolicy().getVehicle() != null) {
                        ((ValueHolder) holder).textValue.setText(policy.getParPolicy().getVehicle().getGaragedText(context));
                    }
                    break;
            }

            // An empty VIN or certificate row is collapsed to zero height; every other value row
            // is reset to wrap its content, which undoes a collapse left by reuse.
            if (TextUtils.isEmpty(((ValueHolder) holder).textValue.getText()) && (position == VALUE_VIN || position == VALUE_CERTIFICATE)) {
                ViewGroup.LayoutParams params = ((ValueHolder) holder).itemView.getLayoutParams();
                params.height = 0;
                ((ValueHolder) holder).itemView.setLayoutParams(params);
            } else {
                ViewGroup.LayoutParams params = ((ValueHolder) holder).itemView.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                ((ValueHolder) holder).itemView.setLayoutParams(params);
            }

            // Without a vehicle the type is empty, so none of the type checks below match.
            String vehicleType = (this.policy.getParPolicy() != null && this.policy.getParPolicy().getVehicle() != null) ? this.policy.getParPolicy().getVehicle().getVehicleType() : "";
            // Vehicle types EK, EV and EB hide the plate and certificate rows. setRowVisibility
            // replaces the layout params, so an empty VIN or certificate row is kept hidden here.
            if ((position == VALUE_SPZ || position == VALUE_CERTIFICATE) && ("EK".equals(vehicleType) || "EV".equals(vehicleType) || "EB".equals(vehicleType))) {
                setRowVisibility(((ValueHolder) holder).view, false);
            } else {
                setRowVisibility(((ValueHolder) holder).view, !(TextUtils.isEmpty(((ValueHolder) holder).textValue.getText()) && (position == VALUE_VIN || position == VALUE_CERTIFICATE)));
            }

        } else if (holder instanceof TitleHolder) {
            Context context = ((TitleHolder) holder).textTitle.getContext();
            ((TitleHolder) holder).textTitle.setText(context.getResources().getStringArray(R.array.car_and_card_titles)[position - 1]);

            // The card title is shown only when the "PR" risk is active and the policy is valid or
            // an offer.
            if (position == TITLE_CARD) {
                GwtXmlParInsuranceRisk risk = policy.getParPolicy().getRiskIdStartsWith("PR");
                setRowVisibility(((TitleHolder) holder).view, risk.getActive() && (policy.isPolicyValid() || policy.isOffer()));
            } else {
                setRowVisibility(((TitleHolder) holder).view, true);
            }

        } else if (holder instanceof MenuHolder) {
            Context context = ((MenuHolder) holder).text.getContext();
            ((MenuHolder) holder).text.setText(context.getResources().getStringArray(R.array.car_and_card_titles)[position - 1]);
            ((MenuHolder) holder).view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the bound position, e.g. MENU_SEND (14).
                    listener.onSelect(position);
                }
            });

            // The three card menu entries use the same rule as the card title; every other menu
            // row is always shown.
            if (position == MENU_CARD_IN_MOBILE || position == MENU_PRINT || position == MENU_SEND) {
                GwtXmlParInsuranceRisk risk = policy.getParPolicy().getRiskIdStartsWith("PR");
                // offers of product AP1 have no print entry
                boolean showPrintMenu = !(position == MENU_PRINT && "AP1".equals(policy.getProductCode()));
                // For an AP1 offer that is not a valid policy, MENU_PRINT gives showPrintMenu
                // false and the row is hidden; if the policy is valid, the row still shows.
                setRowVisibility(((MenuHolder) holder).view, risk.getActive() && (policy.isPolicyValid() || (policy.isOffer() && showPrintMenu)));
            } else {
                setRowVisibility(((MenuHolder) holder).view, true);
            }
        }
    }

    /**
     * Sets visibility and also replaces the layout params, so a hidden row takes no space at 0 by
     * 0 and a shown row fills the width and wraps its height.
     */
    private void setRowVisibility(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams params = null;
        if (visible) {
            params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        } else {
            params = new RecyclerView.LayoutParams(0, 0);
        }
        view.setLayoutParams(params);
    }

    /**
     * True only when the policy has a risks list and a risk whose id starts with "PR" is found and
     * active.
     */
    private boolean hasRiskPR() {
        if (null != policy.getParPolicy() && null != policy.getParPolicy().getRisks()) {
            GwtXmlParInsuranceRisk riskPR = policy.getParPolicy().getRiskIdStartsWith("PR");
            return null != riskPR && riskPR.getActive();
        }

        return false;
    }

    @Override
    public int getItemCount() {
        // 11 rows cover positions 0 to 10 (header through VALUE_GARAGE); 15 adds TITLE_CARD
        // through MENU_SEND.
        return (policy.isOffer() || policy.isPolicyValid()) && hasRiskPR() ? 15 : 11;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header, the two section titles and three menu positions get their own
        // types, and every other position is a value row.
        if (position == 0) {
            return TYPE_HEAD;
        } else if (position == TITLE_GARAGE || position == TITLE_CARD) {
            return TYPE_TITLE;
        } else if (position == MENU_PRINT || position == MENU_CARD_IN_MOBILE || position == MENU_SEND) {
            return TYPE_MENU;
        } else {
            return TYPE_VALUE;
        }
    }
}

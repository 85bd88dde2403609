/*
 * Drives a staged cancellation form for one policy as a single RecyclerView list whose rows are
 * fixed by position rather than backed by a data list. The `state` field controls how many rows
 * exist, and `getItemViewType`, `onBindViewHolder` and the count helpers all share one position
 * arithmetic. That arithmetic depends on the cancel type, the chosen date, the reasons list and
 * the attached photos. The host feeds values in through the public setters and add methods, and
 * each of those calls `notifyDataSetChanged`. Row clicks go back to the host through
 * `StornoListener`. The final continue button runs `verify` and then `createRequest`.
 */
package cz.pelvoro.pillow.adapters.cancel;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.holders.EditHolder;
import cz.pelvoro.pillow.holders.OrangeButtonHolder;
import cz.pelvoro.pillow.holders.PhotoHolder;
import cz.pelvoro.pillow.holders.RadioHolder;
import cz.pelvoro.pillow.holders.SwitchDescHolder;
import cz.pelvoro.pillow.holders.TextHolder;
import cz.pelvoro.pillow.holders.TitleHolder;
import cz.pelvoro.pillow.holders.ValueHolder;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.models.cancel.GwtXmlParCancelRequest;
import cz.pelvoro.pillow.models.cancel.GwtXmlParCancelRequestSTR;
import cz.pelvoro.pillow.models.cancel.GwtXmlParCancelType;
import cz.pelvoro.pillow.models.docs.GwtXmlDocument;
import cz.pelvoro.pillow.models.login.GwtXmlCodelistEntry;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Positions 0 to 5 are fixed rows named by the public constants. In the photo step, optional
 * sections follow them in this order: certificate, odometer, protocol, reason. A trailing continue
 * button comes last.
 */
public class CancelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Form steps in the order the user reaches them. Each step only adds rows, so earlier rows
     * keep their positions.
     */
    private static final int STATE_TRUE_FILL = 0;
    private static final int STATE_CANCEL_TYPE = 1;
    private static final int STATE_DATE = 2;
    private static final int STATE_PHOTOS = 3;

    /**
     * View type codes returned by `getItemViewType` and mapped to holders in `onCreateViewHolder`.
     */
    private static final int TYPE_SWITCH = 0;
    private static final int TYPE_VALUE = 1;
    private static final int TYPE_TEXT = 2;
    private static final int TYPE_EDIT = 3;
    private static final int TYPE_RADIO = 4;
    private static final int TYPE_BUTTON = 5;
    private static final int TYPE_TITLE = 6;
    private static final int TYPE_PHOTO = 7;

    /**
     * Adapter positions of the fixed rows. `onBindViewHolder` and `getItemViewType` compare
     * positions against these directly.
     */
    public static final int SWITCH_TRUE_FILL = 0;
    public static final int VALUE_CANCEL_TYPE = 1;
    public static final int VALUE_DATE = 2;
    public static final int TEXT_DATE = 3;
    public static final int SWITCH_CONFIRM = 4;
    public static final int BUTTON_CONTINUE_1 = 5;

    /**
     * Section codes passed to `onAddDocument` so the host can tell which photo section asked for a
     * new document.
     */
    public static final int DOCUMENTS_CERTIFICATE = 0;
    public static final int DOCUMENTS_ODOMETER = 1;
    public static final int DOCUMENTS_PROTOCOL = 2;

    private PolicyCacheEntry policy;
    private Date date = null;
    /**
     * Starts as true, so the client-confirm switch shows as checked until the user turns it off.
     */
    private boolean clientAccept = true;
    private GwtXmlParCancelType cancelType = null;
    /**
     * Index into `reasons.getEntry()` of the checked reason radio, or null while none is picked.
     */
    private Integer whyLeave = null;
    /**
     * Raw text from the odometer field, written by `odometerWatcher`. It stays a string until
     * `verify` and `createRequest` parse it.
     */
    private String odometerReading = "";
    /**
     * Each photo path list is paired with the document list of the same section. The add and
     * remove methods change both at the same index, so entry i of one matches entry i of the
     * other.
     */
    private List<String> protocolPhotos = new ArrayList<>();
    private List<String> odometerPhotos = new ArrayList<>();
    private List<String> certificatePhotos = new ArrayList<>();
    private List<GwtXmlDocument> protocolDocuments = new ArrayList<>();
    private List<GwtXmlDocument> odometerDocuments = new ArrayList<>();
    private List<GwtXmlDocument> certificateDocuments = new ArrayList<>();
    private StornoListener listener;
    /**
     * Starts at the first step, where only the true-fill switch row exists.
     */
    private int state = STATE_TRUE_FILL;
    private boolean trueFill = false;
    /**
     * Stays null until `setReasons` is called. With null or empty reasons, `getWhyLeaveCount`
     * returns 0 and the reason section is left out.
     */
    private GwtXmlCodelistEntries reasons = null;
    private Activity activity;

    public CancelAdapter(Activity act, PolicyCacheEntry policy, StornoListener listener) {
        this.listener = listener;
        this.policy = policy;
        this.activity = act;
    }

    /**
     * Stores the chosen type and moves the form from the cancel-type step to the date step. The
     * date is reset to the type's preset effect date every time. In any other step the state is
     * left as it is.
     */
    public void setCancelType(GwtXmlParCancelType cancelType, Context ctx) {
        this.cancelType = cancelType;
        if (state == STATE_CANCEL_TYPE) {
            state = STATE_DATE;
        }
        // When the logged-in party holds role "4", the shown date is one day before the effect
        // date. `createRequest` adds that day back, so a preset effect on day N is shown as N−1
        // and still sent as N.
        if (isKliserv(ctx)) {
            date = cancelType.getPresetCancelEffectDateDate();
        } else {
            Calendar c = Calendar.getInstance();
            c.setTime(cancelType.getPresetCancelEffectDateDate());
            c.add(Calendar.DATE, -1);
            date = c.getTime();
        }
        notifyDataSetChanged();
    }

    /**
     * Clamps the picked date into the type's begin–end range. A date after the end becomes the end
     * date, and one before the beginning becomes the begin date. Because `isOdometer` compares
     * this date with today plus 14 days, changing it can add or remove the odometer section.
     */
    public void setDate(Date date) {
        if (date.before(cancelType.getCancelEffectBeginsDate())) {
            this.date = cancelType.getCancelEffectBeginsDate();
        } else if (date.after(cancelType.getCancelEffectEndsDate())) {
            this.date = cancelType.getCancelEffectEndsDate();
        } else {
            this.date = date;
        }
        notifyDataSetChanged();
    }

    /**
     * Does not notify the list on its own, so the reason rows appear on the next refresh.
     */
    public void setReasons(GwtXmlCodelistEntries list) {
        this.reasons = list;
    }

    /**
     * Each add method appends the local path (shown with Glide) and the server document (sent in
     * the request) as a pair. It then refreshes, because section lengths grow with the number of
     * photos.
     */
    public void addProtocol(String path, GwtXmlDocument document) {
        protocolPhotos.add(path);
        protocolDocuments.add(document);
        notifyDataSetChanged();
    }

    public void addOdometerPhoto(String path, GwtXmlDocument document) {
        odometerPhotos.add(path);
        odometerDocuments.add(document);

        notifyDataSetChanged();
    }

    public void addTechnicalCertificate(String path, GwtXmlDocument document) {
        certificatePhotos.add(path);
        certificateDocuments.add(document);
        notifyDataSetChanged();
    }

    // True unless the logged-in party holds role "4" on the policy
    private boolean isKliserv(Context ctx) {
        GwtXmlParParty p = policy.getParPolicy().getPartyByRole("4");
        return p == null || p.getObjId() != Prefs.getPartyObjId(ctx);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (type == TYPE_SWITCH) {
            return SwitchDescHolder.newInstance(parent);
        } else if (type == TYPE_VALUE) {
            return ValueHolder.newInstance(parent);
        } else if (type == TYPE_TEXT) {
            return TextHolder.newInstance(parent);
        } else if (type == TYPE_RADIO) {
            return RadioHolder.newInstance(parent);
        } else if (type == TYPE_BUTTON) {
            return OrangeButtonHolder.newInstance(parent);
        } else if (type == TYPE_TITLE) {
            return TitleHolder.newInstance(parent);
        } else if (type == TYPE_PHOTO) {
            return PhotoHolder.newInstance(parent);
        } else if (type == TYPE_EDIT) {
            return EditHolder.newInstance(parent);
        }
        return null;
    }

    /**
     * Binding is chosen by position for the fixed rows and by holder class for the section rows.
     * The holder class in turn follows from the same position rules as `getItemViewType`.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every listener is cleared before `setChecked`. Otherwise rebinding a recycled switch
        // would fire the previous listener and change form state.
        if (position == SWITCH_TRUE_FILL) {
            SwitchDescHolder mHolder = (SwitchDescHolder) holder;
            setRowVisibility(mHolder.view, true);
            mHolder.layout.setVisibility(View.VISIBLE);
            final SwitchCompat swi = mHolder.swi;
            swi.setText(R.string.true_fill_cz);
            swi.setOnCheckedChangeListener(null);
            swi.setChecked(trueFill);
            swi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    trueFill = isChecked;
                    // Turning the switch on goes to the cancel-type step if no type is chosen yet.
                    // If a type is chosen and any photo-step input already exists (a reason, a
                    // photo or an odometer value), it goes straight to the photo step. Otherwise
                    // it goes to the date step.
                    if (trueFill) {
                        if (cancelType == null) {
                            state = STATE_CANCEL_TYPE;
                        } else if (cancelType != null && (whyLeave != null || protocolPhotos.size() > 0 || certificatePhotos.size() > 0 || odometerPhotos.size() > 0 || !odometerReading.isEmpty())) {
                            state = STATE_PHOTOS;
                        } else if (cancelType != null) {
                            state = STATE_DATE;
                        }
                    } else {
                        // Turning the switch off collapses the list to this one row, but keeps
                        // every entered value, so turning it on again can return to the photo
                        // step.
                        state = STATE_TRUE_FILL;
                    }
                    CancelAdapter.this.notifyDataSetChanged();
                }
            });
            mHolder.textDesc.setVisibility(View.VISIBLE);
            // The description text switches between the two strings on every bind, so it always
            // matches the switch.
            mHolder.textDesc.setText(trueFill ? R.string.thx_cz : R.string.long_warning_cz);
        } else if (position == SWITCH_CONFIRM) {
            // The confirm row keeps its position even when the type does not allow client
            // acceptance. In that case it is collapsed by `setRowVisibility` instead of removed.
            SwitchDescHolder mHolder = (SwitchDescHolder) holder;
            setRowVisibility(mHolder.view, isAccept());
            mHolder.swi.setText(R.string.client_cancel_confirm);
            mHolder.swi.setOnCheckedChangeListener(null);
            mHolder.swi.setChecked(clientAccept);
            mHolder.swi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    clientAccept = isChecked;
                }
            });
        } else if (holder instanceof EditHolder) {
            EditHolder mHolder = (EditHolder) holder;
            mHolder.title.setText(R.string.km);
            // The same watcher instance is removed before being added, so rebinding the single
            // odometer field never stacks duplicate listeners.
            mHolder.value.removeTextChangedListener(odometerWatcher);
            mHolder.value.addTextChangedListener(odometerWatcher);
        } else if (holder instanceof ValueHolder) {
            ValueHolder mHolder = (ValueHolder) holder;
            // Rows beyond the cancel-type row only exist once `cancelType` is set, which is why
            // the date row below reads it without a null check.
            if (position == VALUE_CANCEL_TYPE) {
                mHolder.textTitle.setText(R.string.reason);
                mHolder.textValue.setText(cancelType != null ? cancelType.getName() : "");
                mHolder.imageArrow.setVisibility(View.VISIBLE);
                mHolder.viewNoArrow.setVisibility(View.GONE);
            } else if (position == VALUE_DATE) {
                SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                // The label follows the type: a generic effect date when the logged-in party is
                // not the role-"4" party; otherwise removal date, theft date or policy end,
                // depending on the info flags. For policy end, "from begin" replaces the date when
                // the preset effect equals the policy start.
                if (isKliserv(mHolder.textTitle.getContext())) {
                    mHolder.textTitle.setText(R.string.cancel_efficiency_date);
                    mHolder.textValue.setText(date != null ? format.format(date) : "");
                } else {
                    if (cancelType.getInfoContains("DAT_VYR")) {
                        mHolder.textTitle.setText(R.string.date_removal);
                        mHolder.textValue.setText(date != null ? format.format(date) : "");
                    } else if (cancelType.getInfoContains("DAT_KRA")) {
                        mHolder.textTitle.setText(R.string.date_theft);
                        mHolder.textValue.setText(date != null ? format.format(date) : "");
                    } else {
                        mHolder.textTitle.setText(R.string.end_policy);
                        if (policy.getParPolicy().getBegin().equals(cancelType.getPresetCancelEffectDate())) {
                            mHolder.textValue.setText(R.string.from_begin);
                        } else {
                            mHolder.textValue.setText(date != null ? format.format(date) : "");
                        }
                    }
                }
                // The arrow shows only when the date can be changed. The click handler below
                // ignores taps on the date row otherwise.
                boolean canBeModified = cancelType.getCancelEffectDateCanBeModified();
                mHolder.imageArrow.setVisibility(canBeModified ? View.VISIBLE : View.GONE);
                mHolder.viewNoArrow.setVisibility(canBeModified ? View.GONE : View.VISIBLE);
            }

            // The click listener is set again on every bind. It captures `position` and reads the
            // current type and date when tapped.
            mHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == VALUE_CANCEL_TYPE) {
                        listener.onCancelType(cancelType);
                    } else if (position == VALUE_DATE) {
                        if (cancelType.getCancelEffectDateCanBeModified()) {
                            Date min = cancelType.getCancelEffectBeginsDate();
                            Date max = cancelType.getCancelEffectEndsDate();
                            // For the role-"4" party the picker's upper bound is moved back one
                            // day, matching the one-day shift applied to the displayed date.
                            if (!isKliserv(v.getContext())) {
                                Calendar c = Calendar.getInstance();
                                c.setTime(cancelType.getCancelEffectEndsDate());
                                c.add(Calendar.DATE, -1);
                                max = c.getTime();
                            }
                            // For removal or theft types, the lower bound is replaced by a fixed
                            // earliest date parsed from a literal. If parsing fails, the type's
                            // own begin date remains.
                            if (cancelType.getInfoContains("DAT_VYR") || cancelType.getInfoContains("DAT_KRA")) {
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                                try {
                                    min = format.parse("2020-01-01");
                                } catch (ParseException e) {
                                }
                            }
                            listener.onDate(date, min, max);
                        }
                    }
                }
            });
        } else if (holder instanceof TextHolder) {
            TextHolder mHolder = (TextHolder) holder;
            // The text under the date row is looked up from the cancel type id. Any id not listed
            // gets empty text.
            if (position == TEXT_DATE) {
                switch (cancelType.getId()) {
                    case "STR_11":
                        mHolder.text.setText(R.string.date_str_11);
                        break;
                    case "STR_20":
                        mHolder.text.setText(R.string.date_str_20);
                        break;
                    case "STR_22":
                        mHolder.text.setText(R.string.date_str_22);
                        break;
                    case "STR_24":
                        mHolder.text.setText(R.string.date_str_24);
                        break;
                    case "STR_30":
                        mHolder.text.setText(R.string.date_str_30);
                        break;
                    case "STR_31":
                        mHolder.text.setText(R.string.date_str_31);
                        break;
                    case "STR_43":
                        mHolder.text.setText(R.string.date_str_43);
                        break;
                    default:
                        mHolder.text.setText("");
                        break;
                }
            } else {
                // Each section's closing text row sits at the section's last position: 5 plus the
                // counts of all sections up to and including it. For example, two certificate
                // photos give a count of 5, so the text is at position 10.
                if (isCertificate() && position == 5 + getCertificateCount()) {
                    switch (cancelType.getId()) {
                        case "STR_30":
                            mHolder.text.setText(R.string.tp_str_30);
                            break;
                        case "STR_31":
                            mHolder.text.setText(R.string.tp_str_31);
                            break;
                        case "STR_43":
                            mHolder.text.setText(R.string.tp_str_43);
                            break;
                        case "STR_11":
                            mHolder.text.setText(R.string.tp_str_11);
                            break;
                        default:
                            mHolder.text.setText("");
                            break;
                    }
                } else if (isOdometer() && position == 5 + getCertificateCount() + getOdometerCount()) {
                    mHolder.text.setText(R.string.km_info);
                } else if (isProtocol() && position == 5 + getCertificateCount() + getOdometerCount() + getProtocolCount()) {
                    mHolder.text.setText(R.string.protocol_info);
                } else if (isWhyLeave() && position == 5 + getCertificateCount() + getOdometerCount() + getProtocolCount() + getWhyLeaveCount()) {
                    switch (cancelType.getId()) {
                        case "STR_20":
                            mHolder.text.setText(R.string.why_str_20);
                            break;
                        case "STR_24":
                            mHolder.text.setText(R.string.why_str_24);
                            break;
                        case "STR_11":
                            mHolder.text.setText(R.string.why_str_11);
                            break;
                        default:
                            mHolder.text.setText("");
                            break;
                    }
                } else {
                    mHolder.text.setText("");
                }
            }
        } else if (holder instanceof TitleHolder) {
            TitleHolder mHolder = (TitleHolder) holder;
            // Resets the colour on every bind, because title holders are recycled between
            // sections.
            mHolder.textTitle.setTextColor(ContextCompat.getColor(mHolder.textTitle.getContext(), R.color.textColor));
            // The certificate section always starts at position 6, the first position after the
            // fixed rows. The odometer title is its second row, so it sits at the certificate
            // count plus 7.
            if (isCertificate() && position == 6) {
                mHolder.textTitle.setText(R.string.tp_owner_change);
            } else if (isOdometer() && position == getCertificateCount() + 7) {
                mHolder.textTitle.setText(R.string.odometer_photo);
            } else if (isProtocol() && position == 5 + getCertificateCount() + getOdometerCount() + 1) {
                mHolder.textTitle.setText(R.string.police_protocol);
            } else if (isWhyLeave() && position == 5 + getCertificateCount() + getOdometerCount() + getProtocolCount() + 1) {
                mHolder.textTitle.setText(R.string.why_leave);
            }
        } else if (holder instanceof PhotoHolder) {
            PhotoHolder mHolder = (PhotoHolder) holder;
            // Certificate photos run from position 7 to position 4 plus the count: n photos
            // followed by one add slot. With two photos, positions 7 and 8 show them, and 9
            // (`photoPosition` 2) is the "+" slot that asks the host for another document.
            if (isCertificate() && position < 6 + getCertificateCount()) {
                final int photoPosition = position - 7;
                if (photoPosition < certificatePhotos.size()) {
                    Glide.with(mHolder.photo.getContext()).load(certificatePhotos.get(photoPosition)).into(mHolder.photo);
                    // Clearing the photo's click listener stops a recycled add-slot holder from
                    // opening the picker on a filled photo.
                    mHolder.photo.setOnClickListener(null);
                    mHolder.remove.setVisibility(View.VISIBLE);
                    mHolder.remove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the path and the document at the same index, so the paired
                            // lists stay aligned. The refresh then shifts every later row up by
                            // one.
                            certificatePhotos.remove(photoPosition);
                            certificateDocuments.remove(photoPosition);
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    mHolder.remove.setVisibility(View.GONE);
                    // Clears any pending Glide load before setting the plus icon, so a recycled
                    // holder cannot later show an old photo over it.
                    Glide.with(mHolder.photo.getContext()).clear(mHolder.photo);
                    mHolder.photo.setImageResource(R.drawable.ic_plus_red);
                    mHolder.photo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAddDocument(DOCUMENTS_CERTIFICATE);
                        }
                    });
                }
            } else if (isOdometer() && position == getCertificateCount() + 8) {
                if (odometerPhotos.size() == 1) {
                    Glide.with(mHolder.photo.getContext()).load(odometerPhotos.get(0)).into(mHolder.photo);
                    mHolder.photo.setOnClickListener(null);
                    mHolder.remove.setVisibility(View.VISIBLE);
                    mHolder.remove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            odometerPhotos.remove(0);
                            odometerDocuments.remove(0);
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    mHolder.remove.setVisibility(View.GONE);
                    Glide.with(mHolder.photo.getContext()).clear(mHolder.photo);
                    mHolder.photo.setImageResource(R.drawable.ic_plus_red);
                    mHolder.photo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAddDocument(DOCUMENTS_ODOMETER);
                        }
                    });
                }
            } else if (isProtocol() && position < 6 + getCertificateCount() + getOdometerCount() + getProtocolCount()) {
                // Subtracting the section start (5 + certificate + odometer) and 2 (the title and
                // the one-based offset) maps the first protocol photo row to index 0.
                final int photoPosition = position - 5 - getCertificateCount() - getOdometerCount() - 2;
                if (photoPosition < protocolPhotos.size()) {
                    Glide.with(mHolder.photo.getContext()).load(protocolPhotos.get(photoPosition)).into(mHolder.photo);
                    mHolder.remove.setVisibility(View.VISIBLE);
                    mHolder.photo.setOnClickListener(null);
                    mHolder.remove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            protocolPhotos.remove(photoPosition);
                            protocolDocuments.remove(photoPosition);
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    mHolder.remove.setVisibility(View.GONE);
                    Glide.with(mHolder.photo.getContext()).clear(mHolder.photo);
                    mHolder.photo.setImageResource(R.drawable.ic_plus_red);
                    mHolder.photo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAddDocument(DOCUMENTS_PROTOCOL);
                        }
                    });
                }
            }

        } else if (holder instanceof RadioHolder) {
            RadioHolder mHolder = (RadioHolder) holder;
            // Uses the same offset as the protocol photos: the first radio after the reason title
            // maps to entry 0 of `reasons`. An out-of-range index shows the computed value instead
            // of a reason.
            final int whyLeavePosition = position - 5 - getCertificateCount() - getProtocolCount() - getOdometerCount() - 2;
            if (whyLeavePosition < 0 || whyLeavePosition > reasons.getEntry().size() - 1) {
                mHolder.radioSetting.setText("error, pos " + whyLeavePosition);
            } else {
                mHolder.radioSetting.setText(reasons.getEntry().get(whyLeavePosition).getStringValue("POPIS"));
                mHolder.radioSetting.setOnCheckedChangeListener(null);
                // When a reason is stored, only the radio whose index matches it is checked.
                if (whyLeave != null) {
                    mHolder.radioSetting.setChecked(whyLeavePosition == whyLeave ? true : false);
                }
                mHolder.radioSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only a check (not an uncheck) stores the reason. The full refresh then
                        // rebinds every radio, which unchecks the others and makes the group
                        // behave as single-choice.
                        if (isChecked) {
                            whyLeave = whyLeavePosition;
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        } else if (holder instanceof OrangeButtonHolder) {
            OrangeButtonHolder mHolder = (OrangeButtonHolder) holder;
            // The fixed button at position 5 shows only in the date step. In the photo step it
            // collapses, and the trailing button after the last section takes its place.
            setRowVisibility(mHolder.view, position > 5 || state == STATE_DATE);
            mHolder.button.setText(R.string.cont);
            mHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In the date step, the button moves to the photo step when the type has any
                    // section. Otherwise, or when pressed from the photo step, it checks the
                    // inputs and sends the built request to the host.
                    if (state == STATE_DATE && (isOdometer() || isProtocol() || isCertificate() || isWhyLeave())) {
                        state = STATE_PHOTOS;
                        notifyDataSetChanged();
                    } else {
                        if (verify(activity)) {
                            GwtXmlParCancelRequestSTR cancel = createRequest(v.getContext());
                            listener.onContinue(cancel);
                        }
                    }
                }
            });
        }
    }

    /**
     * Needs `cancelType` and `date` set, and needs `verify` to have passed, because the
     * certificate and protocol branches read index 0 of their document lists without checking for
     * empty.
     */
    private GwtXmlParCancelRequestSTR createRequest(Context context) {
        GwtXmlParCancelRequest req = new GwtXmlParCancelRequest();
        GwtXmlParCancelRequestSTR request = new GwtXmlParCancelRequestSTR(req);
        // Reverses the one-day display shift for the role-"4" party, so the effect date sent
        // matches the type's own date scale.
        if (isKliserv(context)) {
            req.setEffectDate(date);
        } else {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.add(Calendar.DATE, 1);
            req.setEffectDate(c.getTime());
        }
        req.setType(cancelType.getId());
        // When the type allows client acceptance, the confirm switch decides the flag. Otherwise
        // it is true only when the logged-in party is the role-"4" party, which is the exact
        // opposite of `isKliserv`.
        if (isAccept()) {
            req.setShouldBeAcceptedByClient(clientAccept);
        } else {
            GwtXmlParParty p = policy.getParPolicy().getPartyByRole("4");
            req.setShouldBeAcceptedByClient(p != null && p.getObjId() == Prefs.getPartyObjId(context));
        }

        // Only the id of the chosen reason entry is copied into a new entry for the request.
        if (isWhyLeave() && whyLeave != null) {
            GwtXmlCodelistEntry c = reasons.getEntry().get(whyLeave);
            String id = c.getId();
            GwtXmlCodelistEntry set = new GwtXmlCodelistEntry(id);
            request.setWhyLeave(set);
        }
        if (isOdometer()) {
            List<GwtXmlDocument> photos = new ArrayList<>();
            // The stored first document object itself is changed: its definition id is set and its
            // name fields are cleared. The first file of every later document is then appended to
            // it. The contains check stops repeated submissions from adding the same file twice.
            if (odometerDocuments.size() > 0) {
                photos.add(odometerDocuments.get(0));
                photos.get(0).setDefId("FOTO_KM");
                photos.get(0).setName(null);
                photos.get(0).setDefName(null);
                photos.get(0).setDefObjId(null);
                for (int i = 1; i < odometerDocuments.size(); i++) {
                    if (!photos.get(0).getFiles().contains(odometerDocuments.get(i).getFiles().get(0))) {
                        photos.get(0).getFiles().add(odometerDocuments.get(i).getFiles().get(0));
                    }
                }
                request.setOdometerPhotos(photos);
            } else {
                request.setOdometerPhotos(null);
            }
            // An empty field sends a null reading. `verify` has already range-checked any
            // non-empty value before this point.
            if (!TextUtils.isEmpty(odometerReading)) {
                request.setOdometerReading(Integer.parseInt(odometerReading));
            } else {
                request.setOdometerReading(null);
            }
        }
        // Certificate and protocol documents are merged the same way as odometer photos, under
        // their own definition ids. Here index 0 relies on `verify` having required at least one
        // photo.
        if (isCertificate()) {
            List<GwtXmlDocument> docs = new ArrayList<>();
            docs.add(certificateDocuments.get(0));
            docs.get(0).setDefId("FOTO_TP");
            docs.get(0).setName(null);
            docs.get(0).setDefName(null);
            docs.get(0).setDefObjId(null);
            for (int i = 1; i < certificateDocuments.size(); i++) {
                if (!docs.get(0).getFiles().contains(certificateDocuments.get(i).getFiles().get(0))) {
                    docs.get(0).getFiles().add(certificateDocuments.get(i).getFiles().get(0));
                }
            }
            request.setTechnicalCertificates(docs);
        }
        if (isProtocol()) {
            List<GwtXmlDocument> docs = new ArrayList<>();
            docs.add(protocolDocuments.get(0));
            docs.get(0).setDefId("PROTSML");
            docs.get(0).setName(null);
            docs.get(0).setDefName(null);
            docs.get(0).setDefObjId(null);
            for (int i = 1; i < protocolDocuments.size(); i++) {
                if (!docs.get(0).getFiles().contains(protocolDocuments.get(i).getFiles().get(0))) {
                    docs.get(0).getFiles().add(protocolDocuments.get(i).getFiles().get(0));
                }
            }
            request.setProtocols(docs);
        }
        return request;
    }

    /**
     * Collects one line per missing required input and shows them together. The odometer photo is
     * only required when both certificate and odometer apply and a reading was typed.
     */
    private boolean verify(Activity act) {
        String message = "";
        if (isProtocol() && protocolPhotos.size() == 0) {
            message += act.getString(R.string.police_protocol) + "\n";
        }
        if (isCertificate() && certificatePhotos.size() == 0) {
            message += act.getString(R.string.photo_of_certificate) + "\n";
        }
        if (isCertificate() && isOdometer() && !TextUtils.isEmpty(odometerReading) && odometerPhotos.size() == 0) {
            message += act.getString(R.string.photo_of_km) + "\n";
        }
        if (isWhyLeave() && whyLeave == null) {
            message += act.getString(R.string.why_leave_reason) + "\n";
        }

        if (!message.isEmpty()) {
            UIUtils.showError(act, R.string.still_need, message);
        } else if (isOdometer() && !TextUtils.isEmpty(odometerReading) && (Integer.parseInt(odometerReading) < 1 || Integer.parseInt(odometerReading) > 1999999)) {
            message = act.getString(R.string.error_km_value);
            UIUtils.showError(act, R.string.error, message);
        }
        return message.isEmpty();
    }

    /**
     * Hides a row without removing its position. Besides GONE, the zero-size layout params make
     * the row take no space in the list, while every later position stays unchanged.
     */
    private void setRowVisibility(View view, boolean isVisible) {
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        view.setLayoutParams(isVisible ? new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT) : new RecyclerView.LayoutParams(0, 0));
    }

    /**
     * Must agree with `onBindViewHolder` and `getItemCount`. Each section is checked by its upper
     * bound in layout order, so a position falls into the first section whose end lies at or after
     * it.
     */
    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case SWITCH_TRUE_FILL:
                return TYPE_SWITCH;
            case VALUE_CANCEL_TYPE:
                return TYPE_VALUE;
            case VALUE_DATE:
                return TYPE_VALUE;
            case TEXT_DATE:
                return TYPE_TEXT;
            case SWITCH_CONFIRM:
                return TYPE_SWITCH;
            case BUTTON_CONTINUE_1:
                return TYPE_BUTTON;

        }
        // Inside the certificate section, the first row is the title, the last is the text, and
        // all rows between are photo or add slots.
        if (isCertificate() && position <= 5 + getCertificateCount()) {
            if (position - 6 == 0) {
                return TYPE_TITLE;
            } else if (position - 6 == getCertificateCount() - 1) {
                return TYPE_TEXT;
            } else {
                return TYPE_PHOTO;
            }
        }
        // The four odometer rows are, at offsets 0 to 3: reading field, title, photo, text.
        if (isOdometer() && position <= 5 + getCertificateCount() + getOdometerCount()) {
            if (position - 5 - getCertificateCount() - 1 == 0) {
                return TYPE_EDIT;
            } else if (position - 5 - getCertificateCount() - 1 == 1) {
                return TYPE_TITLE;
            } else if (position - 5 - getCertificateCount() - 1 == getOdometerCount() - 1) {
                return TYPE_TEXT;
            } else {
                return TYPE_PHOTO;
            }
        }

        if (isProtocol() && position <= 5 + getCertificateCount() + getOdometerCount() + getProtocolCount()) {
            if (position - 5 - getCertificateCount() - getOdometerCount() - 1 == 0) {
                return TYPE_TITLE;
            } else if (position - 5 - getCertificateCount() - getOdometerCount() - 1 == getProtocolCount() - 1) {
                return TYPE_TEXT;
            } else {
                return TYPE_PHOTO;
            }
        }
        // Reason rows are a title, one radio per entry, then text. Two reasons give four rows.
        if (isWhyLeave() && position <= 5 + getCertificateCount() + getOdometerCount() + getProtocolCount() + getWhyLeaveCount()) {
            if (position - 5 - getCertificateCount() - getOdometerCount() - getProtocolCount() - 1 == 0) {
                return TYPE_TITLE;
            } else if (position - 5 - getCertificateCount() - getOdometerCount() - getProtocolCount() - 1 == getWhyLeaveCount() - 1) {
                return TYPE_TEXT;
            } else {
                return TYPE_RADIO;
            }
        }
        // Any position past every section is the trailing continue button.
        return TYPE_BUTTON;
    }

    private boolean isAccept() {
        return cancelType != null ? cancelType.getCanClientAccept() : false;
    }

    /**
     * The odometer section applies when the type's info contains "KM" and the chosen date is less
     * than 14 days from now. The section can appear or disappear as the date changes.
     */
    private boolean isOdometer() {
        if (cancelType != null) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, 14);
            return cancelType.getInfoContains("KM") && date.before(c.getTime());
        } else {
            return false;
        }
    }

    /**
     * Only these three type ids have a certificate section. None of them is the protocol id
     * "STR_43" or the reason id "STR_24", so certificate and protocol never both apply, and
     * reasons never apply together with either.
     */
    private boolean isCertificate() {
        return cancelType != null && (cancelType.getId().equals("STR_30")
                || cancelType.getId().equals("STR_31") || cancelType.getId().equals("STR_11"));
    }

    private boolean isProtocol() {
        return cancelType != null ? cancelType.getId().equals("STR_43") : false;
    }

    private boolean isWhyLeave() {
        return cancelType != null ? cancelType.getId().equals("STR_24") : false;
    }

    /**
     * Title, add slot and text, plus one row per photo.
     */
    private int getCertificateCount() {
        return isCertificate() ? 3 + certificatePhotos.size() : 0;
    }

    /**
     * A fixed four rows, independent of how many odometer photos are stored.
     */
    private int getOdometerCount() {
        return isOdometer() ? 2 + 2 : 0;
    }

    private int getProtocolCount() {
        return isProtocol() ? 3 + protocolPhotos.size() : 0;
    }

    private int getWhyLeaveCount() {
        if (isWhyLeave() && reasons != null && reasons.getEntry().size() > 0) {
            return 2 + reasons.getEntry().size();
        }
        return 0;
    }

    /**
     * `posttotal` plus 1 covers fixed positions 0 to 5. The photo step adds every applicable
     * section and the trailing button. For example, "STR_30" with two certificate photos and no
     * odometer gives 5+1+5+1 = 12 rows.
     */
    @Override
    public int getItemCount() {
        int posttotal = 5;
        switch (state) {
            case STATE_TRUE_FILL:
                return 1;
            case STATE_CANCEL_TYPE:
                return 2;
            case STATE_DATE:
                return posttotal + 1;
            case STATE_PHOTOS:
                return posttotal + 1 + getCertificateCount() + getOdometerCount() + getProtocolCount() + getWhyLeaveCount() + 1;
        }
        return 0;
    }

    /**
     * Callbacks the adapter uses to hand picker requests and the finished request back to the
     * host.
     */
    public interface StornoListener {
        void onContinue(GwtXmlParCancelRequestSTR cancel);

        void onCancelType(GwtXmlParCancelType cancel);

        void onDate(Date date, Date min, Date max);

        void onAddDocument(int type);
    }

    /**
     * Shared by the single odometer field. It stores every edit unparsed, so invalid input is only
     * caught when `verify` runs.
     */
    TextWatcher odometerWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            odometerReading = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

}

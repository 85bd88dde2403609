/*
 * Drives a RecyclerView that first lists the parties as radio buttons, plus one extra radio for
 * entering another party, and then grows a form for that other party as the state advances.
 * getItemCount decides how many rows exist for the current state, and getItemViewType maps each
 * position to a row kind by its offset past parties.size(). onBindViewHolder fills each row and
 * writes edits straight into otherParty. Radio checks, setOtherParty and setState change state and
 * call notifyDataSetChanged, so every row rebinds. Rows that do not apply to the party type stay
 * in the list but are collapsed by setRowVisibility, which keeps the offsets fixed.
 */
package cz.pelvoro.pillow.adapters.change;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.address.AddressView;
import cz.pelvoro.pillow.holders.EditHolder;
import cz.pelvoro.pillow.holders.OrangeButtonHolder;
import cz.pelvoro.pillow.holders.RadioHolder;
import cz.pelvoro.pillow.holders.SwitchHolder;
import cz.pelvoro.pillow.holders.ValueHolder;
import cz.pelvoro.pillow.models.address.GwtXmlParAddress;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.utils.Prefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RoleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes; getItemViewType returns them and onCreateViewHolder picks the holder class
     * from them.
     */
    private static final int TYPE_RADIO = 0;
    private static final int TYPE_VALUE = 1;
    private static final int TYPE_EDIT = 2;
    private static final int TYPE_ADDRESS = 3;
    private static final int TYPE_BUTTON = 4;
    private static final int TYPE_SWITCH = 5;
    private List<GwtXmlParParty> parties;
    private RoleListener listener;
    private GwtXmlParParty otherParty;

    /**
     * Form stages in growing order: getItemCount counts more rows for each later state, so a row
     * exists only once the state reaches it.
     */
    public static final int STATE_ROLES = 0;
    public static final int STATE_TYPE = 1;
    public static final int STATE_NAME = 2;
    public static final int STATE_ADDRESS = 3;
    private int state;
    private RelativeLayout progress;
    private AddressView addressView;

    /**
     * Row offsets counted from parties.size(), where offset 0 is the other-party radio. With 3
     * parties, the ICO edit row sits at position 5 and the address row at position 12. These
     * numbers, not the declaration order, set where each row appears.
     */
    private static final int RADIO_OTHER = 0;
    private static final int VALUE_CLIENT_TYPE = 1;
    private static final int VALUE_DATE = 4;
    private static final int EDIT_ICO = 2;
    private static final int EDIT_RC = 3;
    private static final int EDIT_NAME = 5;
    private static final int EDIT_SURNAME = 6;
    private static final int SWITCH_CONFIRMED = 7;
    private static final int ADDRESS = 9;
    private static final int BUTTON_CONTINUE = 8;
    private static final int BUTTON_CHANGE = 10;
    /**
     * When true, the client confirmation switch row is collapsed.
     */
    private boolean operatorJePojistnik;
    private boolean clientConfirms = false;
    /**
     * Id of the checked party radio. Null means the other-party radio is the checked one, which is
     * also the case right after construction with a null argument.
     */
    private Integer selectedPartyId;


    /**
     * Starts in STATE_ROLES, so only the radio rows are counted until a radio or setState moves
     * the state.
     */
    public RoleAdapter(List<GwtXmlParParty> parties, @Nullable Integer selectedPartyId, boolean operatorJePojistnik, RelativeLayout progress, RoleListener listener) {
        this.parties = parties;
        this.listener = listener;
        this.state = STATE_ROLES;
        this.operatorJePojistnik = operatorJePojistnik;
        this.selectedPartyId = selectedPartyId;
        this.progress = progress;
    }

    /**
     * The form rows read this object and write every edit into it, so it must be set before the
     * state reaches STATE_NAME. This method moves to that state itself and rebinds all rows.
     */
    public void setOtherParty(GwtXmlParParty otherParty) {
        this.otherParty = otherParty;
        this.state = STATE_NAME;
        notifyDataSetChanged();
    }

    /**
     * Accepts any value; one outside the four states makes getItemCount return 0, which empties
     * the list.
     */
    public void setState(int state) {
        this.state = state;
        notifyDataSetChanged();
    }

    public boolean isClientConfirms() {
        return clientConfirms;
    }

    /**
     * addressView is set only when the address row binds, so before that the address counts as
     * valid.
     */
    public boolean validateAddress(Activity context) {
        return addressView != null ? addressView.validateAddress(context) : true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null for a type code not listed. getItemViewType gives one of the six codes for
        // every position that getItemCount counts.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_EDIT) {
            holder = EditHolder.newInstance(parent);
        } else if (viewType == TYPE_RADIO) {
            holder = RadioHolder.newInstance(parent);
        } else if (viewType == TYPE_VALUE) {
            holder = ValueHolder.newInstance(parent);
        } else if (viewType == TYPE_ADDRESS) {
            // Inflated against parent for its layout params but not attached, since RecyclerView
            // attaches item views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_address, parent, false);
            holder = new AddressHolder(view);
        } else if (viewType == TYPE_BUTTON) {
            holder = OrangeButtonHolder.newInstance(parent);
        } else if (viewType == TYPE_SWITCH) {
            holder = SwitchHolder.newInstance(parent);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Picks the branch by holder class, and then, for classes used by several rows, by the
        // offset past parties.size().
        if (holder instanceof RadioHolder) {
            RadioHolder radioHolder = (RadioHolder) holder;
            String name = "";

            Context context = radioHolder.view.getContext();
            // Only the other-party row, at position parties.size(), falls into the else branch.
            if (position < parties.size()) {
                GwtXmlParParty party = parties.get(position);

                // The party whose id matches the one stored in Prefs is labelled with the me
                // string instead of its name.
                if (party.getObjId() != null && party.getObjId() == Prefs.getPartyObjId(context)) {
                    name = context.getString(R.string.me);
                } else {
                    name = party.getCompanyOrPersonName();
                }

                // The old listener is removed before setChecked, so restoring the state of a
                // recycled radio does not run a selection callback and change the state mid-bind.
                radioHolder.radioSetting.setOnCheckedChangeListener(null);
                radioHolder.radioSetting.setChecked(selectedPartyId != null ? selectedPartyId.equals(party.getObjId()) : false);
                radioHolder.radioSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Unchecked events are ignored. notifyDataSetChanged rebinds all radios,
                        // and each then shows checked only if its id equals selectedPartyId, so
                        // only one stays checked.
                        if (isChecked) {
                            selectedPartyId = party.getObjId();
                            listener.onPartySelect(party);
                            state = STATE_ROLES;
                            notifyDataSetChanged();
                        }
                    }
                });
            } else {
                name = context.getString(R.string.other_party);

                radioHolder.radioSetting.setOnCheckedChangeListener(null);
                radioHolder.radioSetting.setChecked(selectedPartyId == null);
                radioHolder.radioSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            selectedPartyId = null;
                            // STATE_TYPE adds only the client type row below this radio.
                            state = STATE_TYPE;
                            notifyDataSetChanged();
                        }
                    }
                });
            }

            radioHolder.radioSetting.setText(name);

        } else if (holder instanceof EditHolder) {
            EditHolder editHolder = (EditHolder) holder;
            editHolder.value.setHint("");

            // Each case maps an offset to one field of otherParty. The case also sets the input
            // type and title, because a recycled holder may have served another field.
            switch (position - parties.size()) {
                case EDIT_ICO:
                    // The ICO row applies to PO and OSVC types only; for other types it is
                    // collapsed but keeps its position.
                    if ("PO".equals(otherParty.getPartyType()) || "OSVC".equals(otherParty.getPartyType())) {
                        editHolder.value.setInputType(InputType.TYPE_CLASS_NUMBER);
                        editHolder.title.setText(R.string.enter_ico);

                        // setText runs before the new watcher is added, so loading the stored
                        // value is not written back into otherParty.
                        editHolder.value.clearTextChangedListeners();
                        editHolder.value.setText(otherParty.getCompanyIdentification());
                        editHolder.value.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Stores the whole current text, so the field holds the full box
                                // content after each edit.
                                otherParty.setCompanyIdentification(s.toString());
                            }
                        });

                        setRowVisibility(editHolder.itemView, true);
                    } else {
                        setRowVisibility(editHolder.itemView, false);
                    }
                    break;

                case EDIT_RC:
                    // The RC row applies to FORC and OSVC types.
                    if ("FORC".equals(otherParty.getPartyType()) || "OSVC".equals(otherParty.getPartyType())) {
                        editHolder.title.setText(R.string.id);
                        editHolder.value.setInputType(InputType.TYPE_CLASS_NUMBER);

                        editHolder.value.clearTextChangedListeners();
                        editHolder.value.setText(otherParty.getPersonalIdentification());
                        editHolder.value.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                otherParty.setPersonalIdentification(s.toString());
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });

                        setRowVisibility(editHolder.itemView, true);
                    } else {
                        setRowVisibility(editHolder.itemView, false);
                    }

                    break;

                case EDIT_NAME:
                    editHolder.value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    // One row serves both PO (company name) and all other types (forename); the
                    // title, the shown value and the target field are all chosen by the type.
                    editHolder.title.setText("PO".equals(otherParty.getPartyType()) ? R.string.company_name : R.string.name);

                    editHolder.value.clearTextChangedListeners();
                    editHolder.value.setText("PO".equals(otherParty.getPartyType()) ? otherParty.getCompanyName() : otherParty.getForename());
                    editHolder.value.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // The type is checked again on every change, so the text goes to the
                            // field matching the type at that moment.
                            if ("PO".equals(otherParty.getPartyType())) {
                                otherParty.setCompanyName(s.toString());
                            } else {
                                otherParty.setForename(s.toString());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    setRowVisibility(editHolder.itemView, true);

                    break;


                case EDIT_SURNAME:
                    // The surname row applies to every type except PO.
                    if (!"PO".equals(otherParty.getPartyType())) {
                        editHolder.value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                        editHolder.title.setText(R.string.surname);

                        editHolder.value.clearTextChangedListeners();
                        editHolder.value.setText(otherParty.getSurname());
                        editHolder.value.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                otherParty.setSurname(s.toString());
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });

                        setRowVisibility(editHolder.itemView, true);
                    } else {
                        setRowVisibility(editHolder.itemView, false);
                    }

                    break;
            }

        } else if (holder instanceof AddressHolder) {
            AddressHolder addressHolder = (AddressHolder) holder;
            addressHolder.address.setAddressListener(null);
            // Detaching the listener first keeps setAddress from reporting to a listener from an
            // earlier bind. The new listener then copies each changed address into otherParty.
            addressHolder.address.setAddress(otherParty.getAddress());
            addressHolder.address.setAddressListener(new AddressView.AddressListener() {
                @Override
                public void onChangeAddress(GwtXmlParAddress address) {
                    otherParty.setAddress(address);
                }
            });

            addressHolder.address.setProgress(progress);
            // Remembered for validateAddress; it refers to the last address row bound.
            addressView = addressHolder.address;
        } else if (holder instanceof ValueHolder) {
            ValueHolder valueHolder = (ValueHolder) holder;

            Context context = valueHolder.view.getContext();

            // Offset 1 is the client type row, present from STATE_TYPE on.
            if ((position - parties.size()) == VALUE_CLIENT_TYPE) {
                String[] parteniTypes = context.getResources().getStringArray(R.array.customer_type);
                valueHolder.textTitle.setText(R.string.client_type);

                // In STATE_TYPE this row can bind before setOtherParty, so a null party shows an
                // empty value.
                if (otherParty == null) {
                    valueHolder.textValue.setText("");
                } else {
                    // Maps the type code to an entry of the customer_type array: FORC 0, FODN 1,
                    // OSVC 2, PO 3. Any other code leaves the text from an earlier bind.
                    switch (otherParty.getPartyType()) {

                        case "FORC":
                            valueHolder.textValue.setText(parteniTypes[0]);
                            break;
                        case "FODN":
                            valueHolder.textValue.setText(parteniTypes[1]);
                            break;
                        case "OSVC":
                            valueHolder.textValue.setText(parteniTypes[2]);
                            break;
                        case "PO":
                            valueHolder.textValue.setText(parteniTypes[3]);
                            break;
                    }

                }

                // The row never edits the type itself; tapping it only calls the listener.
                valueHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClientType();
                    }
                });

                setRowVisibility(valueHolder.itemView, true);
            } else if ((position - parties.size()) == VALUE_DATE) {

                // The birthday row applies only to FODN.
                if ("FODN".equals(otherParty.getPartyType())) {
                    valueHolder.textTitle.setText(R.string.enter_birthday);
                    String date = otherParty.getBirthdateStrYyyyMmDd();
                    // Expects yyyyMMdd in eight characters: 19850307 parses and shows as 7.3.1985,
                    // while null or any other length shows empty.
                    if (date == null || date.length() != 8) {
                        valueHolder.textValue.setText("");
                    } else {
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                            Date datum = sdf.parse(date);
                            SimpleDateFormat sdf2 = new SimpleDateFormat("d.M.yyyy", Locale.getDefault());
                            date = sdf2.format(datum);
                            valueHolder.textValue.setText(date);
                        } catch (ParseException e) {
                            // an unparseable date leaves the shown value unchanged
                        }
                    }

                    setRowVisibility(valueHolder.itemView, true);
                } else {
                    setRowVisibility(valueHolder.itemView, false);
                }

                // The listener is attached whether or not the row is shown.
                valueHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDateClick();
                    }
                });
            }

        } else if (holder instanceof OrangeButtonHolder) {
            OrangeButtonHolder buttonHolder = (OrangeButtonHolder) holder;
            switch (position - parties.size()) {
                case BUTTON_CONTINUE:
                    // In STATE_ADDRESS the continue button is collapsed, and the change button at
                    // offset 10, counted only in this state, is the one shown.
                    if (state == STATE_ADDRESS) {
                        setRowVisibility(buttonHolder.itemView, false);
                    } else {
                        buttonHolder.button.setText(R.string.cont);
                        buttonHolder.button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onContinueClick();
                            }
                        });
                        setRowVisibility(buttonHolder.itemView, true);
                    }
                    break;

                case BUTTON_CHANGE:
                    buttonHolder.button.setText(R.string.change);
                    buttonHolder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onChangeClick();
                        }
                    });
                    setRowVisibility(buttonHolder.itemView, true);
                    break;
            }
        } else if (holder instanceof SwitchHolder) {
            SwitchHolder switchHolder = (SwitchHolder) holder;
            if (operatorJePojistnik) {
                setRowVisibility(holder.itemView, false);
            } else {
                setRowVisibility(holder.itemView, true);
                // The listener is removed before setChecked, so restoring clientConfirms on a
                // recycled switch does not fire the old listener.
                switchHolder.switchSetting.setOnCheckedChangeListener(null);
                switchHolder.switchSetting.setChecked(clientConfirms);
                switchHolder.switchSetting.setText(R.string.client_change_confirm);
                switchHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Kept only in the adapter and read back through isClientConfirms.
                        clientConfirms = isChecked;
                    }
                });
            }
        }
    }

    /**
     * Besides setting GONE, the layout params are set to zero by zero so the hidden row takes no
     * space in the list, and visible rows get full width and wrap height back. Rows are hidden
     * rather than removed so the offsets used by getItemViewType stay valid.
     */
    private void setRowVisibility(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        view.setLayoutParams(visible ? new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT) : new RecyclerView.LayoutParams(0, 0));
    }

    @Override
    public int getItemCount() {
        // With 3 parties: STATE_ROLES gives 4 rows and STATE_TYPE 5. STATE_NAME gives 12 (offsets
        // 0 to 8, ending at continue), and STATE_ADDRESS gives 14 (adding the address and change
        // rows).
        int count = parties.size();
        switch (state) {
            case STATE_ROLES:
                // parties plus the "other party" row
                return ++count;

            case STATE_TYPE:
                // The other-party radio and the client type row.
                return count + 2;

            case STATE_NAME:
                return count + 9;

            case STATE_ADDRESS:
                return count + 11;

            default:
                return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Covers every party radio and the other-party radio at parties.size().
        if (position <= parties.size()) {
            return TYPE_RADIO;
        }

        if (position == parties.size() + VALUE_CLIENT_TYPE) {
            return TYPE_VALUE;
        }

        if (position == parties.size() + VALUE_DATE) {
            return TYPE_VALUE;
        }

        if (position == parties.size() + EDIT_ICO) {
            return TYPE_EDIT;
        }

        if (position == parties.size() + EDIT_RC) {
            return TYPE_EDIT;
        }

        if (position == parties.size() + EDIT_NAME) {
            return TYPE_EDIT;
        }

        if (position == parties.size() + EDIT_SURNAME) {
            return TYPE_EDIT;
        }

        if (position == parties.size() + ADDRESS) {
            return TYPE_ADDRESS;
        }

        if (position == parties.size() + BUTTON_CONTINUE) {
            return TYPE_BUTTON;
        }

        if (position == parties.size() + BUTTON_CHANGE) {
            return TYPE_BUTTON;
        }

        if (position == parties.size() + SWITCH_CONFIRMED) {
            return TYPE_SWITCH;
        }

        // Not reached for positions that getItemCount counts, since they end at offset 10.
        return -1;
    }

    /**
     * Holds the address row; its address field is filled by the generated binding on
     * ButterKnife.bind.
     */
    class AddressHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.holder_address)
        AddressView address;

        AddressHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Implemented by the caller. Each method is called from a row tap: a party radio, the date
     * row, the client type row, and the continue and change buttons.
     */
    public interface RoleListener {
        void onPartySelect(GwtXmlParParty party);

        void onDateClick();

        void onClientType();

        void onContinueClick();

        void onChangeClick();
    }
}

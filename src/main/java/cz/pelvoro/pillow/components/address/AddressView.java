/*
 * Provides an address-entry form view with zip, city, street, two number fields and a country
 * picker, plus per-field validation and a live change callback. Countries come from the stored
 * code list, and the country chosen decides the city input: "CZE" and "SVK" use a city spinner
 * filled from local ZipCity rows matched by zip prefix, while any other country uses free-text
 * city entry. Once a progress overlay is supplied, getCities downloads the Czech and Slovak
 * zip/city lists in parallel and rewrites the local rows. Two flags make whichever download
 * finishes second hide the overlay and refresh the spinner.
 */
package cz.pelvoro.pillow.components.address;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.models.address.GwtXmlParAddress;
import cz.pelvoro.pillow.models.address.ZipCity;
import cz.pelvoro.pillow.models.login.GwtXmlCodelistEntry;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddressView extends FrameLayout {
    /**
     * Fixed at construction: picks the soft or regular layout, spinner item layout and focus-lost
     * styling, and whether the underline views exist.
     */
    final boolean softMode;
    @BindView(R.id.address_zip)
    EditText editZip;
    @BindView(R.id.address_city_edit)
    EditText editCity;
    @BindView(R.id.address_city_spinner)
    Spinner spinnerCity;
    @BindView(R.id.address_country)
    Spinner spinnerCountry;
    @BindView(R.id.address_street)
    EditText editStreet;
    @BindView(R.id.address_number1)
    EditText editNumber1;
    @BindView(R.id.address_number2)
    EditText editNumber2;
    @BindView(R.id.address_zip_error)
    TextView textZipError;
    @BindView(R.id.address_city_error)
    TextView textCityError;
    @BindView(R.id.address_street_error)
    TextView textStreetError;
    @BindView(R.id.address_number1_error)
    TextView textNumber1Error;
    @BindView(R.id.address_number2_error)
    TextView textNumber2Error;
    /**
     * Written by setReadOnly and not read anywhere else in this class.
     */
    private boolean readOnly = false;
    /**
     * The underline views are looked up only in the regular layout, so in soft mode they stay null
     * and are passed only to the regular focus-lost handler.
     */
    private View lineZip;
    private View lineCity;
    private View lineStreet;
    private View lineNumber1;
    private View lineNumber2;
    private AddressListener addressListener;
    private RelativeLayout progress;
    /**
     * Set when each city download completes, whether it succeeds or fails, so the later callback
     * can tell that it finished second.
     */
    boolean gotCzechCities;
    boolean gotSlovakCities;

    public AddressView(Context context) {
        super(context);
        softMode = false;
        init();
    }

    public AddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads attribute index 0 of the AddressView styleable as the soft-mode switch, defaulting
        // to false; the TypedArray is recycled before init runs.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AddressView, 0, 0);
        softMode = a.getBoolean(0, false);
        a.recycle();
        init();
    }

    public AddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AddressView, 0, 0);
        softMode = a.getBoolean(0, false);
        a.recycle();
        init();
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        editStreet.setEnabled(!readOnly);
        editCity.setEnabled(!readOnly);
        spinnerCity.setEnabled(!readOnly);
        spinnerCountry.setEnabled(!readOnly);
        editNumber1.setEnabled(!readOnly);
        editNumber2.setEnabled(!readOnly);
        editZip.setEnabled(!readOnly);
    }

    /**
     * Supplying the overlay is what starts the city downloads, so each call resets both completion
     * flags and fetches both lists again.
     */
    public void setProgress(RelativeLayout progress) {
        this.progress = progress;
        getCities();
    }

    public void setAddressListener(AddressListener addressListener) {
        this.addressListener = addressListener;
    }

    private void init() {
        // Inflation and binding must come before anything touches the bound fields, and everything
        // below depends on them.
        inflate(getContext(), softMode ? R.layout.view_address_soft : R.layout.view_address, this);
        ButterKnife.bind(this);
        if (softMode == false) {
            lineZip = findViewById(R.id.address_line_zip);
            lineCity = findViewById(R.id.address_line_city);
            lineNumber1 = findViewById(R.id.address_line_number1);
            lineNumber2 = findViewById(R.id.address_line_number2);
            lineStreet = findViewById(R.id.address_line_street);
        }

        int i = 0;
        int selected = 0;
        List<String> countryNames = new ArrayList<>();
        // Builds the country names in the same order as the stored list, so a spinner position
        // doubles as an index into that list in getCountry and setCountry. The company's country
        // becomes the initial selection, or position 0 if it is not found.
        for (GwtXmlCodelistEntry c : Prefs.getCountries(getContext()).getEntry()) {
            countryNames.add(c.getStringValue("POPIS"));
            if (c.getId().equals(Prefs.getCompanyCountry(getContext())))
                selected = i;
            i++;
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getContext(), softMode ? R.layout.spinner_item_center : R.layout.spinner_item_right, countryNames);
        spinnerCountry.setAdapter(spinnerAdapter);
        spinnerCountry.setSelection(selected);
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String country = getCountry();
                // For other countries the city is typed freely and the zip may hold letters. For
                // CZE and SVK the city spinner is rebuilt from the current zip and then reselects
                // whatever city text is already present.
                if (!"CZE".equals(country) && !"SVK".equals(country)) {
                    spinnerCity.setVisibility(View.GONE);
                    editCity.setVisibility(View.VISIBLE);
                    textCityError.setVisibility(View.GONE);
                    editZip.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    spinnerCity.setVisibility(View.VISIBLE);
                    editCity.setVisibility(View.GONE);
                    textCityError.setVisibility(View.GONE);
                    zipToCities();
                    setCitySpinner(editCity.getText().toString());
                    editZip.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Copies the chosen city into the hidden text field, which fires cityChanged and
                // notifies the listener. It also keeps the text available for reselection after
                // the spinner is rebuilt.
                String city = spinnerCity.getAdapter().getItem(position).toString();
                editCity.setText(city);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void setAddress(GwtXmlParAddress address) {
        if (address != null) {
            editZip.setText(address.getZipCode());
            editZip.setSelection(editZip.getText().length());
            editStreet.setText(address.getStreet());
            editStreet.setSelection(editStreet.getText().length());
            editCity.setText(address.getCity());
            editCity.setSelection(editCity.getText().length());
            // Runs before the country below is selected, so it matches against the country that is
            // current at this moment. The country listener later rebuilds the spinner and
            // reselects from editCity.
            setCitySpinner(address.getCity());
            editNumber1.setText(address.getLandRegistryNumber());
            editNumber1.setSelection(editNumber1.getText().length());
            editNumber2.setText(address.getHouseNumber());
            editNumber2.setSelection(editNumber2.getText().length());
            // Finds the address country by its id. If no entry matches, the current selection is
            // left as it is.
            int i = 0;
            for (GwtXmlCodelistEntry entry : Prefs.getCountries(getContext()).getEntry()) {
                if (entry.getId().equals(address.getCountry())) {
                    spinnerCountry.setSelection(i);
                    break;
                }
                ++i;
            }
        }
    }

    private void setCitySpinner(String city) {
        String country = getCountry();
        // Does nothing for other countries or before a zip has produced an adapter. The match
        // ignores case, and the first hit wins; if nothing matches, the selection is left
        // unchanged.
        if (("CZE".equals(country) || "SVK".equals(country)) && spinnerCity.getAdapter() != null) {
            for (int i = 0; i < spinnerCity.getAdapter().getCount(); i++) {
                String item = spinnerCity.getItemAtPosition(i).toString();
                if (item.equalsIgnoreCase(city)) {
                    spinnerCity.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure: that field gets focus,
     * its focus-lost handler marks it, and the error text is shown in a dialog. The zip handler
     * sets its message according to the country before the text is read here.
     */
    public boolean validateAddress(Activity context) {
        if (!isZipOk()) {
            editZip.requestFocus();
            zipFocus(false);
            UIUtils.showError(context, R.string.error, textZipError.getText().toString());
            return false;
        } else if (!isCityOk()) {
            editCity.requestFocus();
            cityFocus(false);
            UIUtils.showError(context, R.string.error, textCityError.getText().toString());
            return false;
        } else if (!isStreetOk()) {
            editStreet.requestFocus();
            streetFocus(false);
            UIUtils.showError(context, R.string.error, textStreetError.getText().toString());
            return false;
        } else if (!isNumber1Ok()) {
            editNumber1.requestFocus();
            number1Focus(false);
            UIUtils.showError(context, R.string.error, textNumber1Error.getText().toString());
            return false;
        } else if (!isNumber2Ok()) {
            editNumber2.requestFocus();
            number2Focus(false);
            UIUtils.showError(context, R.string.error, textNumber2Error.getText().toString());
            return false;
        }
        return true;
    }

    public boolean equalsAddress(GwtXmlParAddress address) {
        GwtXmlParAddress a = getAddress();
        // Builds a fresh snapshot of the current input and relies on GwtXmlParAddress.equals for
        // the comparison.
        return a.equals(address);
    }

    public String getCountry() {
        // The spinner position must be a valid index into the stored country list, which holds
        // because init builds the adapter from that same list in the same order.
        int pos = spinnerCountry.getSelectedItemPosition();
        return Prefs.getCountries(getContext()).getEntry().get(pos).getId();
    }

    public void setCountry(String country) {
        int pos = 0;

        for (GwtXmlCodelistEntry c : Prefs.getCountries(getContext()).getEntry()) {
            if (c.getId().equals(country)) {
                spinnerCountry.setSelection(pos);
                break;
            }
            pos++;
        }
    }

    public GwtXmlParAddress getAddress() {
        GwtXmlParAddress address = new GwtXmlParAddress();
        address.setHouseNumber(editNumber2.getText().toString());
        address.setLandRegistryNumber(editNumber1.getText().toString());

        String country = getCountry();
        // For CZE and SVK the city comes only from the spinner, so the result is an empty city
        // while no zip has produced matches, even if editCity holds text.
        if ("CZE".equals(country) || "SVK".equals(country)) {
            int pos = spinnerCity.getSelectedItemPosition();
            if (spinnerCity.getAdapter() != null && pos >= 0) {
                Object obj = spinnerCity.getAdapter().getItem(pos);
                address.setCity(obj.toString());
            } else {
                address.setCity("");
            }
        } else {
            address.setCity(editCity.getText().toString());
        }

        address.setZipCode(editZip.getText().toString());
        address.setStreet(editStreet.getText().toString());
        address.setCountry(country);
        return address;
    }

    /**
     * Soft mode uses the variant that takes no underline view, because the soft layout has none.
     */
    private void onFocusLost(EditText edit, TextView error, View line, boolean correct) {
        if (softMode)
            UIUtils.onSoftFocusLost(edit, error, correct);
        else
            UIUtils.onFocusLost(edit, error, line, correct);
    }

    @OnFocusChange(R.id.address_zip)
    void zipFocus(boolean focus) {
        if (!focus) {
            String country = getCountry();
            // Sets the message first so that the text shown by validateAddress matches the country
            // rule: an exact-format message for CZE and SVK, a length message otherwise.
            if ("CZE".equals(country) || "SVK".equals(country))
                textZipError.setText(R.string.error_zip);
            else
                textZipError.setText(R.string.error_zip_length);
            onFocusLost(editZip, textZipError, lineZip, isZipOk());
        }
    }

    @OnFocusChange(R.id.address_city_edit)
    void cityFocus(boolean focus) {
        if (!focus) {
            onFocusLost(editCity, textCityError, lineCity, isCityOk());
        }
    }

    @OnFocusChange(R.id.address_street)
    void streetFocus(boolean focus) {
        if (!focus) {
            onFocusLost(editStreet, textStreetError, lineStreet, isStreetOk());
        }
    }

    @OnFocusChange(R.id.address_number1)
    void number1Focus(boolean focus) {
        if (!focus) {
            onFocusLost(editNumber1, textNumber1Error, lineNumber1, isNumber1Ok());
        }
    }

    @OnFocusChange(R.id.address_number2)
    void number2Focus(boolean focus) {
        if (!focus) {
            onFocusLost(editNumber2, textNumber2Error, lineNumber2, isNumber2Ok());
        }
    }

    @OnTextChanged(R.id.address_city_edit)
    void cityChanged(CharSequence s, int start, int before, int count) {
        // While the field carries the tag "E", each edit reruns the focus-lost check, so the error
        // state updates as the user types instead of waiting for focus to move.
        if ("E".equals(editCity.getTag()))
            cityFocus(false);
        // Each keystroke sends the listener a new snapshot from getAddress.
        if (addressListener != null)
            addressListener.onChangeAddress(getAddress());
    }

    @OnTextChanged(R.id.address_zip)
    void zipChanged(CharSequence s, int start, int before, int count) {
        // Rebuilds the city choices on every zip edit, before the listener hears about the change.
        zipToCities();
        if (addressListener != null)
            addressListener.onChangeAddress(getAddress());
    }

    private void zipToCities() {
        String zip = editZip.getText().toString();
        String country = getCountry();
        if ("CZE".equals(country) || "SVK".equals(country)) {
            // Zip prefixes of 2 to 5 characters query the local table with LIKE. For example, "11"
            // matches every zip starting with 11, ordered by city name. A 1-character or
            // longer-than-5 zip clears the spinner.
            if (zip.length() >= 2 && zip.length() <= 5) {
                // The query does not filter by country, so Czech and Slovak rows are searched
                // together.
                List<ZipCity> cities = ZipCity.find(ZipCity.class, "zip LIKE ?", new String[]{zip + "%"}, null, "city", null);
                List<String> names = new ArrayList<>();
                for (ZipCity c : cities) {
                    names.add(c.getCity());
                }
                String items[] = names.toArray(new String[]{});
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getContext(), softMode ? R.layout.spinner_item_center : R.layout.spinner_item_right, items);
                spinnerCity.setAdapter(spinnerAdapter);
            } else {
                spinnerCity.setAdapter(null);
            }
        }

        // Runs for every country, so a zip already flagged with "E" is rechecked after every
        // change.
        if ("E".equals(editZip.getTag()))
            zipFocus(false);
    }

    @OnTextChanged(R.id.address_street)
    void streetChanged(CharSequence s, int start, int before, int count) {
        if ("E".equals(editStreet.getTag()))
            streetFocus(false);
        if (addressListener != null)
            addressListener.onChangeAddress(getAddress());
    }

    @OnTextChanged(R.id.address_number1)
    void number1Changed(CharSequence s, int start, int before, int count) {
        if ("E".equals(editNumber1.getTag()))
            number1Focus(false);
        if (addressListener != null)
            addressListener.onChangeAddress(getAddress());
    }

    @OnTextChanged(R.id.address_number2)
    void number2Changed(CharSequence s, int start, int before, int count) {
        if ("E".equals(editNumber2.getTag()))
            number2Focus(false);
        if (addressListener != null)
            addressListener.onChangeAddress(getAddress());
    }

    boolean isZipOk() {
        String zip = editZip.getText().toString();
        String country = getCountry();
        boolean czShort = "CZE".equals(country) || "SVK".equals(country);
        // CZE and SVK need exactly 5 characters, for example "11000" passes and "1100" fails.
        // Other countries accept 4 to 10 characters, so "SW1A 1AA" (8 characters) passes. Only
        // length is checked here; digits are enforced through the numeric input type.
        return (czShort && zip.length() == 5) || (!czShort && zip.length() >= 4 && zip.length() <= 10);
    }

    boolean isCityOk() {
        String country = getCountry();
        // The city for CZE and SVK comes from the spinner, so it is not checked here.
        if ("CZE".equals(country) || "SVK".equals(country))
            return true;
        String city = editCity.getText().toString();
        return (city.length() >= 2 && city.length() <= 50);
    }

    boolean isStreetOk() {
        String street = editStreet.getText().toString();
        return (street.length() >= 2 && street.length() <= 50);
    }


    boolean isNumber1Ok() {
        String number1 = editNumber1.getText().toString();
        // Requires 1 to 10 digits only, so "1234" passes and "12a" fails.
        return (number1.length() >= 1 && number1.length() <= 10 && number1.matches("[0-9]+"));
    }

    boolean isNumber2Ok() {
        String number2 = editNumber2.getText().toString();
        // Optional field: an empty value passes. Otherwise the value needs digits followed by at
        // most one letter, up to 8 characters, so "12a" passes and "12ab" fails.
        return (number2.length() <= 8 && (number2.length() == 0 || number2.matches("[0-9]+[a-zA-Z]?")));
    }

    /**
     * Load cities
     */
    private void getCities() {
        gotCzechCities = false;
        gotSlovakCities = false;
        if (progress != null)
            progress.setVisibility(View.VISIBLE);
        // Sends the stored Czech header value with the request. On a 2xx response it stores the
        // new ETag and replaces all rows whose country is null with the freshly parsed entries. A
        // non-2xx response keeps the rows already stored.
        Api.getService(getContext()).getCzechCities(Prefs.getCzechCitiesHeader(getContext())).enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                if (response.isSuccessful()) {
                    String headerEtag = response.headers().get("ETag");

                    Prefs.setCzechCitiesHeader(getContext(), headerEtag);
                    List<GwtXmlCodelistEntry> entries = response.body().getEntry();
                    // Old Czech rows are deleted before the new ones are saved in one transaction.
                    ZipCity.deleteAll(ZipCity.class, "country IS NULL");
                    List<ZipCity> cities = new ArrayList<>();
                    for (GwtXmlCodelistEntry entry : entries) {
                        String psc = entry.getStringValue("PSC");
                        String obec = entry.getStringValue("OBEC_NAZEV");
                        // Entries missing either the zip or the town name are skipped rather than
                        // stored with nulls.
                        if (psc != null && obec != null) {
                            cities.add(new ZipCity(psc, obec, null));
                        }
                    }
                    ZipCity.saveInTx(cities);
                }
                // If the Slovak list has already finished, this callback is the later of the two,
                // so it hides the overlay and rebuilds the spinner from the now-complete table.
                if (gotSlovakCities) {
                    if (progress != null)
                        progress.setVisibility(View.GONE);
                    zipToCities();
                    setCitySpinner(editCity.getText().toString());
                }
                gotCzechCities = true;
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
                // A failed download still marks its list as finished, so the other callback can
                // hide the overlay; no spinner refresh happens on this path.
                if (gotSlovakCities) {
                    if (progress != null)
                        progress.setVisibility(View.GONE);
                }
                gotCzechCities = true;
            }
        });

        // Works like the Czech download, but reads the town from the "OBEC" field and stores
        // Slovak rows under the country marker "SKV". Only rows with that marker are replaced.
        Api.getService(getContext()).getSlovakCities(Prefs.getSlovakCitiesHeader(getContext())).enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                if (response.isSuccessful()) {
                    String headerEtag = response.headers().get("ETag");

                    Prefs.setSlovakCitiesHeader(getContext(), headerEtag);
                    List<GwtXmlCodelistEntry> entries = response.body().getEntry();
                    ZipCity.deleteAll(ZipCity.class, "country='SKV'");
                    List<ZipCity> cities = new ArrayList<>();
                    for (GwtXmlCodelistEntry entry : entries) {
                        String psc = entry.getStringValue("PSC");
                        String obec = entry.getStringValue("OBEC");
                        if (psc != null && obec != null) {
                            cities.add(new ZipCity(psc, obec, "SKV"));
                        }
                    }
                    ZipCity.saveInTx(cities);
                }
                if (gotCzechCities) {
                    if (progress != null)
                        progress.setVisibility(View.GONE);
                    zipToCities();
                    setCitySpinner(editCity.getText().toString());
                }
                gotSlovakCities = true;
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
                if (gotCzechCities) {
                    if (progress != null)
                        progress.setVisibility(View.GONE);
                }
                gotSlovakCities = true;
            }
        });
    }

    /**
     * Receives a fresh address snapshot after every edit to the city, zip, street or either number
     * field.
     */
    public interface AddressListener {
        void onChangeAddress(GwtXmlParAddress address);
    }
}

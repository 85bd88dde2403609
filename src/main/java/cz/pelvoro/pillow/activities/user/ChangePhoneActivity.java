/*
 * Edits the phone number of a party object that is passed in as JSON. The number is split into a
 * country prefix chosen in a spinner and the remaining digits, which only need to be non-empty.
 * The combined number is handed to AuthorizeActivity along with the action id and the
 * authorization way. When AuthorizeActivity returns RESULT_OK, its result Intent is passed back as
 * this activity's result and the activity finishes. The party and the authorization way travel as
 * Gson JSON extras, written in newIntent and parsed in onCreate.
 */
package cz.pelvoro.pillow.activities.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.authorize.AuthorizeActivity;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.models.authorize.GwtXmlParamStringList;
import cz.pelvoro.pillow.models.authorize.GwtXmlPortalAuthorizationWay;
import cz.pelvoro.pillow.utils.UIUtils;

public class ChangePhoneActivity extends LoginBaseActivity {

    private static final String JSON_PARTY = "json_party";
    private static final String AUTHORIZATION_WAY = "authorization_way";
    private static final String ACTION_ID = "action_id";
    /**
     * Request code that onActivityResult matches to recognise the AuthorizeActivity result.
     */
    private static final int REQUEST_AUTHORIZE = 100;

    @BindView(R.id.change_phone_prefix)
    Spinner spinnerPhonePrefix;
    @BindView(R.id.change_phone_phone)
    EditText editPhone;
    @BindView(R.id.change_phone_error)
    TextView textPhoneError;
    @BindView(R.id.change_phone_line)
    View linePhone;

    private String actionId = null;
    private GwtXmlPortalAuthorizationWay authorizationWay = null;
    /**
     * Package-private field that is reset from the intent extra after every launch of
     * AuthorizeActivity.
     */
    GwtXmlParParty party = null;
    

    /**
     * Both objects are stored as Gson JSON strings and parsed back into the same classes in
     * onCreate.
     */
    public static Intent newIntent(Context context, String actionId, GwtXmlPortalAuthorizationWay authorizationWay, GwtXmlParParty party) {
        Intent intent = new Intent(context, ChangePhoneActivity.class);
        intent.putExtra(JSON_PARTY, new Gson().toJson(party));
        intent.putExtra(AUTHORIZATION_WAY, new Gson().toJson(authorizationWay));
        intent.putExtra(ACTION_ID, actionId);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        ButterKnife.bind(this);

        ArrayAdapter adapter = ArrayAdapter.createFromResource(this, R.array.country_phone_prefixes, R.layout.spinner_item_right);
        spinnerPhonePrefix.setAdapter(adapter);
        // Sets a default selection first; the loop below replaces it when the stored phone starts
        // with one of the prefixes.
        spinnerPhonePrefix.setSelection(36);
        party = new Gson().fromJson(getIntent().getStringExtra(JSON_PARTY), GwtXmlParParty.class);
        String json = getIntent().getStringExtra(AUTHORIZATION_WAY);
        authorizationWay = new Gson().fromJson(json, GwtXmlPortalAuthorizationWay.class);
        actionId = getIntent().getStringExtra(ACTION_ID);

        // preselect the prefix matching the stored phone number
        String[] prefixes = getResources().getStringArray(R.array.country_phone_prefixes);
        // The first matching prefix in array order wins. A stored number made of prefix P followed
        // by digits D selects P and puts D in the field. A null phone leaves the field empty.
        for(int i = 0; i < prefixes.length; i++) {
            if(party.getPhone() != null && party.getPhone().startsWith(prefixes[i])) {
                spinnerPhonePrefix.setSelection(i);
                editPhone.setText(party.getPhone().substring(prefixes[i].length()));
                // Moves the cursor to the end of the prefilled digits.
                editPhone.setSelection(editPhone.getText().length());
                break;
            }
        }

    }


    @OnFocusChange(R.id.change_phone_phone)
    void phoneFocus(boolean hasFocus) {
        if (!hasFocus) {
            UIUtils.onFocusLost(editPhone, textPhoneError, linePhone, isPhoneOk());
        }
    }
    @OnTextChanged(R.id.change_phone_phone)
    void phoneChanged(CharSequence s, int start, int before, int count) {
        if("E".equals(editPhone.getTag())) phoneFocus(false);
    }


    private boolean isPhoneOk() {
        String phone = editPhone.getText().toString();
        // Only emptiness is checked, with no test of length or characters.
        return phone.length() > 0;
    }

    @OnClick(R.id.change_phone_change)
    void change() {
        String newPhone = editPhone.getText().toString();
        int prefixIndex = spinnerPhonePrefix.getSelectedItemPosition();
        String prefix = getResources().getStringArray(R.array.country_phone_prefixes)[prefixIndex];
        // The prefix is read by spinner position from the same array the adapter was built from,
        // so the index matches the visible item.
        newPhone = prefix +newPhone;

        if(!isPhoneOk()) {
            editPhone.requestFocus();
            phoneFocus(false);
            UIUtils.showError(this, R.string.error, textPhoneError.getText().toString());
        }  else if (newPhone.equals(party.getPhone())) {
            UIUtils.showError(this, R.string.error, R.string.error_same_items);
        } else {
            // The party is changed before the intent is built so AuthorizeActivity receives the
            // new number; the "PHONE" param carries it as well.
            party.setPhone(newPhone);
            GwtXmlParamStringList params = new GwtXmlParamStringList();
            params.addParam("PHONE", newPhone);
            Intent intentAuthorize = AuthorizeActivity.newIntent(this, actionId, authorizationWay, party, params, null);
            startActivityForResult(intentAuthorize, REQUEST_AUTHORIZE);
            // restore the original party until the authorization succeeds
            party = new Gson().fromJson(getIntent().getStringExtra(JSON_PARTY), GwtXmlParParty.class);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancellation or any other result leaves this activity open with the original party.
        if(requestCode == REQUEST_AUTHORIZE && resultCode == RESULT_OK && data != null) {
            String json = data.getStringExtra("party");
            party = new Gson().fromJson(json, GwtXmlParParty.class);
            Intent intent = new Intent();
            intent.putExtra("party", new Gson().toJson(party));
            // The Intent received from AuthorizeActivity is the one returned, so its "party" extra
            // reaches this activity's caller.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}

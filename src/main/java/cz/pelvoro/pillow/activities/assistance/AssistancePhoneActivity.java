/*
 * Lets the user enter a phone number as a country prefix picked from a spinner plus the local
 * digits, checks it with the server and returns it to the caller. An incoming number is split
 * against the prefix array to prefill both controls. The field is validated when it loses focus
 * and, once flagged, on each edit. change() joins prefix and digits, and setPhone finishes with
 * RESULT_OK and a "phone" extra only when the server reports an accepted type.
 */
package cz.pelvoro.pillow.activities.assistance;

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

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.models.assistance.PhoneResponse;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.ApiUtils;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.UIUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AssistancePhoneActivity extends LoginBaseActivity {

    public static final String PHONE = "phone";

    @BindView(R.id.change_phone_phone)
    EditText editPhone;

    @BindView(R.id.change_phone_error)
    TextView textPhoneError;

    @BindView(R.id.change_phone_line)
    View linePhone;

    @BindView(R.id.change_phone_prefix)
    Spinner spinnerPhonePrefix;

    public static Intent newIntent(Context context, String phone) {
        Intent i = new Intent(context, AssistancePhoneActivity.class);
        i.putExtra(PHONE, phone);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        ButterKnife.bind(this);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.country_phone_prefixes, R.layout.spinner_item_right);
        spinnerPhonePrefix.setAdapter(adapter);
        // Index 36 is preselected so the spinner still has a value when no incoming number matches
        // any prefix.
        spinnerPhonePrefix.setSelection(36); //default prefix

        String phone = getIntent().getStringExtra(PHONE);
        String[] phonePrefixes = getResources().getStringArray(R.array.country_phone_prefixes);
        if (phone != null) {
            // The first prefix in array order that the number starts with wins, so entry order
            // decides between prefixes that share a start. For example, an entry "+44" and the
            // number "+447700" select that entry and leave "7700" in the field, with the cursor
            // moved to its end.
            for (int i = 0; i < phonePrefixes.length; i++) {
                String phonePrefix = phonePrefixes[i];
                if (phone.startsWith(phonePrefix)) {
                    spinnerPhonePrefix.setSelection(i);
                    editPhone.setText(phone.substring(phonePrefix.length()));
                    editPhone.setSelection(editPhone.getText().length());
                    break;
                }
            }
        }
    }

    @OnFocusChange(R.id.change_phone_phone)
    void phoneFocus(boolean hasFocus) {
        if (!hasFocus)
            UIUtils.onFocusLost(editPhone, textPhoneError, linePhone, isPhoneOk());
    }

    @OnTextChanged(R.id.change_phone_phone)
    void phoneChanged(CharSequence s, int start, int before, int count) {
        // Typing reruns the focus-lost check only while the field's tag is "E", so the error
        // display updates live once that tag is present and stays quiet otherwise.
        if ("E".equals(editPhone.getTag())) {
            phoneFocus(false);
        }
    }

    /**
     * Only checks that some digits were typed; the prefix is not part of this test, and the only
     * further check is the server call in setPhone.
     */
    private boolean isPhoneOk() {
        return editPhone.getText().toString().length() > 0;
    }

    private void setPhone(final String phone) {
        String uid = Prefs.getRestUid(this);
        Call<PhoneResponse> call = Api.getService(this).getPhoneValid(
                uid, phone);

        call.enqueue(new Callback<PhoneResponse>() {
            @Override
            public void onResponse(Call<PhoneResponse> call, Response<PhoneResponse> response) {
                if (response.isSuccessful()) {
                    PhoneResponse phoneResponse = response.body();

                    //Phone validation successful
                    if (phoneResponse != null && (phoneResponse.getType().equals("M") ||
                            phoneResponse.getType().equals("F"))) {
                        Intent returnIntent = new Intent();
                        // The result key matches PHONE, the same key the caller uses to pass a
                        // number in.
                        returnIntent.putExtra("phone", phone);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else {
                        UIUtils.onFocusLost(editPhone, textPhoneError, linePhone, false);
                    }
                } else {
                    ApiUtils.checkForKnownErrors(AssistancePhoneActivity.this, response);
                }
            }

            // A transport failure leaves the screen as it is, with no message.
            @Override
            public void onFailure(Call<PhoneResponse> call, Throwable t) {

            }
        });
    }

    @OnClick(R.id.change_phone_change)
    void change() {
        String phoneNum = editPhone.getText().toString();
        int phonePrefixIdx = spinnerPhonePrefix.getSelectedItemPosition();
        // The spinner position indexes the same array the adapter was built from, so the prefix
        // string lines up with the entry shown.
        String phonePrefix = getResources().getStringArray(R.array.country_phone_prefixes)[phonePrefixIdx];
        String phone = phonePrefix + phoneNum;

        // An empty field is flagged through phoneFocus(false) and reported in a dialog that reuses
        // the current text of textPhoneError; only a non-empty field reaches the server.
        if (!isPhoneOk()) {
            editPhone.requestFocus();
            phoneFocus(false);
            UIUtils.showError(this, R.string.error, textPhoneError.getText().toString());
        } else {
            setPhone(phone);
        }
    }
}

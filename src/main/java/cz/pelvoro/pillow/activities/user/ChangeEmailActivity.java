package cz.pelvoro.pillow.activities.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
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
import cz.pelvoro.pillow.utils.Utils;

/**
 * Edits the party's e-mail address. The new address must be valid and differ from the current one.
 * AuthorizeActivity first verifies it with a code sent to it, then authorizes and saves the
 * change, and the saved party is returned to the caller under "party".
 */
public class ChangeEmailActivity extends LoginBaseActivity {

    private static final String JSON_PARTY = "json_party";
    private static final String AUTHORIZATION_WAY = "authorization_way";
    private static final String ACTION_ID = "action_id";
    private static final int REQUEST_AUTHORIZE = 100;

    @BindView(R.id.change_email_email)
    EditText editEmail;
    @BindView(R.id.change_email_error)
    TextView textEmailError;
    @BindView(R.id.change_email_line)
    View lineEmail;

    private String actionId = null;
    private GwtXmlPortalAuthorizationWay authorizationWay = null;
    GwtXmlParParty party = null;

    /**
     * The party and authorization way travel as Gson JSON strings. onCreate decodes them back into
     * the same classes.
     */
    public static Intent newIntent(Context context, String actionId, GwtXmlPortalAuthorizationWay authorizationWay, GwtXmlParParty party) {
        Intent intent = new Intent(context, ChangeEmailActivity.class);
        intent.putExtra(JSON_PARTY, new Gson().toJson(party));
        intent.putExtra(AUTHORIZATION_WAY, new Gson().toJson(authorizationWay));
        intent.putExtra(ACTION_ID, actionId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_email);
        ButterKnife.bind(this);

        party = new Gson().fromJson(getIntent().getStringExtra(JSON_PARTY), GwtXmlParParty.class);
        authorizationWay = new Gson().fromJson(getIntent().getStringExtra(AUTHORIZATION_WAY), GwtXmlPortalAuthorizationWay.class);
        actionId = getIntent().getStringExtra(ACTION_ID);

        editEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        if (party.getEmail() != null) {
            editEmail.setText(party.getEmail());
            editEmail.setSelection(editEmail.getText().length());
        }
    }

    @OnFocusChange(R.id.change_email_email)
    void emailFocus(boolean hasFocus) {
        if (!hasFocus) {
            UIUtils.onFocusLost(editEmail, textEmailError, lineEmail, isEmailOk());
        }
    }

    @OnTextChanged(R.id.change_email_email)
    void emailChanged(CharSequence s, int start, int before, int count) {
        if ("E".equals(editEmail.getTag())) emailFocus(false);
    }

    /**
     * Spaces are dropped before the check, as on the registration screen.
     */
    private String getEmail() {
        return editEmail.getText().toString().replace(" ", "");
    }

    private boolean isEmailOk() {
        return Utils.isEmailValid(getEmail());
    }

    @OnClick(R.id.change_email_change)
    void change() {
        String newEmail = getEmail();

        if (!isEmailOk()) {
            editEmail.requestFocus();
            emailFocus(false);
            UIUtils.showError(this, R.string.error, R.string.error_email_not_valid);
        } else if (newEmail.equalsIgnoreCase(party.getEmail())) {
            UIUtils.showError(this, R.string.error, R.string.error_same_items);
        } else {
            // AuthorizeActivity sends its code to the e-mail held by the party, so the party
            // carries the new address, and the address also goes as the "EMAIL" parameter.
            party.setEmail(newEmail);
            GwtXmlParamStringList params = new GwtXmlParamStringList();
            params.addParam("EMAIL", newEmail);
            startActivityForResult(AuthorizeActivity.newIntent(this, actionId, authorizationWay, party, params, null), REQUEST_AUTHORIZE);
            // restore the original party until the authorization succeeds
            party = new Gson().fromJson(getIntent().getStringExtra(JSON_PARTY), GwtXmlParParty.class);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful authorization that returns data closes this screen, handing its
        // "party" extra on. Cancelling leaves the form open for another try.
        if (requestCode == REQUEST_AUTHORIZE && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}

/*
 * Lets the user rename a party's company and submits the new name through the authorization
 * activity. The launch intent carries the party, the authorization way and the action id as
 * extras, which onCreate restores before prefilling the name field. Focus loss reruns the length
 * check and updates the error text and underline through UIUtils. While the field's tag is "E",
 * each text change reruns it too. change() refuses names shorter than two characters or equal to
 * the current one. Otherwise it sends the new name for authorization, and a successful result is
 * returned to the caller before the screen closes.
 */
package cz.pelvoro.pillow.activities.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class ChangeCompanyActivity extends LoginBaseActivity {

    private static final String JSON_PARTY = "json_party";
    private static final String AUTHORIZATION_WAY = "authorization_way";
    private static final String ACTION_ID = "action_id";

    public static Intent newIntent(Context context, String actionId, GwtXmlPortalAuthorizationWay authorizationWay, GwtXmlParParty party) {
        Intent i = new Intent(context, ChangeCompanyActivity.class);
        i.putExtra(JSON_PARTY, new Gson().toJson(party));
        i.putExtra(AUTHORIZATION_WAY, new Gson().toJson(authorizationWay));
        i.putExtra(ACTION_ID, actionId);
        return i;
    }

    /**
     * The decoded party. change() sets the new name on it only long enough to build the
     * authorization intent, then reloads it from the launch intent.
     */
    GwtXmlParParty party;
    private GwtXmlPortalAuthorizationWay authorizationWay = null;
    private String actionId = null;

    private static final int REQUEST_AUTHORIZE = 100;

    @BindView(R.id.change_company_name)
    EditText editCompanyName;
    @BindView(R.id.change_company_name_line)
    View lineCompanyName;
    @BindView(R.id.change_company_name_error)
    TextView textCompanyNameError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_company);
        ButterKnife.bind(this);

        party = new Gson().fromJson(getIntent().getStringExtra(JSON_PARTY), GwtXmlParParty.class);
        String authWay = getIntent().getStringExtra(AUTHORIZATION_WAY);
        authorizationWay = new Gson().fromJson(authWay, GwtXmlPortalAuthorizationWay.class);
        actionId = getIntent().getStringExtra(ACTION_ID);

        editCompanyName.setText(party.getCompanyName());
    }

    @OnFocusChange(R.id.change_company_name)
    void companyNameFocus(boolean hasFocus) {
        if (!hasFocus)
            UIUtils.onFocusLost(editCompanyName, textCompanyNameError, lineCompanyName, isCompanyNameOk());
    }

    @OnTextChanged(R.id.change_company_name)
    void companyNameChanged(CharSequence s, int start, int before, int count) {
        // Typing revalidates only while the field's tag is the string "E". With any other tag,
        // edits wait for the next focus loss.
        if ("E".equals(editCompanyName.getTag())) companyNameFocus(false);
    }

    /**
     * A name passes with at least two characters: "A" fails and "AB" passes. Nothing is trimmed,
     * so two spaces also pass.
     */
    boolean isCompanyNameOk() {
        String companyName = editCompanyName.getText().toString();
        return companyName.length() >= 2;
    }

    @OnClick(R.id.change_company_change)
    void change() {
        String companyName = editCompanyName.getText().toString();

        // For a too-short name the field regains focus and is revalidated first; the dialog then
        // shows whatever textCompanyNameError holds.
        if (!isCompanyNameOk()) {
            editCompanyName.requestFocus();
            companyNameFocus(false);
            UIUtils.showError(this, R.string.error, textCompanyNameError.getText().toString());
        } else if (companyName.equals(party.getCompanyName())) {
            UIUtils.showError(this, R.string.error, R.string.error_same_items);
        } else {
            party.setCompanyName(companyName);

            GwtXmlParamStringList params = new GwtXmlParamStringList();
            params.addParam("COMPANY_NAME", companyName);
            startActivityForResult(AuthorizeActivity.newIntent(this, actionId, authorizationWay, party, params,
                    null), REQUEST_AUTHORIZE);
            // keep the unchanged party until the authorization returns a new one
            party = new Gson().fromJson(getIntent().getStringExtra(JSON_PARTY), GwtXmlParParty.class);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK authorization with a non-null intent ends the screen. That intent, which
        // carries the updated party under "party", is forwarded as the result.
        if (requestCode == REQUEST_AUTHORIZE && resultCode == RESULT_OK && data != null) {
            String partyNew = data.getStringExtra("party");
            party = new Gson().fromJson(partyNew, GwtXmlParParty.class);
            Intent i = new Intent();
            i.putExtra("party", new Gson().toJson(party));
            setResult(RESULT_OK, data);
            finish();
        }
    }
}

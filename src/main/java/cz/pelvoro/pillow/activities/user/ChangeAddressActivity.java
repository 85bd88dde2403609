/*
 * Edits either the mailing or the permanent address of a party, as chosen by a boolean extra, and
 * submits the change through the authorization activity. newIntent packs the party, the
 * authorization way, the action id and that flag. onCreate restores them, titles the screen, shows
 * the old address in three lines and prefills the editor. A switch lets the new address also be
 * written to the other kind of address. On change, the address is validated, checked against the
 * stored values, copied into the party and sent to authorization as per-field parameters. A
 * successful result is returned to the caller before the screen finishes.
 */
package cz.pelvoro.pillow.activities.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.authorize.AuthorizeActivity;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.components.address.AddressView;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.models.authorize.GwtXmlParamStringList;
import cz.pelvoro.pillow.models.authorize.GwtXmlPortalAuthorizationWay;
import cz.pelvoro.pillow.utils.UIUtils;

public class ChangeAddressActivity extends LoginBaseActivity {
    private static final String IS_MAILING_ADDRESS = "is_mailing_address";
    private static final String JSON_PARTY = "json_party";
    private static final String AUTHORIZATION_WAY = "authorization_way";
    private static final String ACTION_ID = "action_id";

    public static Intent newIntent(Context context, String actionId, GwtXmlPortalAuthorizationWay authorizationWay, GwtXmlParParty party, boolean isMailingAddress) {
        Intent i = new Intent(context, ChangeAddressActivity.class);
        i.putExtra(JSON_PARTY, new Gson().toJson(party));
        i.putExtra(AUTHORIZATION_WAY, new Gson().toJson(authorizationWay));
        i.putExtra(ACTION_ID, actionId);
        i.putExtra(IS_MAILING_ADDRESS, isMailingAddress);
        return i;
    }

    /**
     * The decoded party. change() writes the new address into it to build the authorization
     * intent, then reloads it from the launch intent.
     */
    GwtXmlParParty party;
    private GwtXmlPortalAuthorizationWay authorizationWay = null;
    private String actionId = null;

    @BindView(R.id.change_address_new)
    AddressView addressNew;
    @BindView(R.id.change_address_same)
    SwitchCompat checkSame;
    @BindView(R.id.change_address_old)
    TextView textAddressOld;
    @BindView(R.id.change_address_progress)
    RelativeLayout progress;
    @BindView(R.id.change_address_old_title)
    TextView textAddressOldTitle;

    private static final int REQUEST_AUTHORIZE = 100;
    /**
     * True when the mailing address is being edited, false for the permanent one. It selects the
     * title, the old text, the prefilled address and the switch label.
     */
    boolean isMailingAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_address);
        ButterKnife.bind(this);

        // The address view receives the progress overlay; this activity never toggles the overlay
        // itself.
        addressNew.setProgress(progress);

        isMailingAddress = getIntent().getBooleanExtra(IS_MAILING_ADDRESS, false);
        setTitle(isMailingAddress ? R.string.mailing_address : R.string.permanent_address);
        party = new Gson().fromJson(getIntent().getStringExtra(JSON_PARTY), GwtXmlParParty.class);
        String authWay = getIntent().getStringExtra(AUTHORIZATION_WAY);
        authorizationWay = new Gson().fromJson(authWay, GwtXmlPortalAuthorizationWay.class);
        actionId = getIntent().getStringExtra(ACTION_ID);

        // The flag picks mailing or permanent address, and a null address yields an empty string
        // instead of a call to getThreeLines.
        textAddressOld.setText(isMailingAddress ? party.getMailingAddress() != null ?
                party.getMailingAddress().getThreeLines(this) : "" : party.getAddress() != null ?
                party.getAddress().getThreeLines(this) : "");

        // When there is no old address, both the title and the text are hidden. For example, a
        // party without a mailing address that opens the mailing screen sees only the editor.
        textAddressOldTitle.setVisibility(TextUtils.isEmpty(textAddressOld.getText().toString()) ? View.GONE : View.VISIBLE);
        textAddressOld.setVisibility(TextUtils.isEmpty(textAddressOld.getText().toString()) ? View.GONE : View.VISIBLE);

        addressNew.setAddress(isMailingAddress ? party.getMailingAddress() : party.getAddress());
        checkSame.setText(isMailingAddress ? R.string.set_also_permanent_address : R.string.set_also_mailing_address);
    }

    @OnClick(R.id.change_address_change)
    void change() {
        if (addressNew.validateAddress(this)) {
            // Rejects a submission that changes nothing. Re-entering the current mailing address
            // with the switch off is an error. With the switch on it is an error only if the
            // permanent address already matches too. When the stored mailing address is null, this
            // check is skipped.
            if (isMailingAddress && party.getMailingAddress() != null && addressNew.equalsAddress(party.getMailingAddress()) && (!checkSame.isChecked() || addressNew.equalsAddress(party.getAddress()))) {
                UIUtils.showError(this, R.string.error, R.string.error_same_items);
                return;
            }
            // Applies the same rule to the permanent address, with the mailing address as the
            // other side.
            if (!isMailingAddress && party.getAddress() != null && addressNew.equalsAddress(party.getAddress()) && (!checkSame.isChecked() || addressNew.equalsAddress(party.getMailingAddress()))) {
                UIUtils.showError(this, R.string.error, R.string.error_same_items);
                return;
            }

            // The new address goes into the party so the authorization request carries it. With
            // the switch on, it is copied to the other kind of address as well.
            if (isMailingAddress) {
                party.setMailingAddress(addressNew.getAddress());
                if (checkSame.isChecked()) party.setAddress(addressNew.getAddress());
            } else {
                party.setAddress(addressNew.getAddress());
                if (checkSame.isChecked()) party.setMailingAddress(addressNew.getAddress());
            }
            // Each address field is sent as its own named parameter, read again from the editor
            // rather than from the party.
            GwtXmlParamStringList params = new GwtXmlParamStringList();
            params.addParam("STREET", addressNew.getAddress().getStreet());
            params.addParam("LANDREGISTRYNUMBER", addressNew.getAddress().getLandRegistryNumber());
            params.addParam("HOUSENUMBER", addressNew.getAddress().getHouseNumber());
            params.addParam("CITY", addressNew.getAddress().getCity());
            params.addParam("ZIPCODE", addressNew.getAddress().getZipCode());
            params.addParam("COUNTRY", addressNew.getAddress().getCountry());
            startActivityForResult(AuthorizeActivity.newIntent(this, actionId, authorizationWay, party, params,
                    null), REQUEST_AUTHORIZE);
            // keep the unchanged party until the authorization returns a new one
            party = new Gson().fromJson(getIntent().getStringExtra(JSON_PARTY), GwtXmlParParty.class);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed authorization, or a null intent, leaves the screen open. A
        // successful one returns the authorization's intent, with the updated party under "party",
        // to this activity's caller.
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

/*
 * Lets the user replace a party's bank account and submits the change through the authorization
 * activity. A caller builds the launch intent with newIntent, which stores the party and the
 * authorization way as Gson JSON extras. onCreate reads them back, shows the current account and
 * prefills the account editor. Pressing change validates the editor, writes the new account into
 * the party and starts authorization for a result. A successful result is passed back to this
 * activity's caller and the screen closes.
 */
package cz.pelvoro.pillow.activities.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.activities.authorize.AuthorizeActivity;
import cz.pelvoro.pillow.activities.login.LoginBaseActivity;
import cz.pelvoro.pillow.components.bankAccount.BankAccountView;
import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;
import cz.pelvoro.pillow.models.authorize.GwtXmlParamStringList;
import cz.pelvoro.pillow.models.authorize.GwtXmlPortalAuthorizationWay;

public class ChangeAccountActivity extends LoginBaseActivity {
    private static final String PARTY = "party";
    private static final String AUTHORIZATION_WAY = "authorization_way";
    private static final String ACTION_ID = "action_id";

    /**
     * Both model objects are stored as JSON strings under the same keys that onCreate decodes, so
     * a caller has to launch the screen through this factory rather than a bare intent.
     */
    public static Intent newIntent(Context context, String actionId, GwtXmlPortalAuthorizationWay authorizationWay, GwtXmlParParty party) {
        Intent i = new Intent(context, ChangeAccountActivity.class);
        i.putExtra(PARTY, new Gson().toJson(party));
        i.putExtra(AUTHORIZATION_WAY, new Gson().toJson(authorizationWay));
        i.putExtra(ACTION_ID, actionId);
        return i;
    }

    private GwtXmlParParty party;
    private GwtXmlPortalAuthorizationWay authorizationWay;
    private String actionId;

    @BindView(R.id.change_account_current)
    TextView textCurrent;
    @BindView(R.id.change_account_account)
    BankAccountView bankAccountView;
    @BindView(R.id.progress)
    RelativeLayout progress;

    /**
     * onActivityResult matches this request code to tell the authorization result apart from any
     * other result.
     */
    private int REQUEST_AUTHORIZE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_account);
        ButterKnife.bind(this);
        party = new Gson().fromJson(getIntent().getStringExtra(PARTY), GwtXmlParParty.class);
        authorizationWay = new Gson().fromJson(getIntent().getStringExtra(AUTHORIZATION_WAY), GwtXmlPortalAuthorizationWay.class);
        actionId = getIntent().getStringExtra(ACTION_ID);

        // With no bank account the current-account text is empty, and the editor still receives
        // the null account.
        String accountOld = party.getBankAccount() != null ? party.getBankAccount().getAccountWithBank(this) : "";

        textCurrent.setText(accountOld);
        bankAccountView.setBankAccount(party.getBankAccount());
    }

    @OnClick(R.id.change_account_change)
    void change() {
        // Only a valid entry goes on to authorization; an invalid one ends the click here.
        if (bankAccountView.validate()) {
            authorize();
        }

    }

    private void authorize() {
        GwtXmlParamStringList params = new GwtXmlParamStringList();
        // The party sent to authorization already holds the new account. The ACCOUNT parameter
        // carries the same account in its with-bank-and-zeros string form.
        party.setBankAccount(bankAccountView.getBankAccount());
        params.addParam("ACCOUNT", bankAccountView.getBankAccount().getAccountWithBankAndZeros(this));
        startActivityForResult(AuthorizeActivity.newIntent(this, actionId, authorizationWay, party, params,
                null), REQUEST_AUTHORIZE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful authorization for this request closes the screen. The received intent,
        // which carries the updated party under "party", is handed to this activity's caller as
        // its result.
        if (requestCode == REQUEST_AUTHORIZE && resultCode == RESULT_OK) {
            String partyNew = data.getStringExtra("party");
            party = new Gson().fromJson(partyNew, GwtXmlParParty.class);
            Intent i = new Intent();
            i.putExtra("party", new Gson().toJson(party));
            setResult(RESULT_OK, data);
            finish();
        }
    }
}

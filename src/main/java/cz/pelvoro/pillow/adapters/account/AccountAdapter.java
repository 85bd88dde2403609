/*
 * Feeds a RecyclerView in two modes chosen by the page value. Page 0 shows an optional header with
 * the account balance, followed by account changes, which can be interleaved with section titles.
 * Page 1 shows a header row followed by one row per policy prescription. Setters replace the
 * backing data and rebind everything. getItemCount and getItemViewType decide the row layout,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it, shifting
 * positions by one for the header row. Clicks go to an AccountListener. Bank icons for incoming
 * transfers are fetched over the network, cached by bank code, and tracked per ImageView so that
 * late replies for recycled rows are dropped.
 */
package cz.pelvoro.pillow.adapters.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.holders.ChangeHolder;
import cz.pelvoro.pillow.holders.TitleHolder;
import cz.pelvoro.pillow.models.account.ChangeOrTitle;
import cz.pelvoro.pillow.models.account.GwtXmlBankAccount;
import cz.pelvoro.pillow.models.account.GwtXmlParAccountChange;
import cz.pelvoro.pillow.models.account.GwtXmlParMyInsuranceAccount;
import cz.pelvoro.pillow.models.account.GwtXmlParPolicyPrescription;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.SvgSoftwareLayerSetter;
import cz.pelvoro.pillow.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Page-0 change rows. When this list is non-null, binding reads changes from it in preference
     * to changesOrTitles.
     */
    private List<GwtXmlParAccountChange> changes = null;
    /**
     * Page-0 rows that are either a section title or a change; getItemViewType treats an entry
     * with a non-null title as a title row.
     */
    private List<ChangeOrTitle> changesOrTitles = null;
    /**
     * Page-1 rows. They are also the source for getEnforcement, which decides whether the header
     * shows its warning line on either page.
     */
    private List<GwtXmlParPolicyPrescription> policyPrescriptions = null;
    /**
     * Maps a bank code to the codelist entry id from a successful single-match lookup, so later
     * rows for the same bank skip the request for as long as this adapter lives.
     */
    private Map<String, String> bankIcons = new HashMap<>();
    /**
     * The change whose bank icon each ImageView is currently waiting for.
     */
    private Map<ImageView, GwtXmlParAccountChange> bankIconTargets = new HashMap<>();

    /**
     * Header button actions passed to AccountListener.onButtonClick; BUTTON_EMPTY is what a bind
     * reports when no balance is known.
     */
    public final static int BUTTON_EMPTY = 0;
    public final static int BUTTON_PAY_THE_DEBT = 1;
    public final static int BUTTON_SEND_TO_ACCOUNT = 2;
    public final static int BUTTON_RECHARGE_MONEY = 3;

    /**
     * View types returned by getItemViewType; onCreateViewHolder inflates a ChangeHolder for any
     * value other than TYPE_HEAD and TYPE_TITLE.
     */
    private final static int TYPE_HEAD = 0;
    private final static int TYPE_CHANGE = 1;
    private final static int TYPE_TITLE = 2;

    private final AccountListener listener;
    /**
     * When set, position 0 on page 0 is the header and every page-0 list index is the position
     * minus one.
     */
    private final boolean hasHeader;
    private GwtXmlParMyInsuranceAccount account = null;
    private List<GwtXmlBankAccount> ngoAccounts;

    /**
     * 0 selects the change list and 1 selects the prescription list; any other value makes
     * getItemCount return zero rows.
     */
    private int page;

    /**
     * viewPosition becomes the initial page, so the slot that creates the adapter decides which
     * list it shows.
     */
    public AccountAdapter(AccountListener listener, boolean hasHeader, List<GwtXmlBankAccount> ngoAccounts, int viewPosition) {
        this.listener = listener;
        this.hasHeader = hasHeader;
        this.ngoAccounts = ngoAccounts;
        this.page = viewPosition;
    }

    /**
     * Each setter below stores the given reference as is and calls notifyDataSetChanged, so every
     * visible row is rebound with the new data.
     */
    public void setChanges(List<GwtXmlParAccountChange> changes)
    {
        this.changes = changes;
        notifyDataSetChanged();
    }

    public void setChangesOrTitles(List<ChangeOrTitle> changes)
    {
        this.changesOrTitles = changes;
        notifyDataSetChanged();
    }

    public void setAccount(GwtXmlParMyInsuranceAccount account)
    {
        this.account = account;
        notifyDataSetChanged();
    }

    public void setNgoAccounts(List<GwtXmlBankAccount> ngoAccounts)
    {
        this.ngoAccounts = ngoAccounts;
        notifyDataSetChanged();
    }

    public void setPolicies(List<GwtXmlParPolicyPrescription> policies)
    {
        this.policyPrescriptions = policies;
        notifyDataSetChanged();
    }

    /**
     * Unlike the setters, this does not notify the RecyclerView, so the item count and bindings
     * follow the new page only after some later refresh.
     */
    public void setPage(int page)
    {
        this.page = page;
    }

    /**
     * Each holder builds its own view through a static newInstance on the parent.
     */
    @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD)
            return AccountHeaderHolder.newInstance(parent);
        else if (viewType == TYPE_TITLE)
            return TitleHolder.newInstance(parent);
        else
            return ChangeHolder.newInstance(parent);
    }

    /**
     * Returns true as soon as any prescription has its enforcement flag set to true. For example,
     * flags [null, false, true] give true, and [null, false] give false. A null list also gives
     * false.
     */
    public boolean getEnforcement()
    {
        if (policyPrescriptions != null)
            for (GwtXmlParPolicyPrescription ppp : policyPrescriptions)
                if(ppp.getEnforcement() != null ? ppp.getEnforcement() : false)
                    return true;

        return false;
    }
    
    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header row: its content depends on whether the account and its balance are known.
        if (holder instanceof AccountHeaderHolder) {
            AccountHeaderHolder holder1 = (AccountHeaderHolder) holder;
            Context context = holder1.text.getContext();
            // Stays BUTTON_EMPTY unless a balance is known, and that is the value the click
            // listener below reports.
            int type = BUTTON_EMPTY;

            if (account != null) {
                Double stateVal = account.getStateValue();
                // The sign of the balance picks the action. For example, 12.5 offers sending money
                // to an account, -3.0 offers paying the debt, and exactly 0 offers recharging.
                if(stateVal != null)
                {
                    if(stateVal > 0) {
                        holder1.button.setText(R.string.send_to_account);
                        type = BUTTON_SEND_TO_ACCOUNT;
                    }
                    else if(stateVal < 0) {
                        holder1.button.setText(R.string.pay_the_debt);
                        type = BUTTON_PAY_THE_DEBT;
                    }
                    else {
                        holder1.button.setText(R.string.recharge_money);
                        type = BUTTON_RECHARGE_MONEY;
                    }

                    holder1.text.setText(account.getStateText(context));
                    // A zero balance gets the happy image, like any other non-negative balance.
                    holder1.image.setImageResource(stateVal >= 0 ? R.drawable.account_happy : R.drawable.account_devil);
                    holder1.button.setVisibility(View.VISIBLE);
                    holder1.title.setVisibility(View.VISIBLE);
                    // The warning line appears when any prescription is under enforcement; with no
                    // prescriptions loaded, the line stays hidden.
                    if(getEnforcement())
                    {
                        holder1.desc.setVisibility(View.VISIBLE);
                        holder1.desc.setText(R.string.wallet_enforcement);
                    }
                    else
                        holder1.desc.setVisibility(View.GONE);
                }
                else {
                    // With an account but no balance, the button and title are hidden; text and
                    // desc keep whatever the view showed before.
                    holder1.button.setVisibility(View.GONE);
                    holder1.title.setVisibility(View.GONE);
                    holder1.image.setImageResource(R.drawable.account_happy);
                }
            }
            else {
                // The same fallback applies before any account has been set.
                holder1.button.setVisibility(View.GONE);
                holder1.title.setVisibility(View.GONE);
                holder1.image.setImageResource(R.drawable.account_happy);
            }
            // Copied into an effectively final local so the lambda can capture it; each bind
            // installs a listener carrying the action it just decided.
            int finalType = type;
            holder1.button.setOnClickListener(_v -> listener.onButtonClick(finalType));
        }
        else if(holder instanceof TitleHolder)
        {
            TitleHolder holder2 = (TitleHolder) holder;
            // Title rows come only from changesOrTitles, shifted by the header: with a header,
            // position 3 reads index 2.
            String ch = changesOrTitles.get(position - (hasHeader ? 1 : 0)).getTitle();
            holder2.textTitle.setText(ch);
            holder2.lineTop.setVisibility(View.GONE);
            holder2.lineBottom.setVisibility(View.VISIBLE);
        }
        else if(holder instanceof ChangeHolder && page == 0)
        {
            if(changes != null || changesOrTitles != null) {
                ChangeHolder holder1 = (ChangeHolder) holder;
                Context context = holder1.textAmount.getContext();
                GwtXmlParAccountChange ch;

                // changes wins when both lists are set; otherwise the change is unwrapped from the
                // mixed title and change list at the same shifted index.
                if (changes != null)
                    ch = changes.get(position - (hasHeader ? 1 : 0));
                else
                    ch = changesOrTitles.get(position - (hasHeader ? 1 : 0)).getChange();
                // Resolved before the switch because several transaction types show it. It is
                // empty when the change has no context entity, when the policy is not in the
                // cache, or when the cache is not initialised.
                String policyName = getPolicyName(ch);

                holder1.textAmount.setText(ch.getAmountText(context));
                // Positive amounts use the theme's base colour; zero and negative amounts are
                // grey.
                int amountColor = ch.getAmountValue() > 0 ? Utils.getAttrColor(context, R.attr.baseColor) : ContextCompat.getColor(context, R.color.lt_gray);
                holder1.textAmount.setTextColor(amountColor);
                // These visibilities are reset on every bind because the cases below hide some of
                // them, and holders are recycled between rows.
                holder1.textSubtitle1.setVisibility(View.VISIBLE);
                holder1.textSubtitle2.setVisibility(View.VISIBLE);
                holder1.textAmount.setVisibility(View.VISIBLE);
                holder1.textSubAmount.setVisibility(View.GONE);
                holder1.imageOk.setVisibility(View.GONE);
                holder1.textTitle.setText(ch.getTimeText());
                holder1.textTitle.setVisibility(View.VISIBLE);

                // Cancels this view's claim on any pending bank icon reply, so a reply meant for
                // the row this holder showed before is ignored. FROM_ACCOUNT sets a new claim
                // through getBankIcon.
                bankIconTargets.remove(holder1.icon);
                // The listener captures this bind's change, so a click reports the row that is
                // currently shown.
                holder1.layout.setOnClickListener(_v -> listener.onChangeClick(ch));

                switch (ch.getTransactionType()) {
                    case "ONLINE": {
                        holder1.textSubtitle1.setText(R.string.recieved_payment);
                        holder1.textSubtitle2.setText(R.string.online_payment);
                        holder1.icon.setImageResource(R.drawable.ic_plus);
                        break;
                    }
                    case "ONLINE_RETURN": {
                        holder1.icon.setImageResource(R.drawable.ic_minus);
                        holder1.textSubtitle1.setText(R.string.unpaid_payment);
                        holder1.textSubtitle2.setText(R.string.online_payment);
                        break;
                    }
                    // Incoming transfer: the sender account is shown when it is known. The icon
                    // comes from getBankIcon, which may finish its work after this method returns.
                    case "FROM_ACCOUNT": {
                        holder1.textSubtitle1.setText(R.string.recieved_payment);
                        String s = "";
                        // Both a detail account and a non-empty formatted account are needed;
                        // otherwise the second subtitle is hidden.
                        if (ch.getTransactionDetailBankAccount() != null && !TextUtils.isEmpty(ch.getTransactionDetailBankAccount().getAccountWithBank(context)))
                            s = context.getString(R.string.from_account) + " " + ch.getTransactionDetailBankAccount().getAccountWithBank(context);
                        if (TextUtils.isEmpty(s))
                            holder1.textSubtitle2.setVisibility(View.GONE);
                        else holder1.textSubtitle2.setText(s);
                        getBankIcon(ch, holder1.icon);
                        break;
                    }
                    // Outgoing transfer. When the target account text equals that of an entry in
                    // ngoAccounts, the row shows as a gift with that entry's name; otherwise it
                    // shows as a cashout to the account.
                    case "TO_ACCOUNT": {
                        String toAccount = ch.getTransactionDetailBankAccount() != null ? ch.getTransactionDetailBankAccount().getAccountWithBank(context) : null;
                        GwtXmlBankAccount ngoAccount = null;
                        // Matching compares formatted account-with-bank strings from the same
                        // context, so an empty target or no ngoAccounts list skips matching
                        // entirely.
                        if (!TextUtils.isEmpty(toAccount) && ngoAccounts != null){
                            for (GwtXmlBankAccount ngoAccount1 : ngoAccounts) {
                                if (toAccount.equals(ngoAccount1.getAccountWithBank(context))) {
                                    ngoAccount = ngoAccount1;
                                    break;
                                }
                            }
                        }
                        String name = null;
                        if (ngoAccount != null) {
                            holder1.textSubtitle1.setText(R.string.gift);
                            holder1.icon.setImageResource(R.drawable.ic_gift);
                            name = ngoAccount.getName();
                        }
                        // a matched NGO account without a name is shown as a plain cashout
                        if (name == null) {
                            holder1.textSubtitle1.setText(R.string.cashout);
                            holder1.icon.setImageResource(R.drawable.ic_own_payment);
                            // The cashout text needs a detail account with non-empty text;
                            // otherwise name stays null and the check below hides the second
                            // subtitle.
                            if (ch.getTransactionDetailBankAccount() != null && !TextUtils.isEmpty(ch.getTransactionDetailBankAccount().getAccountWithBank(context)))
                                name = context.getString(R.string.to_account) + " " + ch.getTransactionDetailBankAccount().getAccountWithBank(context);
                        }
                        if (TextUtils.isEmpty(name))
                            holder1.textSubtitle2.setVisibility(View.GONE);
                        else holder1.textSubtitle2.setText(name);
                        break;
                    }
                    // EXCESS_PREMIUM and the two later EXCESS_ cases differ only in the first
                    // subtitle and icon; each hides the second subtitle when the policy name is
                    // empty.
                    case "EXCESS_PREMIUM": {
                        holder1.textSubtitle1.setText(R.string.untraveled_km);
                        holder1.icon.setImageResource(R.drawable.ic_plus_plus);
                        if (TextUtils.isEmpty(policyName))
                            holder1.textSubtitle2.setVisibility(View.GONE);
                        else holder1.textSubtitle2.setText(policyName);
                        break;
                    }
                    // The icon comes from getPolicyIcon, which maps the policy's product code. The
                    // sub-amount is shown only when the change supplies a prescription-from amount
                    // text; otherwise the reset above keeps it hidden.
                    case "PREMIUM_KM": {
                        holder1.textSubtitle1.setText(R.string.billing_km);
                        if (TextUtils.isEmpty(policyName))
                            holder1.textSubtitle2.setVisibility(View.GONE);
                        else holder1.textSubtitle2.setText(policyName);
                        holder1.icon.setImageResource(getPolicyIcon(ch));
                        String text = ch.getPrescriptionFromAmountText(context);
                        if (text != null) {
                            holder1.textSubAmount.setText(text);
                            holder1.textSubAmount.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    // Premium charge: the policy name moves to the first subtitle, and the second
                    // subtitle shows the prescription period in lower case after the "for" prefix
                    // string.
                    case "PREMIUM": {
                        if (TextUtils.isEmpty(policyName))
                            holder1.textSubtitle1.setVisibility(View.GONE);
                        else
                            holder1.textSubtitle1.setText(policyName);
                        String s2 = context.getString(R.string.forr) + " " + ch.getPrescriptionFromToText(context).toLowerCase();
                        holder1.textSubtitle2.setText(s2);
                        holder1.icon.setImageResource(getPolicyIcon(ch));
                        // As with PREMIUM_KM, the sub-amount appears only when there is text to
                        // show.
                        String text = ch.getPrescriptionFromAmountText(context);
                        if (text != null) {
                            holder1.textSubAmount.setText(text);
                            holder1.textSubAmount.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    case "EXCESS_PREMIUM_ZM": {
                        holder1.textSubtitle1.setText(R.string.change_overpayment);
                        holder1.icon.setImageResource(R.drawable.ic_plus);
                        if (TextUtils.isEmpty(policyName))
                            holder1.textSubtitle2.setVisibility(View.GONE);
                        else holder1.textSubtitle2.setText(policyName);
                        break;
                    }
                    case "EXCESS_PREMIUM_STR": {
                        holder1.textSubtitle1.setText(R.string.cancel_overpayment);
                        holder1.icon.setImageResource(R.drawable.ic_plus);
                        if (TextUtils.isEmpty(policyName))
                            holder1.textSubtitle2.setVisibility(View.GONE);
                        else holder1.textSubtitle2.setText(policyName);
                        break;
                    }
                    // The sign of the amount picks both the wording and the icon; an amount of
                    // exactly 0 counts as a decrease.
                    case "MONEY_FROM_INSURANCE_COMPANY": {
                        holder1.textSubtitle1.setText(ch.getAmountValue() > 0 ? R.string.bonus : R.string.money_decrease);
                        if (TextUtils.isEmpty(policyName))
                            holder1.textSubtitle2.setVisibility(View.GONE);
                        else holder1.textSubtitle2.setText(policyName);
                        holder1.icon.setImageResource(ch.getAmountValue() > 0 ? R.drawable.ic_plus_plus : R.drawable.ic_minus);
                        break;
                    }
                    case "OTHER": {
                        holder1.textSubtitle1.setText(R.string.other_change);
                        // OTHER blanks the second subtitle rather than hiding it, so the line
                        // keeps its space.
                        holder1.textSubtitle2.setText("");
                        holder1.icon.setImageResource(ch.getAmountValue() > 0 ? R.drawable.ic_plus : R.drawable.ic_minus);
                        break;
                    }
                }
            }
        }
        else if(holder instanceof ChangeHolder && page == 0)
        {
            if(changes != null) {
                ChangeHolder holder1 = (ChangeHolder) holder;
                Context context = holder1.textAmount.getContext();
                GwtXmlParAccountChange ch = changes.get(position - (hasHeader ? 1 : 0));

                holder1.textAmount.setText(ch.getAmountText(context));
                int amountColor = ch.getAmountValue() > 0 ? Utils.getAttrColor(context, R.attr.baseColor) : ContextCompat.getColor(context, R.color.lt_gray);
                holder1.textAmount.setTextColor(amountColor);

                holder1.textAmount.setVisibility(View.VISIBLE);
                holder1.textSubAmount.setVisibility(View.GONE);
                holder1.imageOk.setVisibility(View.GONE);
                holder1.textTitle.setText(ch.getTimeText());
                holder1.textTitle.setVisibility(View.VISIBLE);

                switch (ch.getTransactionType()) {
                    case "ONLINE": {
                        holder1.textSubtitle1.setText(R.string.recieved_payment);
                        holder1.textSubtitle2.setText(R.string.online_payment);
                        holder1.icon.setImageResource(R.drawable.ic_plus);
                        break;
                    }
                    case "ONLINE_RETURN": {
                        holder1.icon.setImageResource(R.drawable.ic_minus);
                        holder1.textSubtitle1.setText(R.string.unpaid_payment);
                        holder1.textSubtitle2.setText(R.string.online_payment);
                        break;
                    }
                    case "FROM_ACCOUNT": {
                        holder1.textSubtitle1.setText(R.string.recieved_payment);
                        String s = "";
                        if (ch.getTransactionDetailBankAccount() != null && ch.getTransactionDetailBankAccount().getAccountWithBank(context) != null)
                            s = context.getString(R.string.from_account) + " " + ch.getTransactionDetailBankAccount().getAccountWithBank(context);
                        holder1.textSubtitle2.setText(s);
                        holder1.icon.setImageResource(R.drawable.ic_plus);
                        break;
                    }
                    case "TO_ACCOUNT": {
                        String toAccount = ch.getTransactionDetailBankAccount().getAccountWithBank(context);
                        GwtXmlBankAccount ngoAccount = null;
                        if (!TextUtils.isEmpty(toAccount) && ngoAccounts != null){
                            for (GwtXmlBankAccount ngoAccount1 : ngoAccounts) {
                                if (toAccount.equals(ngoAccount1.getAccountWithBank(context))) {
                                    ngoAccount = ngoAccount1;
                                    break;
                                }
                            }
                        }
                        String name = null;
                        if (ngoAccount != null) {
                            holder1.textSubtitle1.setText(R.string.gift);
                            holder1.icon.setImageResource(R.drawable.ic_gift);
                            name = ngoAccount.getName();
                        }
                        if (name == null) {
                            holder1.textSubtitle1.setText(R.string.cashout);
                            holder1.icon.setImageResource(R.drawable.ic_ownaccountpayment);
                            name = context.getString(R.string.to_account) + " " + ch.getTransactionDetailBankAccount().getAccountWithBank(context);
                        }
                        holder1.textSubtitle2.setText(name);
                        break;
                    }
                    case "EXCESS_PREMIUM": {
                        holder1.textSubtitle1.setText(R.string.overpayment);
                        holder1.icon.setImageResource(R.drawable.ic_plus);
                        try {
                            PolicyCacheEntry entry = PolicyCacheList.getInstance().get(ch.getContextEntity().getObjId());
                            if(entry != null)
                            {
                                String s2 = entry.getName();
                                holder1.textSubtitle2.setText(s2);
                            }
                            else
                                holder1.textSubtitle2.setText("");
                        } catch (NotInitializedException e) {
                            holder1.textSubtitle2.setText("");
                        }
                        break;
                    }
                    case "PREMIUM": {
                        try {
                            PolicyCacheEntry entry = PolicyCacheList.getInstance().get(ch.getContextEntity().getObjId());
                            if(entry != null)
                            {
                                holder1.textSubtitle1.setText(entry.getName());
                            }
                            else
                                holder1.textSubtitle1.setText("");
                        } catch (NotInitializedException e) {
                            holder1.textSubtitle1.setText("");
                        }
                        holder1.textSubtitle2.setText(ch.getPrescriptionFromToText(context));
                        holder1.icon.setImageResource(R.drawable.ic_minus);
                        String text = ch.getPrescriptionFromAmountText(context);
                        if(text != null) {
                            holder1.textSubAmount.setText(text);
                            holder1.textSubAmount.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    case "MONEY_FROM_INSURANCE_COMPANY": {
                        holder1.textSubtitle1.setText(ch.getAmountValue() > 0 ? R.string.bonus : R.string.money_decrease);
                        holder1.textSubtitle2.setText(ch.getTransactionDetail());
                        holder1.icon.setImageResource(ch.getAmountValue() > 0 ? R.drawable.ic_plus_plus : R.drawable.ic_bonusnegative);
                        break;
                    }
                    case "OTHER": {
                        holder1.textSubtitle1.setText(R.string.other_change);
                        holder1.textSubtitle2.setText("");
                        holder1.icon.setImageResource(R.drawable.ic_other);
                        break;
                    }
                }
            }
        }
        else if(holder instanceof ChangeHolder && page == 1)
        {
            ChangeHolder holder1 = (ChangeHolder) holder;
            Context context = holder1.textAmount.getContext();
            GwtXmlParPolicyPrescription ppp = null;

            if(policyPrescriptions != null)
            {
                ppp = policyPrescriptions.get(position - 1);

                // These views are reset first because the DUE, PAID and fallback branches below
                // each change a different subset of them.
                holder1.textAmount.setVisibility(View.VISIBLE);
                holder1.textAmount.setTextColor(ContextCompat.getColor(context, R.color.lt_gray));
                holder1.textSubAmount.setVisibility(View.GONE);
                holder1.imageOk.setVisibility(View.GONE);
                holder1.textTitle.setVisibility(View.GONE);
                holder1.textSubtitle2.setVisibility(View.VISIBLE);
                // Drops any pending bank icon claim for this view, since page-1 rows never use a
                // bank icon.
                bankIconTargets.remove(holder1.icon);

                // Cleared first so that, if the cache lookup throws, the row does not keep the
                // click listener from its previous bind.
                holder1.view.setOnClickListener(null);

                String polId = ppp.getPolicyId();
                try {
                    PolicyCacheEntry polCache = PolicyCacheList.getInstance().get(polId);
                    // The listener is set whether or not the policy is cached, so onPolicyClick
                    // can receive null.
                    holder1.view.setOnClickListener(_v -> listener.onPolicyClick(polCache));
                    if(polCache != null) {
                        // The product code picks the icon. AP1 and AP2 share one image, and any
                        // other code clears the icon with resource 0.
                        switch (polCache.getProductCode()) {
                            case "AP1": holder1.icon.setImageResource(R.drawable.ic_product_ap1); break;
                            case "AP2": holder1.icon.setImageResource(R.drawable.ic_product_ap1); break;
                            case "RP1": holder1.icon.setImageResource(R.drawable.ic_product_rp1); break;
                            case "PM1": holder1.icon.setImageResource(R.drawable.ic_product_pm1); break;
                            default: holder1.icon.setImageResource(0); break;
                        }
                        holder1.textSubtitle1.setText(polCache.getName());
                    }
                    else
                        holder1.textSubtitle1.setText(polId);

                    // A DUE row needs the account for its currency. Without an account, a DUE row
                    // fails the PAID test below and shows the "--" placeholder.
                    if ("DUE".equals(ppp.getType()) && account != null) {
                        holder1.textSubtitle2.setVisibility(View.GONE);
                        // Boolean.TRUE.equals treats a null flag as false, so only an explicit
                        // true gets the agency-fee label and the hammer icon.
                        if(Boolean.TRUE.equals(ppp.getEnforcement()))
                        {
                            holder1.textAmount.setText(ppp.getAmountText(context, account.getCurrency()));
                            holder1.textAmount.setVisibility(View.VISIBLE);
                            holder1.textSubAmount.setText("(" + context.getString(R.string.agency_fee) + ")");
                            holder1.textSubAmount.setVisibility(View.VISIBLE);
                            holder1.imageOk.setVisibility(View.GONE);
                            holder1.icon.setImageResource(R.drawable.ic_hammer_gray);
                        }
                        else {
                            holder1.textAmount.setText(ppp.getAmountText(context, account.getCurrency()));
                            holder1.textAmount.setVisibility(View.VISIBLE);
                            holder1.textSubAmount.setText("(" + context.getString(R.string.debt) + ")");
                            holder1.textSubAmount.setVisibility(View.VISIBLE);
                            holder1.imageOk.setVisibility(View.GONE);
                        }
                    } else if (ppp.getType().equals("PAID")) {
                        holder1.textAmount.setVisibility(View.GONE);
                        String s = context.getString(R.string.paid_until) + " " + ppp.getPrescriptionToText();
                        holder1.textSubtitle2.setText(s);
                        holder1.imageOk.setVisibility(View.VISIBLE);
                        holder1.imageOk.setImageResource(R.drawable.ic_badge_ok);
                    } else {
                        holder1.textAmount.setText("--");
                        holder1.textAmount.setVisibility(View.VISIBLE);
                        if (polCache != null) {
                            String s = context.getString(R.string.begin) + " " + polCache.getParPolicy().getBeginText();
                            holder1.textSubtitle2.setText(s);
                        } else
                            holder1.textSubtitle2.setText("");
                    }
                } catch (NotInitializedException e) {
                    // When the cache is not initialised, the row falls back to the raw policy id,
                    // with no icon and no amount.
                    holder1.icon.setImageResource(0);
                    holder1.textSubtitle1.setText(polId);
                    holder1.textSubtitle2.setText("");
                    holder1.textAmount.setText("--");
                }
            }
        }
        else if(holder instanceof ChangeHolder && page == 1)
        {
            ChangeHolder holder1 = (ChangeHolder) holder;
            Context context = holder1.textAmount.getContext();
            GwtXmlParPolicyPrescription ppp = null;
            boolean policyActive = true;

            if(policyPrescriptions != null) {
                ppp = policyPrescriptions.get(position - 1);
                context = holder1.textAmount.getContext();

                holder1.textSubAmount.setVisibility(View.GONE);
                holder1.textTitle.setVisibility(View.GONE);

                String polId = ppp.getPolicyId();
                try {
                    PolicyCacheEntry polCache = PolicyCacheList.getInstance().get(polId);
                    if(polCache != null) {
                        switch (polCache.getProductCode()) {
                            case "AP1": holder1.icon.setImageResource(R.drawable.ic_product_ap1); break;
                            case "AP2": holder1.icon.setImageResource(R.drawable.ic_product_ap1); break;
                            case "RP1": holder1.icon.setImageResource(R.drawable.ic_product_rp1); break;
                            case "PM1": holder1.icon.setImageResource(R.drawable.ic_product_pm1); break;
                            default: holder1.icon.setImageResource(0); break;
                        }
                        holder1.textSubtitle1.setText(polCache.getName());

                        if(polCache.isOffer())
                        {
                            if(polCache.isOffer() && polCache.getParPolicy().isBeginBeforeToday())
                                policyActive = true;
                            else
                                policyActive = false;
                        }
                        else
                            policyActive = true;
                    }
                    else {
                        holder1.textSubtitle1.setText(polId);
                        policyActive = true;
                    }

                    if ("DUE".equals(ppp.getType()) && policyActive && account != null) {
                        holder1.textAmount.setText(ppp.getAmountText(context, account.getCurrency()));
                        holder1.textAmount.setVisibility(View.VISIBLE);

                        holder1.textSubtitle2.setText(ppp.getPrescriptionFromToText(context));

                        String s = "";
                        if(page == 1)
                            s = "(" + context.getString(R.string.debt) + ")";
                        else
                            s = ppp.getDueBracketText(context, account.getCurrency());

                        holder1.textSubAmount.setText(s);
                        holder1.textSubAmount.setVisibility(View.VISIBLE);
                    } else if (ppp.getType().equals("PAID")) {
                        holder1.textAmount.setVisibility(View.GONE);
                        String s = context.getString(R.string.paid_until) + " " + ppp.getPrescriptionToText();
                        holder1.textSubtitle2.setText(s);
                        holder1.imageOk.setImageResource(R.drawable.ic_badge_ok);
                        holder1.imageOk.setVisibility(View.VISIBLE);
                    } else {
                        holder1.textAmount.setText("--");
                        holder1.textAmount.setVisibility(View.VISIBLE);
                        if (polCache != null) {
                            String s = context.getString(R.string.begin) + " " + polCache.getParPolicy().getBeginText();
                            holder1.textSubtitle2.setText(s);
                        } else
                            holder1.textSubtitle2.setText("");
                    }
                } catch (NotInitializedException e) {
                }
            }
        }
    }

    /**
     * Finds the change's policy in the shared cache by the context entity's object id and maps its
     * product code to an icon. No context entity, no cache entry, an unknown code or an
     * uninitialised cache all give the minus icon.
     */
    public int getPolicyIcon(GwtXmlParAccountChange ch)
    {
        if(ch.getContextEntity() == null)
            return R.drawable.ic_minus;

        try {
            PolicyCacheEntry parPolicy = PolicyCacheList.getInstance().get(ch.getContextEntity().getObjId());

            if (parPolicy != null) {
                switch (parPolicy.getProductCode())
                {
                    case "AP1": return R.drawable.ic_product_ap1;
                    case "AP2": return R.drawable.ic_product_ap1;
                    case "PM1": return R.drawable.ic_product_pm1;
                    case "RP1": return R.drawable.ic_product_rp1;
                }
            }
        } catch (NotInitializedException e) {
        }

        return R.drawable.ic_minus;
    }

    /**
     * Shows a bank icon for an incoming change in the given view. It records which change the view
     * now belongs to, then either takes the icon id from the bankIcons cache or asks the bank
     * codelist service, filtering by bank code and company country. Both callbacks compare the
     * recorded change by identity, so a reply that arrives after the view was rebound or released
     * changes nothing.
     */
    public void getBankIcon(GwtXmlParAccountChange ch, ImageView icon)
    {
        Context context = icon.getContext();
        // Recorded before the early returns below, so an older request still in flight for this
        // view sees a different change and stays out.
        bankIconTargets.put(icon, ch);
        String cod = ch.getTransactionDetailBankAccount() != null ? ch.getTransactionDetailBankAccount().getBank() : null;
        String country = Prefs.getCompanyCountry(context);

        // With no bank code there is nothing to look up, and the generic plus icon is used.
        if(TextUtils.isEmpty(cod)) {
            icon.setImageResource(R.drawable.ic_plus);
            return;
        }

        // icon ids already resolved for a bank code are reused
        if(bankIcons.containsKey(cod))
        {
            String id = bankIcons.get(cod);
            setBankIcon(id, icon);
            return;
        }

        // The call is asynchronous; its callbacks run later, by which point the holder may show
        // another row.
        Api.getService(context).getBank(
                Prefs.getRestUid(context),
                "KOD,STAT", "E," + cod, "E," + country)
                .enqueue(new Callback<GwtXmlCodelistEntries>() {
                    @Override
                    public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                        // A rebind stores a different change for this view, and a page-0 or page-1
                        // bind without a bank icon removes the entry, which makes get return null.
                        // Either way, a stale reply returns here.
                        if(bankIconTargets.get(icon) != ch)
                            return;
                        if(response.isSuccessful())
                        {
                            GwtXmlCodelistEntries ent = response.body();
                            // Only an unambiguous single match is cached and used. Zero or several
                            // entries, an empty body or an error status all fall through to the
                            // plus icon.
                            if(ent != null && ent.getEntry().size() == 1)
                            {
                                String id = ent.getEntry().get(0).getId();
                                // Cached before loading, so later rows with the same code skip the
                                // lookup.
                                bankIcons.put(cod, id);
                                setBankIcon(id, icon);
                                return;
                            }
                        }
                        icon.setImageResource(R.drawable.ic_plus);
                    }
                    @Override
                    public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
                        if(bankIconTargets.get(icon) != ch)
                            return;
                        // A failed request leaves the cache untouched, so the next bind for this
                        // code tries again.
                        icon.setImageResource(R.drawable.ic_plus);
                    }
                });
    }

    /**
     * Loads the icon of a codelist entry as a PictureDrawable through Glide. The stored RestUid is
     * sent as a request header, the plus icon shows as a placeholder, and an
     * SvgSoftwareLayerSetter is attached as the listener.
     */
    private void setBankIcon(String id, ImageView icon)
    {
        Context context = icon.getContext();
        // The entry id goes into the path just before the icon segment.
        String url = "https://www.insurance-app.example/sirael/u3intf/json/v1/par/codelists/126/entries/" + id + "/icon";
        GlideUrl glu = new GlideUrl(url, new LazyHeaders.Builder().addHeader("RestUid", Prefs.getRestUid(context)).build());
        // The view's context is cast to Activity, so the icon view must be inflated from an
        // Activity context or this cast throws.
        GlideApp.with((Activity)context).as(PictureDrawable.class).placeholder(R.drawable.ic_plus).listener(new SvgSoftwareLayerSetter()).load(glu).into(icon);
    }

    /**
     * Returns the cached policy name for the change's context entity, or an empty string when
     * there is no entity, no cache entry or no initialised cache. Callers test the result with
     * TextUtils.isEmpty.
     */
    public String getPolicyName(GwtXmlParAccountChange ch)
    {
        if(ch.getContextEntity() == null)
            return "";

        try {
            PolicyCacheEntry entry = PolicyCacheList.getInstance().get(ch.getContextEntity().getObjId());
            if(entry != null)
                return entry.getName();
        } catch (NotInitializedException e){ }

        return "";
    }

    /**
     * Page 0 counts both change lists plus the optional header: 5 changes with a header give 6.
     * Page 1 always adds one row to the prescription count: 3 prescriptions give 4, and no list
     * gives 1. Any other page gives 0.
     */
    @Override
    public int getItemCount() {
        int c = 0;

        if(page == 0) {
            c = (changes != null ? changes.size() : 0) + (changesOrTitles != null ? changesOrTitles.size() : 0);
            c += hasHeader ? 1 : 0;
        }
        else if(page == 1)
        {
            c = (policyPrescriptions != null ? policyPrescriptions.size() : 0) + 1;
        }

        return c;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header only when hasHeader is set. On page 0, a changesOrTitles entry
        // with a non-null title becomes a title row. Every other row, including all rows after
        // position 0 on page 1, is a change row.
        if (hasHeader && position == 0)
            return TYPE_HEAD;
        else if (page == 0 && changesOrTitles != null && changesOrTitles.get(position - (hasHeader ? 1 : 0)).getTitle() != null)
            return TYPE_TITLE;
        else
            return TYPE_CHANGE;
    }

    /**
     * Callbacks for the three clickable targets: the header button with its BUTTON_ action, a
     * change row, and a policy row whose cache entry may be null.
     */
    public interface AccountListener {
        void onButtonClick(int type);
        void onChangeClick(GwtXmlParAccountChange change);
        void onPolicyClick(PolicyCacheEntry policy);
    }

    /**
     * Holder for the header row. ButterKnife.bind fills the annotated fields through the generated
     * binding in the constructor, so the header layout must contain every bound id.
     */
    public static class AccountHeaderHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.account_header_button) Button button;
        @BindView(R.id.account_header_text) TextView text;
        @BindView(R.id.account_header_title) TextView title;
        @BindView(R.id.account_header_desc) TextView desc;
        @BindView(R.id.account_header_image) ImageView image;
        @BindView(R.id.account_header_image_layout) RelativeLayout layout;
        View view;

        public AccountHeaderHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            this.view = view;
        }

        public static AccountHeaderHolder newInstance(ViewGroup vg) {
            LayoutInflater inflater = LayoutInflater.from(vg.getContext());
            // attachToRoot is false because RecyclerView attaches the row itself; passing the
            // parent still gives the view the parent's layout params.
            View view = inflater.inflate(R.layout.holder_account_header, vg, false);
            return new AccountHeaderHolder(view);
        }
    }
}

/*
 * Shows a list for picking a bank account: one radio row per account given to setBankAccounts,
 * then one row for entering another account, then a confirm button. The chosen account lives in
 * lastChosenAccount and is matched by name; an empty name means the "other" row is chosen.
 * Checking any radio replaces the selection and rebinds every row, so only the matching radio
 * stays checked. The button passes the selection to the listener, and validates the editor first
 * when the selection is the custom account.
 */
package cz.pelvoro.pillow.adapters.account;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.components.bankAccount.BankAccountView;
import cz.pelvoro.pillow.holders.OrangeButtonHolder;
import cz.pelvoro.pillow.models.account.GwtXmlBankAccount;

import java.util.List;

public class ChooseAccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Receives the account confirmed with the button.
   */
  private ChooseAccountListener listener;
  /**
   * The current selection, compared by name against each listed account. It is never null after
   * construction.
   */
  private GwtXmlBankAccount lastChosenAccount;

  private static final int TYPE_RADIO = 0;
  private static final int TYPE_BUTTON = 1;
  private static final int TYPE_OTHER = 2;

  private List<GwtXmlBankAccount> bankAccounts = null;
  /**
   * Passed in along with the list. When it is above zero, the other-account row shows ngoInfo.
   */
  private int ngoCount = 0;
  /**
   * The editor from the most recently bound other-account row. The button uses it to validate
   * custom input.
   */
  private BankAccountView bankAccountView = null;
  /**
   * The last account typed into or picked in the other-account row. It is put back into the editor
   * whenever that row is rebound.
   */
  private GwtXmlBankAccount customBankAccount = null;

  public ChooseAccountAdapter(ChooseAccountListener listener, GwtXmlBankAccount lastChosenAccount) {
    this.listener = listener;
    // A missing selection becomes an empty account, whose empty name makes the other-account row
    // the checked one.
    if (lastChosenAccount == null) lastChosenAccount = new GwtXmlBankAccount();
    this.lastChosenAccount = lastChosenAccount;
    // A selection with an empty name is treated as custom input, so its details fill the editor on
    // the first bind.
    if (TextUtils.isEmpty(lastChosenAccount.getName())) customBankAccount = lastChosenAccount;
  }

  public void setBankAccounts(List<GwtXmlBankAccount> bankAccounts, int ngoCount) {
    this.bankAccounts = bankAccounts;
    this.ngoCount = ngoCount;
    // Rebinds all rows, because the row count and the positions of the other row and the button
    // change with the list.
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    if (viewType == TYPE_RADIO) {
      View view =
          LayoutInflater.from(viewGroup.getContext())
              .inflate(R.layout.holder_account_radio, viewGroup, false);

      return new AccountRadio(view);
    } else if (viewType == TYPE_BUTTON) {
      return OrangeButtonHolder.newInstance(viewGroup);
    } else if (viewType == TYPE_OTHER) {
      View view =
          LayoutInflater.from(viewGroup.getContext())
              .inflate(R.layout.holder_account_other, viewGroup, false);

      return new BankAccountHolder(view);
    }

    return null;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    if (viewHolder instanceof AccountRadio && bankAccounts != null) {
      AccountRadio radio = (AccountRadio) viewHolder;
      final GwtXmlBankAccount bankAccount = bankAccounts.get(position);
      String accountWithBank = bankAccount.getAccountWithBank(radio.itemView.getContext());

      radio.radio.setText(bankAccount.getName());
      radio.subtitle.setText(accountWithBank);

      // The old listener is removed before setChecked. A recycled holder may still carry a
      // listener for another account, and setChecked would fire it and change the selection.
      radio.radio.setOnCheckedChangeListener(null);
      // Matching uses the name only, not the account number.
      radio.radio.setChecked(bankAccount.getName().equals(lastChosenAccount.getName()));

      radio.radio.setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
              // Only a check event changes the selection. Unchecking the other radios is left to
              // the full rebind that follows.
              if (isChecked) {
                lastChosenAccount = bankAccount;
                notifyDataSetChanged();
              }
            }
          });
    } else if (viewHolder instanceof BankAccountHolder) {
      final BankAccountHolder bankAccountHolder = (BankAccountHolder) viewHolder;
      final Context context = bankAccountHolder.itemView.getContext();
      bankAccountView = bankAccountHolder.bankAccountView;

      // The listener is cleared first and attached again only after the editor and radio are set
      // up, so this set-up never reaches the handlers.
      bankAccountHolder.bankAccountView.setOnChangeListener(null);
      if (customBankAccount != null)
        bankAccountHolder.bankAccountView.setBankAccount(customBankAccount);
      bankAccountHolder.radio.setText(R.string.other_account);

      bankAccountHolder.radio.setOnCheckedChangeListener(null);
      // This row is checked exactly when the selection has an empty name.
      bankAccountHolder.radio.setChecked(TextUtils.isEmpty(lastChosenAccount.getName()));
      bankAccountHolder.radio.setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
              if (isChecked) {
                // Selecting this row makes whatever the editor currently holds both the selection
                // and the custom account.
                lastChosenAccount = bankAccountHolder.bankAccountView.getBankAccount();
                customBankAccount = lastChosenAccount;
                notifyDataSetChanged();
              }
            }
          });

      bankAccountHolder.bankAccountView.setOnChangeListener(
          new BankAccountView.BankAccountListener() {
            public void onChange(GwtXmlBankAccount bankAccount) {
              // Edits always update customBankAccount, but they replace the selection only while
              // this row is checked.
              if (bankAccountHolder.radio.isChecked()) lastChosenAccount = bankAccount;
              customBankAccount = bankAccount;
            }
          });

      bankAccountHolder.ngoInfo.setVisibility(ngoCount > 0 ? View.VISIBLE : View.GONE);
    } else if (viewHolder instanceof OrangeButtonHolder) {
      final OrangeButtonHolder holder = (OrangeButtonHolder) viewHolder;
      final Context context = holder.itemView.getContext();

      holder.button.setText(R.string.use);
      holder.button.setOnClickListener(
          new View.OnClickListener() {
            public void onClick(View v) {
              if (lastChosenAccount != null) {
                // The selection counts as custom when its account-with-bank text equals the custom
                // account's text. Example: the user checks "other" and types a number, so both
                // fields hold the same object, the texts match, and validate must pass before the
                // listener is called. For a listed account the listener is called directly.
                if (customBankAccount != null
                    && lastChosenAccount
                        .getAccountWithBank(context)
                        .equals(customBankAccount.getAccountWithBank(context))) {
                  if (bankAccountView.validate()) {
                    listener.onAccountChosen(lastChosenAccount);
                  }
                } else listener.onAccountChosen(lastChosenAccount);
              }
            }
          });
    }
  }

  @Override
  public int getItemCount() {
    // One row per account, plus the other-account row and the button. Example: 3 accounts give 5
    // rows (0–2 radios, 3 other, 4 button); with no list set, row 0 is other and row 1 is the
    // button.
    return 1 + 1 + (bankAccounts != null ? bankAccounts.size() : 0);
  }

  @Override
  public int getItemViewType(int position) {
    int bankAccountCount = bankAccounts != null ? bankAccounts.size() : 0;

    // Positions are counted from the end of the account list, so the last two rows are always the
    // other row and then the button.
    if (position == bankAccountCount + 1) return TYPE_BUTTON;
    else if (position == bankAccountCount) return TYPE_OTHER;

    return TYPE_RADIO;
  }

  /**
   * Holder for one listed account; ButterKnife fills its views from the row layout.
   */
  public class AccountRadio extends RecyclerView.ViewHolder {

    @BindView(R.id.choose_account_radio)
    RadioButton radio;

    @BindView(R.id.choose_account_subtitle)
    TextView subtitle;

    public AccountRadio(View view) {
      super(view);
      ButterKnife.bind(this, view);
    }
  }

  /**
   * Holder for the other-account row: a radio, an editor for the account details, and the ngoInfo
   * panel.
   */
  public class BankAccountHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.bank_account_radio)
    RadioButton radio;

    @BindView(R.id.bank_account_bank_view)
    BankAccountView bankAccountView;

    @BindView(R.id.bank_account_ngo_info)
    LinearLayout ngoInfo;

    public BankAccountHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }

  /**
   * Called from the button with the selected account.
   */
  public interface ChooseAccountListener {
    void onAccountChosen(GwtXmlBankAccount bankAccount);
  }
}

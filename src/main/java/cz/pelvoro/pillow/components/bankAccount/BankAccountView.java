/*
 * Shows and edits one bank account in one of two layouts, chosen at inflation by
 * Prefs.isCompanyPillowSk: a single IBAN field after a prefix label, or a prefix field, a number
 * field and a bank spinner. Only the views of the chosen layout are looked up; those of the other
 * stay null, and every method branches on the same flag to reach the right ones. The bank list
 * arrives asynchronously from getBanks and is kept in bankCodes, index-aligned with the spinner
 * items. Every edit or bank selection builds a new account through getBankAccount and hands it to
 * the listener. validate checks the IBAN with mod 97, or prefix and number with a weighted mod 11
 * sum, and reports failures both inline and in a dialog.
 */
package cz.pelvoro.pillow.components.bankAccount;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import cz.pelvoro.pillow.R;
import cz.pelvoro.pillow.models.account.GwtXmlBankAccount;
import cz.pelvoro.pillow.models.login.GwtXmlCodelistEntry;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;
import cz.pelvoro.pillow.utils.Api;
import cz.pelvoro.pillow.utils.Prefs;
import cz.pelvoro.pillow.utils.Utils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BankAccountView extends FrameLayout {

    private EditText editPrefix;
    private EditText editNumber;
    private Spinner spinnerBank;
    private EditText editIban;
    private TextView textError;
    private View lineError;
    private BankAccountListener listener;
    /**
     * Hands the listener the whole rebuilt account whenever a bank is picked; clearing the
     * selection reports nothing.
     */
    AdapterView.OnItemSelectedListener bankListenr = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
            if (listener != null)
                listener.onChange(getBankAccount());
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    /**
     * Bank codes in spinner order, so index i here is item i of the adapter. Null until getBanks
     * answers or setBankAccount seeds a single entry.
     */
    private List<String> bankCodes;
    private TextView textIbanPrefix;
    /**
     * Only stored by setReadOnly; nothing else here reads it.
     */
    private boolean readOnly = false;

    /**
     * Enables or disables only the views of the layout in use, since the other layout's views are
     * null.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        if (Prefs.isCompanyPillowSk(getContext())) {
            editIban.setEnabled(!readOnly);
        } else {
            editPrefix.setEnabled(!readOnly);
            editNumber.setEnabled(!readOnly);
            spinnerBank.setEnabled(!readOnly);
        }
    }

    public BankAccountView(Context context) {
        super(context);
        init();
    }

    public BankAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BankAccountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Both branches start the bank download. In the IBAN layout spinnerBank stays null, so the
     * response only fills bankCodes, which validate then uses to check the bank part of the IBAN.
     */
    private void init() {
        if (Prefs.isCompanyPillowSk(getContext())) {
            inflate(getContext(), R.layout.view_bank_account_sk, this);
            editIban = findViewById(R.id.bank_account_iban);
            editIban.addTextChangedListener(watcher);

            textError = findViewById(R.id.bank_account_error);
            textIbanPrefix = findViewById(R.id.bank_account_iban_prefix);
            lineError = findViewById(R.id.bank_account_line);
            getBanks();

            // The prefix label starts at the company prefix; setBankAccount later overwrites it
            // with the first two characters of a loaded IBAN.
            textIbanPrefix.setText(Prefs.getCompanyIbanPrefix(getContext()));
        } else {
            inflate(getContext(), R.layout.view_bank_account, this);
            editPrefix = findViewById(R.id.bank_account_prefix);
            editNumber = findViewById(R.id.bank_account_number);
            spinnerBank = findViewById(R.id.bank_account_bank);
            textError = findViewById(R.id.bank_account_error);
            lineError = findViewById(R.id.bank_account_line);
            getBanks();

            editPrefix.addTextChangedListener(watcher);
            editNumber.addTextChangedListener(watcher);
            // The selection listener is attached after getBanks is started, but the response
            // arrives later on the main thread, so it still finds the listener in place to detach
            // and restore.
            spinnerBank.setOnItemSelectedListener(bankListenr);
        }
    }

    public void setBankAccount(GwtXmlBankAccount account) {
        String bank;
        // Spaces are stripped before splitting, so "SK31 1200 ..." puts "SK" in the label and
        // "311200..." in the field.
        if (account != null && account.getIban() != null && Prefs.isCompanyPillowSk(getContext())) {
            editIban.setText(account.getIban().replace(" ", "").substring(2));
            textIbanPrefix.setText(account.getIban().replace(" ", "").substring(0, 2));
        } else if (account != null && account.getAccountNumber() != null && !Prefs.isCompanyPillowSk(getContext())) {
            editPrefix.setText(account.getPrefixNumber());
            editNumber.setText(account.getMainNumber());
            bank = account.getBank();
            // An account without a bank (the other-account form ticked while still empty) leaves
            // the spinner as it is.
            if (bank == null) {
                return;
            }
            // If the codes are not loaded yet, the spinner gets a one-item adapter holding just
            // the bare code. A later getBanks response can find that text in its new code list and
            // keep the selection.
            if (bankCodes == null) {
                bankCodes = new ArrayList<>();
                bankCodes.add(bank);
                List<String> banks = new ArrayList<>();
                banks.add(bank);

                String[] items = banks.toArray(new String[0]);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item_left, items);
                // The listener is detached around the adapter swap so loading an account does not
                // fire onChange.
                spinnerBank.setOnItemSelectedListener(null);
                spinnerBank.setAdapter(adapter);
                spinnerBank.setSelected(false);
                spinnerBank.setSelection(0, true);
                spinnerBank.setOnItemSelectedListener(bankListenr);
            } else {
                // A bank not in the loaded list leaves the current selection unchanged.
                for (int i = 0; i < bankCodes.size(); i++) {
                    if (bank.equals(bankCodes.get(i))) {
                        spinnerBank.setOnItemSelectedListener(null);
                        spinnerBank.setSelection(i);
                        spinnerBank.setOnItemSelectedListener(bankListenr);
                        return;
                    }
                }
            }
        }
    }

    /**
     * One watcher is shared by every text field; any keystroke reports a freshly built account,
     * not just the edited part.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (listener != null)
                listener.onChange(getBankAccount());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void getBanks() {
        // Runs asynchronously; on failure nothing changes, so bankCodes keeps whatever it held and
        // the spinner keeps its items.
        Api.getService(getContext()).getBanks(Prefs.getRestUid(getContext())).enqueue(new Callback<GwtXmlCodelistEntries>() {
            @Override
            public void onResponse(Call<GwtXmlCodelistEntries> call, Response<GwtXmlCodelistEntries> response) {
                if (response.isSuccessful()) {
                    // The visible item text is read before the adapter is replaced, so the choice
                    // can be restored afterwards.
                    String selectedItem = null;
                    if ((spinnerBank != null) && (spinnerBank.getAdapter() != null)) {
                        selectedItem = (String) spinnerBank.getSelectedItem();
                    }

                    GwtXmlCodelistEntries entries = response.body();
                    List<String> banks = new ArrayList<>();
                    // The code list is rebuilt from scratch, replacing any single entry seeded by
                    // setBankAccount.
                    bankCodes = new ArrayList<>();
                    for (GwtXmlCodelistEntry e : entries.getEntry()) {
                        String kod = e.getStringValue("KOD");
                        String nazev = e.getStringValue("NAZEV");
                        Boolean valid = e.getBooleanValue("VALID");
                        String stat = e.getStringValue("STAT");
                        // Only entries marked valid and belonging to the company's country are
                        // kept.
                        if (valid && stat.equals(Prefs.getCompanyCountry(getContext()))) {
                            // keep the bank codes sorted
                            int i = 0;
                            // i counts the codes that are less than or equal to kod, so equal
                            // codes keep their arrival order. With [0100, 0800] and kod 0300, i
                            // ends at 1, giving [0100, 0300, 0800]. The label is put in banks at
                            // the same index so both lists stay aligned.
                            for (String code : bankCodes) {
                                if (code.compareTo(kod) <= 0) {
                                    i++;
                                } else {
                                    break;
                                }
                            }
                            bankCodes.add(i, kod);
                            banks.add(i, kod + " - " + nazev);
                        }
                    }

                    // Matches the remembered text against the codes; when nothing matches, the
                    // first entry is selected.
                    Integer selectedIndex = null;
                    if (selectedItem != null) {
                        int i = 0;
                        for (String s : bankCodes) {
                            if (s.equals(selectedItem)) {
                                selectedIndex = i;
                                break;
                            }
                            i++;
                        }
                    }

                    // Null in the IBAN layout, where only bankCodes is needed.
                    if (spinnerBank != null) {
                        String[] items = banks.toArray(new String[0]);
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item_left, items);
                        // The listener is detached during the swap so filling the list does not
                        // report a change.
                        spinnerBank.setOnItemSelectedListener(null);
                        spinnerBank.setAdapter(adapter);
                        spinnerBank.setSelected(false);
                        spinnerBank.setSelection(selectedIndex != null ? selectedIndex : 0, true);
                        spinnerBank.setOnItemSelectedListener(bankListenr);
                    }
                }
            }

            @Override
            public void onFailure(Call<GwtXmlCodelistEntries> call, Throwable t) {
            }
        });
    }

    /**
     * Returns a new object on each call, built from the current field contents, never a stored
     * one.
     */
    public GwtXmlBankAccount getBankAccount() {
        GwtXmlBankAccount account = new GwtXmlBankAccount();
        if (Prefs.isCompanyPillowSk(getContext())) {
            // The company prefix plus the typed rest must be 24 characters before bank and account
            // are derived: "SK3112000000198742637541" gives bank "1200" and account
            // "000019-8742637541". Other lengths set only IBAN and currency.
            String iban = Prefs.getCompanyIbanPrefix(getContext()) + editIban.getText().toString();
            account.setIban(iban);
            if (iban.length() == 24) {
                account.setBank(iban.substring(4, 8));
                account.setAccountNumber(iban.substring(8, 14) + "-" + iban.substring(14, 24));
            }
            account.setCurrency(Prefs.getCompanyCurrency(getContext()));
        } else {
            // The dash is added only for a non-empty prefix, so "19" and "2000145399" give
            // "19-2000145399", and an empty prefix gives the number alone.
            account.setAccountNumber((editPrefix.getText().toString().length() > 0 ? editPrefix.getText().toString() + "-" : "") + editNumber.getText().toString());
            // The bank is left unset until codes are loaded and an item is selected.
            if (bankCodes != null && spinnerBank.getSelectedItemPosition() >= 0)
                account.setBank(bankCodes.get(spinnerBank.getSelectedItemPosition()));
            account.setCurrency(Prefs.getCompanyCurrency(getContext()));
        }
        return account;
    }

    public void setOnChangeListener(BankAccountListener listener) {
        this.listener = listener;
    }

    /**
     * Reports in three ways at once: the inline text, the error line recoloured with the theme's
     * base colour, and a modal dialog.
     */
    private void showError(int id) {
        textError.setText(id);
        textError.setVisibility(VISIBLE);
        lineError.setBackgroundColor(Utils.getAttrColor(getContext(), R.attr.baseColor));
        new AlertDialog.Builder(getContext()).setTitle(R.string.error).setMessage(id).setPositiveButton(R.string.ok, null).show();
    }

    public boolean validate() {
        if (Prefs.isCompanyPillowSk(getContext())) {
            String iban = Prefs.getCompanyIbanPrefix(getContext()) + editIban.getText().toString();
            // The whole IBAN, prefix included, must be exactly 24 characters.
            if (iban.length() != 24) {
                showError(R.string.error_iban);
                return false;
            }
            // The bank check is skipped while the list is not loaded, so an unknown bank can pass
            // then.
            if ((bankCodes != null) && (!bankCodes.contains(iban.substring(4, 8)))) {
                showError(R.string.error_iban_bank);
                return false;
            }
            // IBAN mod 97 check
            String rearranged = iban.substring(4) + iban.substring(0, 4);
            StringBuilder digits = new StringBuilder();
            for (char c : rearranged.toCharArray()) {
                if (Character.isLetter(c) && Character.getNumericValue(c) >= 10) {
                    digits.append(Character.getNumericValue(c));
                } else if (Character.isDigit(c)) {
                    digits.append(c);
                } else {
                    showError(R.string.error_iban);
                    return false;
                }
            }
            // The digit string is about 30 digits, too long for a long, hence BigInteger; a valid
            // IBAN leaves remainder 1.
            BigInteger result = (new BigInteger(digits.toString())).mod(new BigInteger("97"));
            if (result.equals(BigInteger.ONE)) {
                textError.setVisibility(GONE);
                lineError.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.line));
                return true;
            } else {
                showError(R.string.error_iban);
                // On this failure the inline text is hidden again right after showError, leaving
                // the recoloured line and the dialog.
                textError.setVisibility(GONE);
                return false;
            }
        } else {
            // weights of the mod 11 checksum of prefix and number
            int[] controlArray = {6, 3, 7, 9, 10, 5, 8, 4, 2, 1};
            // Weights apply from the left after padding: the 6-digit prefix uses the first six and
            // the 10-digit number uses all ten.
            String prefix = editPrefix.getText().toString();
            String number = editNumber.getText().toString();
            // The number must have 2 to 10 characters; the prefix may be empty, in which case it
            // pads to zeros and sums to 0, which passes.
            if (number.length() < 2 || number.length() > 10) {
                showError(R.string.error_account_length);
                return false;
            }
            // Example: prefix "19" pads to "000019", giving 1*5 + 9*8 = 77 = 7*11, which passes.
            while (prefix.length() < 6) {
                prefix = '0' + prefix;
            }
            while (number.length() < 10) {
                number = '0' + number;
            }
            int sum = 0;
            try {
                // A non-digit character makes parseInt throw, and that is reported as a prefix
                // error.
                for (int i = 0; i < prefix.length(); i++) {
                    sum += controlArray[i] * Integer.parseInt(prefix.substring(i, i + 1));
                }
            } catch (NumberFormatException e) {
                showError(R.string.error_account_prefix);
                return false;
            }
            if (sum % 11 != 0) {
                showError(R.string.error_account_prefix);
                return false;
            }
            sum = 0;
            try {
                for (int i = 0; i < number.length(); i++) {
                    // Example: "2000145399" gives 12+10+20+40+12+18+9 = 121 = 11*11, which passes.
                    sum += controlArray[i] * Integer.parseInt(number.substring(i, i + 1));
                }
            } catch (NumberFormatException e) {
                showError(R.string.error_account_number);
                return false;
            }
            if (sum % 11 != 0) {
                showError(R.string.error_account_number);
                return false;
            }
            // Passing both sums clears the inline error and restores the normal line colour.
            textError.setVisibility(GONE);
            lineError.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.line));
        }
        return true;
    }

    /**
     * Receives a newly built account on every edit or bank selection.
     */
    public interface BankAccountListener {
        void onChange(GwtXmlBankAccount bankAccount);
    }
}

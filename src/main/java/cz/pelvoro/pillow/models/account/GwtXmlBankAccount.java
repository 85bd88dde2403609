/*
 * Holds one bank account as a name, account number, bank code, currency, BIC and IBAN. It builds
 * display strings from these fields: the setter stores the account number in a zero-padded
 * "prefix-number" form, and the getters strip that padding again. The company country or company
 * flag in Prefs decides whether the domestic number with its bank code or the IBAN is shown.
 */
package cz.pelvoro.pillow.models.account;

import android.content.Context;

import cz.pelvoro.pillow.utils.Prefs;

public class GwtXmlBankAccount {
    String name;
    String accountNumber;
    String bank;
    String currency;
    String bic;
    String iban;

    public GwtXmlBankAccount() {
    }

    /**
     * Copies name, account number, bank, currency and BIC from the given account.
     */
    public GwtXmlBankAccount(GwtXmlBankAccount bankAccount) {
        this.name = bankAccount.name;
        this.accountNumber = bankAccount.accountNumber;
        this.bank = bankAccount.bank;
        this.currency = bankAccount.currency;
        this.bic = bankAccount.bic;
    }

    public GwtXmlBankAccount(String accountNumber, String bank, String iban) {
        this.accountNumber = accountNumber;
        this.bank = bank;
        this.iban = iban;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getBank() {
        return bank;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Pads the part before the first dash to 6 digits and the part after it to 10 digits. Longer
     * parts are kept as they are. For example, "19-2000145399" becomes "000019-2000145399", and
     * "123" with no dash becomes "000000-0000000123".
     */
    public void setAccountNumber(String number) {
        if (number != null) {
            String prefix = number.contains("-") ? number.substring(0, number.indexOf("-")) : "";
            while (prefix.length() < 6) {
                prefix = "0" + prefix;
            }
            String justNumber = number.contains("-") ? number.substring(number.indexOf("-") + 1) : number;
            while (justNumber.length() < 10) {
                justNumber = "0" + justNumber;
            }
            accountNumber = prefix + "-" + justNumber;
        } else {
            this.accountNumber = null;
        }
    }

    /**
     * Takes the text after the first dash, or the whole value if there is no dash, and drops its
     * leading zeros. For example, "000019-0000000123" gives "123"; an all-zero part gives "".
     */
    public String getMainNumber() {
        if (accountNumber != null) {
            String mainNumber = accountNumber.contains("-") ? accountNumber.substring(accountNumber.indexOf("-") + 1) : accountNumber;
            while (mainNumber.startsWith("0")) {
                mainNumber = mainNumber.substring(1);
            }
            return mainNumber;
        }
        return "";
    }

    /**
     * Takes the text before the first dash and drops its leading zeros. Returns "" when there is
     * no dash, no number, or only zeros.
     */
    public String getPrefixNumber() {
        String prefixNumber = "";
        if (accountNumber != null) {
            prefixNumber = accountNumber.contains("-") ? accountNumber.substring(0, accountNumber.indexOf("-")) : "";
            while (prefixNumber.startsWith("0")) {
                prefixNumber = prefixNumber.substring(1);
            }
        }
        return prefixNumber;
    }

    /**
     * Only for a "CZE" company country with both number and bank set, this returns the short
     * domestic form, e.g. "19-123/0800", or "123/0800" when the prefix is empty. Otherwise it
     * falls back to the IBAN, and to "" when there is no IBAN.
     */
    public String getAccountWithBank(Context context) {
        if ("CZE".equals(Prefs.getCompanyCountry(context)) && accountNumber != null && bank != null) {
            String prefixNumber = getPrefixNumber();
            String mainNumber = getMainNumber();
            if (prefixNumber.length() > 0) {
                return prefixNumber + "-" + mainNumber + "/" + bank;
            } else {
                return mainNumber + "/" + bank;
            }
        } else if (iban != null) {
            return iban;
        }
        return "";
    }

    /**
     * Unlike getAccountWithBank, this keeps the stored zero padding, e.g.
     * "000019-0000000123/0800". The IBAN is used only when Prefs flags the company as the Sk one.
     */
    public String getAccountWithBankAndZeros(Context context) {
        if (Prefs.isCompanyPillowCz(context) && accountNumber != null && bank != null) {
            return accountNumber + "/" + bank;
        } else if (Prefs.isCompanyPillowSk(context) && iban != null) {
            return iban;
        }
        return "";
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }

    public String getIban() {
        return iban;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }
}

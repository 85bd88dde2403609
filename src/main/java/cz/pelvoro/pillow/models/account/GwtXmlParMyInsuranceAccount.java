/*
 * Holds an insurance account's balance (state), the company bank account, the currency and the
 * payment symbols. It turns the balance into a number or a currency text and reports whether a
 * payment is pending.
 */
package cz.pelvoro.pillow.models.account;

import android.content.Context;
import android.text.TextUtils;

import cz.pelvoro.pillow.utils.Utils;

public class GwtXmlParMyInsuranceAccount {
    String state;
    GwtXmlBankAccount insuranceCompanyBankAccount;
    String currency;
    String variableSymbol;
    String constantSymbol;
    String specificSymbol;
    String waitingForPayment;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Returns null when state is null or is not a number, because both exceptions are caught.
     */
    public Double getStateValue() {
        try {
            return Double.parseDouble(state);
        } catch (NumberFormatException | NullPointerException ignored) {
        }
        return null;
    }

    public String getStateText(Context context) {
        return Utils.strToCurrency(context, state, currency);
    }

    public GwtXmlBankAccount getInsuranceCompanyBankAccount() {
        return insuranceCompanyBankAccount;
    }

    public String getVariableSymbol() {
        return variableSymbol;
    }

    /**
     * Any non-empty waitingForPayment text counts as waiting, whatever its content.
     */
    public boolean isWaitingForPayment() {
        return !TextUtils.isEmpty(waitingForPayment);
    }

    public String getCurrency() {
        return currency;
    }
}

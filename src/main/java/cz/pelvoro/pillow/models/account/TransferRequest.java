/*
 * Carries the data for a bank transfer: the amount, target bank account, variable symbol, message
 * and authorization token. The constructor sets all five fields, and the class exposes no
 * accessors for reading or changing them afterwards.
 */
package cz.pelvoro.pillow.models.account;

import cz.pelvoro.pillow.models.authorize.GwtXmlPortalAuthorizationToken;

public class TransferRequest {

    String amount;
    GwtXmlBankAccount bankAccount;
    String variableSymbol;
    String message;
    GwtXmlPortalAuthorizationToken authToken;

    public TransferRequest(String amount, GwtXmlBankAccount bankAccount, String variableSymbol, String message, GwtXmlPortalAuthorizationToken authToken) {
        this.amount = amount;
        this.bankAccount = bankAccount;
        this.variableSymbol = variableSymbol;
        this.message = message;
        this.authToken = authToken;
    }
}

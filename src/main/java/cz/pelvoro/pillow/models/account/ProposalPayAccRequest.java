/*
 * Carries an amount, policy id and authorization token for a proposal payment. The constructor
 * sets them once, and the class has no getters or setters.
 */
package cz.pelvoro.pillow.models.account;

import cz.pelvoro.pillow.models.authorize.GwtXmlPortalAuthorizationToken;

public class ProposalPayAccRequest {

    String amount;
    String policyId;
    GwtXmlPortalAuthorizationToken authToken;
    public ProposalPayAccRequest(String amount, String policyId, GwtXmlPortalAuthorizationToken authToken) {
        this.amount = amount;
        this.policyId = policyId;
        this.authToken = authToken;
    }
}

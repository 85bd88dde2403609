/*
 * Pairs a party with a role kind and an optional order. The copy constructor creates a new
 * GwtXmlParParty from the source's party through that class's copy constructor, so the copy does
 * not hold the source's party object.
 */
package cz.pelvoro.pillow.models.policycachelist;

import cz.pelvoro.pillow.models.authorize.GwtXmlParParty;

public class GwtXmlParPartyRole {

    String kind;

    Integer partyRoleOrder;

    GwtXmlParParty party;

    public GwtXmlParPartyRole(String kind, GwtXmlParParty party) {
        this.kind = kind;
        this.party = party;
    }

    // copy constructor
    public GwtXmlParPartyRole(GwtXmlParPartyRole pr){
        this.kind = pr.kind;
        // A missing order in the source becomes 0, so a role built by this constructor always has
        // a non-null order.
        if (pr.partyRoleOrder != null) {
            this.partyRoleOrder = pr.partyRoleOrder;
        }
        else {
            this.partyRoleOrder = 0;
        }
        this.party = new GwtXmlParParty(pr.getParty());
    }

    public GwtXmlParParty getParty() {
        return party;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setParty(GwtXmlParParty party) {
        this.party = party;
    }
}

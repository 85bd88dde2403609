/*
 * Bundles a party with an authorization token and an additional auth key. Only the party can be
 * read back.
 */
package cz.pelvoro.pillow.models.authorize;

public class GwtXmlParPartyAuth
{
	GwtXmlParParty party;
	GwtXmlPortalAuthorizationToken token;
	String additionalAuthKey;
	
	public GwtXmlParPartyAuth(GwtXmlParParty p, GwtXmlPortalAuthorizationToken t, String additionalAuthKey)
	{
		this.party=p;
		this.token=t;		
		this.additionalAuthKey=additionalAuthKey;
	}
	public GwtXmlParParty getParty()
	{
		return party;
	}
}

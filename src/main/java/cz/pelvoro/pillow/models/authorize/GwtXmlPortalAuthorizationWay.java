/*
 * Describes one authorization way with a codelist entry and flags for which checks apply: email,
 * phone or password. It also holds the email and phone contact points and a list of keys.
 */
package cz.pelvoro.pillow.models.authorize;

import cz.pelvoro.pillow.models.login.GwtXmlCodelistEntry;
import cz.pelvoro.pillow.models.login.GwtXmlContactPointEmail;
import cz.pelvoro.pillow.models.login.GwtXmlContactPointPhone;
import cz.pelvoro.pillow.models.workflow.GwtXmlCodelistEntries;

public class GwtXmlPortalAuthorizationWay {	
	    GwtXmlCodelistEntry way;
	    Boolean authEmail;
	    Boolean authPhone;
	    Boolean authPassword;
	    GwtXmlContactPointEmail cpEmail;
	    GwtXmlContactPointPhone cpPhone;
	    GwtXmlCodelistEntries keys;
	    
	    /**
	     * The flags are nullable Booleans, and each is-getter treats null as false.
	     */
	    public boolean isAuthPassword()      {return authPassword!=null && authPassword.booleanValue();}
	    public boolean isAuthPhone() {return authPhone!=null && authPhone.booleanValue();}
	    public boolean isAuthEmail() {return authEmail!=null && authEmail.booleanValue();}
	    public GwtXmlContactPointEmail getCpEmail(){return cpEmail;}
	    public GwtXmlContactPointPhone getCpPhone(){return cpPhone;}
	    public GwtXmlCodelistEntries getKeys()     {return keys;}
}

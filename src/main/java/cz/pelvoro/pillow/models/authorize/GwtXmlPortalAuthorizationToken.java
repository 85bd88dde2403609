/*
 * An immutable bundle of a phone key, an email key, an operator password and signed values. All
 * are set only through the constructor and have no getters.
 */
package cz.pelvoro.pillow.models.authorize;

public class GwtXmlPortalAuthorizationToken {
	    String phoneKey;
	    String emailKey;
	    String operPassword;
	    GwtXmlParamStringList signedValues;
	    
	    public GwtXmlPortalAuthorizationToken(String phoneKey, String emailKey, String operPassword, GwtXmlParamStringList signedValues) {
	    	this.phoneKey=phoneKey;
	    	this.emailKey=emailKey;
	    	this.operPassword=operPassword;
	    	this.signedValues = signedValues;
	    }
}

/*
 * Groups a login name, a check flag and an authorization token. Only the login can be read back;
 * the flag and token have setters only.
 */
package cz.pelvoro.pillow.models.authorize;

public class GwtXmlParOperatorLoginNameAuth {
	    private String login;
	    /**
	     * Stays false until setCheck is called.
	     */
	    private boolean check=false;
	    private GwtXmlPortalAuthorizationToken token;

	    public void setLogin(String login) {this.login = login;}    
	    public String getLogin() {return login;}
	    
	    public void setCheck(boolean check) {this.check = check;}
	    
	    public void setToken(GwtXmlPortalAuthorizationToken token) { this.token = token;}
}

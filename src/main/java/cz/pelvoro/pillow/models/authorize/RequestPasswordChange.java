/*
 * A request payload holding the authorization token and a list that the constructor fills with
 * exactly one item.
 */
package cz.pelvoro.pillow.models.authorize;

import java.util.ArrayList;
import java.util.List;

public class RequestPasswordChange {
    List<String> items;
    GwtXmlPortalAuthorizationToken authToken;
    
    public RequestPasswordChange(String item, GwtXmlPortalAuthorizationToken authToken) {
    	items = new ArrayList<String>();
    	items.add(item);
    	this.authToken=authToken;
    }
}

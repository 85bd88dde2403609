/*
 * An immutable code/value pair: both fields are set once in the constructor and have only getters.
 */
package cz.pelvoro.pillow.models.authorize;

public class GwtXmlParamString {
	    private String kod;
	    private String value;

	    public GwtXmlParamString(String kod, String value) {
	        this.kod = kod;
	        this.value = value;
	    }
	    
	    public String getKod() { return kod;}
	    
	    public String getValue() { return value;}
}

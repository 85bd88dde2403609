/*
 * An ordered list of code/value pairs that can be looked up by code.
 */
package cz.pelvoro.pillow.models.authorize;

import java.util.ArrayList;
import java.util.List;

public class GwtXmlParamStringList {
	List<GwtXmlParamString> params;
	
	public GwtXmlParamStringList() {
		params = new ArrayList<GwtXmlParamString>();		
	}

	/**
	 * Keeps p itself rather than a copy, so later changes to p show here. A null p makes addParam
	 * and getValue throw.
	 */
	public GwtXmlParamStringList(List<GwtXmlParamString> p) {
		params = p;		
	}

	public void addParam(String kod, String value) {
		GwtXmlParamString p = new GwtXmlParamString(kod, value);
		params.add(p);
	}
	
	/**
	 * A linear search that returns the first match, so with duplicate codes the earliest added
	 * entry wins. Returns null when no code matches; an entry with a null code makes the search
	 * throw.
	 */
	public String getValue(String kod) {
		for (GwtXmlParamString p : params) {
			if (p.getKod().equals(kod)) {
				return p.getValue();
				
			}
		}
		return null;
	}
}

/*
 * Holds one code-list entry: an id, a code, a description and a list of named columns. The getters
 * find the first column whose code matches and return that column's value in the requested type.
 */
package cz.pelvoro.pillow.models.login;

import java.util.List;

public class GwtXmlCodelistEntry {
    String id, sclCode, sclDescription;
    List<GwtXmlCodelistColumn> gclColumn;

    /**
     * Used by the phone contact with a dialling code as the code; the address contact uses the
     * id-only constructor for its country.
     */
    public GwtXmlCodelistEntry(String id, String sclCode) {
        this.id = id;
        this.sclCode = sclCode;
    }

    public GwtXmlCodelistEntry(String id){
        this.id = id;
    }

    public List<GwtXmlCodelistColumn> getGclColumn() {
        return gclColumn;
    }

    public String getId() {
        return id;
    }

    public String getSclDescription() {
        return sclDescription;
    }

    public String getSclCode() {
        return sclCode;
    }

    /**
     * Returns an empty string when there are no columns or no column matches; the typed getters
     * below return null when nothing matches.
     */
    public String getStringValue(String columnCode) {
        if(gclColumn != null) {
            for (GwtXmlCodelistColumn gcl : gclColumn) {
                if (gcl.getColumnCode().equals(columnCode)) {
                    return gcl.getStringValue();
                }
            }
        }
        return "";
    }

    /**
     * These getters walk gclColumn without checking it, so they need the column list to be set.
     */
    public Boolean getBooleanValue(String columnCode) {
        for (GwtXmlCodelistColumn gcl : gclColumn) {
            if (gcl.getColumnCode().equals(columnCode)) {
                return gcl.getBooleanValue();
            }
        }
        return null;
    }

    public Integer getIntValue(String columnCode) {
        for (GwtXmlCodelistColumn gcl : gclColumn) {
            if (gcl.getColumnCode().equals(columnCode)) {
                return gcl.getIntValue();
            }
        }
        return null;
    }

    public Long getBigDecimalValue(String columnCode) {
        for (GwtXmlCodelistColumn gcl : gclColumn) {
            if (gcl.getColumnCode().equals(columnCode)) {
                return gcl.getBigDecimalValue();
            }
        }
        return null;
    }

}

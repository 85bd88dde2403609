package cz.pelvoro.pillow.models.login;

/**
 * One column value of a code list entry; only the field matching the column's type is set.
 */
public class GwtXmlCodelistColumn {
    String columnCode;
    String stringValue;
    Boolean booleanValue;
    Integer intValue;
    Long bigDecimalValue;

    public String getColumnCode() {
        return columnCode;
    }

    public String getStringValue() {
        return stringValue;
    }

    public Boolean getBooleanValue() {
        return booleanValue;
    }

    public Integer getIntValue() {
        return intValue;
    }

    public Long getBigDecimalValue() {
        return bigDecimalValue;
    }
}

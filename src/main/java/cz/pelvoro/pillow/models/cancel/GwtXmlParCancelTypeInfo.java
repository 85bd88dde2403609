/*
 * Carries a single key string, which GwtXmlParCancelType.getInfoContains compares against.
 */
package cz.pelvoro.pillow.models.cancel;

public class GwtXmlParCancelTypeInfo {

    private String key;

    public String getKey() {
        return key;
    }
}

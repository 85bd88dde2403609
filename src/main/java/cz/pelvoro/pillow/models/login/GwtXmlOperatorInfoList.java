/*
 * Wraps a list of short operator records under the items field.
 */
package cz.pelvoro.pillow.models.login;

import java.util.List;

public class GwtXmlOperatorInfoList {
    List<GwtXmlOperatorInfo> items;

    public List<GwtXmlOperatorInfo> getItems() {
        return items;
    }
}

/*
 * Holds a bare list of strings with no accessors.
 */
package cz.pelvoro.pillow.models.docs;

import java.util.List;

public class GwtXmlStringList {

    List<String> items;
}

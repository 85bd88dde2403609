/*
 * Read-only description of one insurance document: a numeric object id, a string id, a name and a
 * type, each exposed only through a getter.
 */
package cz.pelvoro.pillow.models.policy;

public class InsuranceDocument {
    Integer documentObjId;
    String documentId;
    String name;
    String type;

    public String getDocumentId() {
        return documentId;
    }

    public Integer getDocumentObjId() {
        return documentObjId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}

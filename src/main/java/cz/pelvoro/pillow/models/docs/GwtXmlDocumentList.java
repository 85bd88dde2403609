/*
 * Wraps a list of documents. The no-argument constructor starts with an empty list, and the other
 * keeps the list passed in.
 */
package cz.pelvoro.pillow.models.docs;

import java.util.ArrayList;
import java.util.List;

public class GwtXmlDocumentList {

    List<GwtXmlDocument> documents;

    public GwtXmlDocumentList() {
        this.documents = new ArrayList<>();
    }

    public GwtXmlDocumentList(List<GwtXmlDocument> documents) {
        this.documents = documents;
    }

    public List<GwtXmlDocument> getDocuments() {
        return this.documents;
    }

}

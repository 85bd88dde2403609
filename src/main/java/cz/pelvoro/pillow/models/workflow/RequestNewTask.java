/*
 * Holds the data for a new task: the codelist entry of the request definition, a name, a text and
 * documents, all set once in the constructor.
 */
package cz.pelvoro.pillow.models.workflow;

import cz.pelvoro.pillow.models.docs.GwtXmlDocument;
import cz.pelvoro.pillow.models.login.GwtXmlCodelistEntry;

import java.util.List;

public class RequestNewTask {
    GwtXmlCodelistEntry defRequest;
    String name;
    String text;
    List<GwtXmlDocument> documents;

    /**
     * Keeps the documents list by reference, so later edits to that list are seen here.
     */
    public RequestNewTask(GwtXmlCodelistEntry defRequest, String name, String text, List<GwtXmlDocument> documents) {
        this.defRequest = defRequest;
        this.name = name;
        this.text = text;
        this.documents = documents;
    }
}

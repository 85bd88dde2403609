/*
 * Carries only text and documents, both set once in the constructor; the list is kept by reference
 * rather than copied.
 */
package cz.pelvoro.pillow.models.workflow;

import cz.pelvoro.pillow.models.docs.GwtXmlDocument;

import java.util.List;

public class RequestSendToTask {
    String text;
    List<GwtXmlDocument> documents;

    public RequestSendToTask(String text, List<GwtXmlDocument> documents) {
        this.text = text;
        this.documents = documents;
    }
}

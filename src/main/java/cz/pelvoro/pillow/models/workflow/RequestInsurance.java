/*
 * Holds the body of an insurance request: a product code, free text, attached documents, the
 * related business entity and a task definition code, all set once at construction.
 */
package cz.pelvoro.pillow.models.workflow;

import cz.pelvoro.pillow.models.account.GwtXmlBt;
import cz.pelvoro.pillow.models.docs.GwtXmlDocument;

import java.util.List;

public class RequestInsurance {
    Code product;
    String text;
    List<GwtXmlDocument> documents;
    GwtXmlBt entity;
    String codeDefTask;

    /**
     * Stores each argument as given; the documents list is not copied, so later changes to that
     * list show up in this request.
     */
    public RequestInsurance(Code product, String text, List<GwtXmlDocument> documents, GwtXmlBt entity, String codeDefTask) {
        this.product = product;
        this.text = text;
        this.documents = documents;
        this.entity = entity;
        this.codeDefTask = codeDefTask;
    }
}

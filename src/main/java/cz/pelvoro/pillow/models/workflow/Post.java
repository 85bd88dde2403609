/*
 * Models one post in a task thread with its author, content, documents and visibility flags. isMy
 * decides whether the current user wrote the post by comparing the author's objId with the one
 * stored in app preferences, which is why it needs a Context.
 */
package cz.pelvoro.pillow.models.workflow;

import android.content.Context;

import cz.pelvoro.pillow.models.docs.GwtXmlDocument;
import cz.pelvoro.pillow.utils.Prefs;

import java.util.List;

public class Post {
    String content;
    String created;
    CreatedBy createdBy;
    List<GwtXmlDocument> documents;
    boolean internal;
    int objId;
    int objVerze;
    boolean sendByEmail;
    boolean showToInitiator;

    public String getContent() {
        return content;
    }

    public List<GwtXmlDocument> getDocuments() {
        return documents;
    }

    public String getCreated() {
        return created;
    }

    public int getObjId() {
        return objId;
    }

    /**
     * Compares by value; for example, an author objId of 42 and a stored user objId of 42 give
     * true.
     */
    public boolean isMy(Context context) {
        return createdBy.objId == Prefs.getUserObjId(context);
    }
}

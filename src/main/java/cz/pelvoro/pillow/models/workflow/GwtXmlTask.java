/*
 * Models a workflow task with its posts, documents and definition, and resolves the policy the
 * task refers to. getPolicy walks from defTask through its ParamBt to the parameter list. It takes
 * the first POJ_SML parameter and looks up that parameter's entity objId in the PolicyCacheList
 * singleton. Posts and documents start as empty lists, though setPosts can replace the posts list.
 */
package cz.pelvoro.pillow.models.workflow;

import cz.pelvoro.pillow.components.policycachelist.NotInitializedException;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheEntry;
import cz.pelvoro.pillow.components.policycachelist.PolicyCacheList;
import cz.pelvoro.pillow.models.account.GwtXmlBt;
import cz.pelvoro.pillow.models.docs.GwtXmlDocument;

import java.util.ArrayList;
import java.util.List;

public class GwtXmlTask {
    private String created;
    private String defName;
    private int defObjId;
    private String identification;
    private int objVerze;
    private String name;
    private boolean unread;
    private int objId;
    private String state;
    private GwtXmlBt initiator;

    private DefTask defTask;

    /**
     * Starts empty, so iterating the posts of a task that has none gives no elements unless the
     * list is replaced.
     */
    private List<Post> posts = new ArrayList<>();
    private List<GwtXmlDocument> documents = new ArrayList<>();

    public List<Post> getPosts() {
        return posts;
    }

    public List<GwtXmlDocument> getDocuments() {
        return documents;
    }

    public String getCreated() {
        return created;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getObjId() {
        return objId;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isUnread() {
        return unread;
    }

    /**
     * Only the first parameter coded POJ_SML is used, and its entity objId keys the policy cache.
     * Returns null when there is no such parameter, it has no entity, or the cache is not initialized.
     */
    public PolicyCacheEntry getPolicy() {
        // Each link of defTask, ParamBt and params is checked for null, and any missing link falls
        // through to null.
        if (defTask != null && defTask.getParamBt() != null && defTask.getParamBt().getParams() != null) {
            for (ParamTask pt : defTask.getParamBt().getParams()) {
                // Returns on the first POJ_SML parameter, so later ones with the same code are
                // never consulted, even when this one has no entity.
                if ("POJ_SML".equals(pt.getKod())) {
                    if (pt.getEntita() == null) {
                        return null;
                    }
                    int objId = pt.getEntita().getObjId();
                    try {
                        // Callers get null both for a missing policy parameter and for an
                        // uninitialized cache, unlike GwtXmlWofMessage.getPolicy, which lets the
                        // exception through.
                        return PolicyCacheList.getInstance().get(objId);
                    } catch (NotInitializedException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }
}

/*
 * Holds a content string together with an object id.
 */
package cz.pelvoro.pillow.models.login;

public class ResponseAuthInfos {

    String content;
    int objId;

    public String getContent() {
        return content;
    }

    public int getObjId() {
        return objId;
    }
}

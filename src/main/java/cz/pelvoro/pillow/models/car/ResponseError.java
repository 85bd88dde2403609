/*
 * Holds an error status plus a list of runtime messages; the getters that take no index read only
 * the first message.
 */
package cz.pelvoro.pillow.models.car;

import java.util.List;

public class ResponseError {

    String statusCode;
    String statusName;
    List<RuntimeMsgs> runtimeMsgs;

    public String getStatusCode() {
        return statusCode;
    }

    public String getMsgCode() {
        // A null or empty runtimeMsgs gives null instead of an exception, and getMsgText without
        // an index behaves the same way.
        if (runtimeMsgs != null && runtimeMsgs.size() > 0) {
            return runtimeMsgs.get(0).getMsgCode();
        } else {
            return null;
        }
    }

    public String getMsgText() {
        if (runtimeMsgs != null && runtimeMsgs.size() > 0) {
            return runtimeMsgs.get(0).getMsgText();
        } else {
            return null;
        }
    }

    public String getMsgText(int index) {
        // An index at or past the end gives null; for example, with two messages, index 2 returns
        // null.
        if (index < runtimeMsgs.size()) {
            return runtimeMsgs.get(index).getMsgText();
        } else {
            return null;
        }
    }
}

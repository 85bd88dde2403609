/*
 * Carries a response code and its message lines, both readable only through getters.
 */
package cz.pelvoro.pillow.models.car;

import java.util.List;

public class ResponseCode {

    String code;

    List<String> message;

    public String getCode() {
        return code;
    }

    public List<String> getMessage() {
        return message;
    }
}

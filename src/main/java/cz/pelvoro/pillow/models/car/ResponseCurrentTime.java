/*
 * Carries a single code string from a response, read through getCode.
 */
package cz.pelvoro.pillow.models.car;

public class ResponseCurrentTime {

    String code;

    public String getCode() {
        return code;
    }
}

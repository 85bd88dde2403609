/*
 * Wraps a single code string, which RequestInsurance uses as its product value.
 */
package cz.pelvoro.pillow.models.workflow;

public class Code {
    String code;

    public String getCode() {
        return code;
    }

    public Code(String code) {
        this.code = code;
    }
}

/*
 * Bundles a payment value and method number with a nested Source that carries idTridy for a
 * payment request.
 */
package cz.pelvoro.pillow.models.account;

public class PayRequest {

    String value;
    Integer method;
    Source source;

    public PayRequest(String value, int method, int idTridy) {
        this.value = value;
        this.method = method;
        this.source = new Source(idTridy);
    }

    class Source {
        Integer idTridy;

        Source(int idTridy) {
            this.idTridy = idTridy;
        }
    }
}

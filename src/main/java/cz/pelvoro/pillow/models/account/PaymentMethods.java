/*
 * Holds the list of available payment methods; getItems returns that same list as stored.
 */
package cz.pelvoro.pillow.models.account;

import java.util.List;

public class PaymentMethods {
    List<PaymentMethod> items;

    public List<PaymentMethod> getItems() {
        return items;
    }
}

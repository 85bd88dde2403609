/*
 * One selectable payment method, with its display name, image URI and numeric id exposed
 * read-only.
 */
package cz.pelvoro.pillow.models.account;

public class PaymentMethod {
    String name;
    String imageUri;
    Integer id;

    public String getName() {
        return name;
    }

    public String getImageUri() {
        return imageUri;
    }

    public Integer getId() {
        return id;
    }
}

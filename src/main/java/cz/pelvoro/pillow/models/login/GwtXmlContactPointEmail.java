/*
 * Holds an email address as contact data.
 */
package cz.pelvoro.pillow.models.login;

public class GwtXmlContactPointEmail {
    String email;

    public String getEmail() {
        return email;
    }
}

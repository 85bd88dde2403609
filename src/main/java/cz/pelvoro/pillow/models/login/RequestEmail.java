/*
 * Wraps a single email address as a request body.
 */
package cz.pelvoro.pillow.models.login;

public class RequestEmail {
    String email;
    public RequestEmail(String email){
        this.email = email;
    }
}

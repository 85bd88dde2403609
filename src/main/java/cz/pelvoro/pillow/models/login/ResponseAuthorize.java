/*
 * Holds a uid string and a user string read from a response.
 */
package cz.pelvoro.pillow.models.login;

public class ResponseAuthorize {

    private String uid, user;

    public String getUid() {
        return uid;
    }

    public String getUser() {
        return user;
    }
}

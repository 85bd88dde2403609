/*
 * Builds an authorization request from a scheme name and credentials, either Basic from a login
 * and password or Bearer from a token.
 */
package cz.pelvoro.pillow.models.login;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class GwtXmlRestUidRequest {
    String scheme, credentials;

    /**
     * Joins login and password with a colon, encodes the UTF-8 bytes in Base64 with no line
     * breaks, so login "a" and password "b" give "a:b" and then "YTpi".
     */
    public GwtXmlRestUidRequest(String login, String password){
        String cr = login+":"+password;
        byte[] credentialsBytes = cr.getBytes(StandardCharsets.UTF_8);
        String encodedCredentials = Base64.encodeToString(credentialsBytes, Base64.NO_WRAP);
        this.scheme = "Basic";
        this.credentials = encodedCredentials;
    }

    /**
     * The token is stored exactly as given, with no encoding.
     */
    public GwtXmlRestUidRequest(String token){
        this.scheme = "Bearer";
        this.credentials = token;
    }
}

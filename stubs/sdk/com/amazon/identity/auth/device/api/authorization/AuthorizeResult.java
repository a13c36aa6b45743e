package com.amazon.identity.auth.device.api.authorization;

/**
 * Stands in for Login with Amazon's AuthorizeResult, with the getters DrsUtils reads on a
 * successful sign-in. The stand-in never signs in, so it never makes one.
 */
public class AuthorizeResult {

    private String clientId;
    private String authorizationCode;
    private String redirectURI;

    /**
     * These getters always return null; nothing here sets the fields.
     */
    public String getClientId() {
        return clientId;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getRedirectURI() {
        return redirectURI;
    }
}

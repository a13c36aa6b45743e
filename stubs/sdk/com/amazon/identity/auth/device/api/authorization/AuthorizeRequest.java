package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.api.workflow.RequestContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for Login with Amazon's AuthorizeRequest and its Builder: what is asked for (scopes,
 * grant type, proof key) and the RequestContext whose listener hears the outcome.
 */
public class AuthorizeRequest {

    public enum GrantType {
        ACCESS_TOKEN,
        AUTHORIZATION_CODE
    }

    final RequestContext requestContext;
    private final List<Scope> scopes = new ArrayList<Scope>();
    private GrantType grantType = GrantType.ACCESS_TOKEN;
    private String codeChallenge;
    private String codeChallengeMethod;

    private AuthorizeRequest(RequestContext requestContext) {
        this.requestContext = requestContext;
    }

    @Override
    public String toString() {
        return "scopes=" + scopes + " grantType=" + grantType
                + " codeChallenge=" + codeChallenge + " codeChallengeMethod=" + codeChallengeMethod;
    }

    public static final class Builder {

        private final AuthorizeRequest request;

        public Builder(RequestContext requestContext) {
            request = new AuthorizeRequest(requestContext);
        }

        public Builder addScopes(Scope... scopes) {
            request.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public Builder forGrantType(GrantType grantType) {
            request.grantType = grantType;
            return this;
        }

        public Builder withProofKeyParameters(String codeChallenge, String codeChallengeMethod) {
            request.codeChallenge = codeChallenge;
            request.codeChallengeMethod = codeChallengeMethod;
            return this;
        }

        public AuthorizeRequest build() {
            return request;
        }
    }
}

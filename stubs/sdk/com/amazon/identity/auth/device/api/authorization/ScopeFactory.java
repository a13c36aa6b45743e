package com.amazon.identity.auth.device.api.authorization;

import org.json.JSONObject;

/**
 * Stands in for Login with Amazon's ScopeFactory: a named scope with its scope data.
 */
public class ScopeFactory {

    public static Scope scopeNamed(final String name, final JSONObject scopeData) {
        return new Scope() {
            @Override
            public String toString() {
                return name + " " + scopeData;
            }
        };
    }
}

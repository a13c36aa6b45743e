package com.amazon.identity.auth.device.api.authorization;

/**
 * Stands in for Login with Amazon's Scope: a permission asked for in an authorize request, made by
 * ScopeFactory.
 */
public interface Scope {
}

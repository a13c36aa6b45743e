package com.amazon.identity.auth.device.api.authorization;

/**
 * Stands in for Login with Amazon's AuthCancellation: what AuthorizeListener.onCancel receives
 * when a sign-in did not happen.
 */
public class AuthCancellation {
}

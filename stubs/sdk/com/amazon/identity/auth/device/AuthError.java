package com.amazon.identity.auth.device;

/**
 * Stands in for Login with Amazon's AuthError (no registry here serves that SDK). DrsUtils only
 * names it as the type of AuthorizeListener.onError's argument; the stand-in never raises it.
 */
public class AuthError extends Exception {
}

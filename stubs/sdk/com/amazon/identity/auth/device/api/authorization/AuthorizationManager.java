package com.amazon.identity.auth.device.api.authorization;

import android.util.Log;

/**
 * Stands in for Login with Amazon's AuthorizationManager. The real one opens Amazon's sign-in
 * page; no Amazon sign-in can happen here, so the stand-in records the request in the log and
 * tells the request's listener at once that the sign-in was cancelled.
 */
public class AuthorizationManager {

    private static final String TAG = "AuthorizationManager";

    public static void authorize(AuthorizeRequest request) {
        Log.i(TAG, "authorize " + request);
        // The listener fires inside authorize; the real SDK answers after sign-in.
        request.requestContext.onCancel(new AuthCancellation());
    }
}

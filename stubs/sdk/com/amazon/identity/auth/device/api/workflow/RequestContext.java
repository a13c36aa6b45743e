package com.amazon.identity.auth.device.api.workflow;

import android.content.Context;

import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

/**
 * Stands in for Login with Amazon's RequestContext: it holds the listener registered for the
 * screen's authorize requests.
 */
public class RequestContext {

    private AuthorizeListener listener;

    private RequestContext() {
    }

    /**
     * The Context is ignored here; the real SDK uses it to open sign-in.
     */
    public static RequestContext create(Context context) {
        return new RequestContext();
    }

    public void registerListener(AuthorizeListener listener) {
        this.listener = listener;
    }

    /**
     * The real SDK hands over a sign-in result here when its sign-in page returns. The stand-in
     * opens no page, so no result ever waits for a resume.
     */
    public void onResume() {
    }

    /**
     * Called by the stand-in AuthorizationManager: no sign-in happened.
     */
    public void onCancel(AuthCancellation cancellation) {
        listener.onCancel(cancellation);
    }
}

/*
 * Checks that the DRS settings page opens Amazon's page inside the app. The side menu's change
 * item opens the DRS fragment, and its setting callback is then called with a token URL. The
 * Amazon fragment's web view must load that exact URL, keep later Amazon links inside itself, and
 * start no other activity.
 */
package com.valtelin.jp.mouthstatus.Fragment;

import android.os.Looper;
import android.webkit.WebView;

import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.mouthstatus.Activity.HomeActivity;
import com.valtelin.jp.mouthstatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AmazonWebviewFragmentTest {

    @Test
    public void theDrsPagesSettingsLinkOpensAmazonsPageWhichKeepsItsOwnLinks() {
        // The app's URLs are built from this base, so the fragments' pages point at a test host.
        URLs.initURLs("http://backend.test");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.home_menu_button).performClick();
        // One second lets the side menu open before its item is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.main_menu_button_change).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // What the DRS page's client calls once the server has given the token.
        String url = "https://drs-web.amazon.com/settings?access_token=T1";
        ((DrsFragment) activity.getFragmentManager().findFragmentByTag(DrsFragment.class.getName())).onStartDrsSetting(url);
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = (WebView) activity.getFragmentManager()
                .findFragmentByTag(AmazonWebviewFragment.class.getName()).getView().findViewById(R.id.webview);
        // The URL is loaded as given, token included, with nothing added or removed.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // A false return means the web view loads the sign-in link itself instead of the client
        // handing it elsewhere.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.amazon.co.jp/ap/signin"));
        // No activity was started, so no outside browser took over the page.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

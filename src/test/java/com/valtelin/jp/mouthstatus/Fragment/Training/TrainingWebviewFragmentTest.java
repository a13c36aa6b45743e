/*
 * Checks the web page that follows a posted training session. The fragment is put into the main
 * container with a mouth log URL. The test checks that the web view loads the URL, then sends the
 * page's close link and expects the home fragment in the container.
 */
package com.valtelin.jp.mouthstatus.Fragment.Training;

import android.os.Looper;
import android.webkit.WebView;

import com.valtelin.jp.mouthstatus.Activity.HomeActivity;
import com.valtelin.jp.mouthstatus.Fragment.HomeFragment;
import com.valtelin.jp.mouthstatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrainingWebviewFragmentTest {

    @Test
    public void thePostedSessionsMouthLogPageShowsAndItsCloseGoesHome() {
        // The activity is only created and started, so the fragment placed below is the one under
        // test.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).create().start().get();
        String url = "http://backend.test/system/webview/mouthlog2/?id__deviceLog=7";
        // As TrainingFragment opens it once the log is posted.
        activity.getFragmentManager().beginTransaction()
                .replace(R.id.main_container, TrainingWebviewFragment.newInstance(url, activity), TrainingWebviewFragment.class.getName())
                .commit();
        // Idling the main looper runs the committed transaction, so the fragment's view and web
        // view exist.
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = (WebView) activity.findViewById(R.id.webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // The page's close link arrives as a URL with the app's own scheme; the return value is
        // not checked, only what it leads to.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "gumplay:///close");
        shadowOf(Looper.getMainLooper()).idle();
        // After close, the container holds the home fragment in place of the web view fragment.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_container) instanceof HomeFragment);
    }
}

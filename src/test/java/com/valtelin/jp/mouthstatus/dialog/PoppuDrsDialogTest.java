/*
 * Checks that a user not linked to DRS sees the sign-up popup when the home screen starts, and
 * that the page's close link dismisses it. The stored user info has DRS cooperation off. The popup
 * is found by its class name as tag, and its web view must load the sign-up URL.
 */
package com.valtelin.jp.mouthstatus.dialog;

import android.os.Looper;
import android.webkit.WebView;

import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.pojo.user.info.Info;
import com.valtelin.jp.mouthstatus.Activity.HomeActivity;
import com.valtelin.jp.mouthstatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PoppuDrsDialogTest {

    @Test
    public void aUserNotLinkedToDrsSeesTheSignUpPageUntilItCloses() {
        // DRS_SIGN_UP_URL is built from this base, and the assertion below compares against it.
        URLs.initURLs("http://backend.test");
        Info info = new Info();
        info.result.users.isDrsCooperation = false;
        // The user info is stored under the key the home screen reads when it starts.
        new SharedPreferenceUtil(RuntimeEnvironment.getApplication()).set("api_user_info", info.asJsonString());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).create().start().get();
        // Idling lets the activity show the popup, since the test never opens it itself.
        shadowOf(Looper.getMainLooper()).idle();

        PoppuDrsDialog popup = (PoppuDrsDialog) activity.getFragmentManager().findFragmentByTag(PoppuDrsDialog.class.getName());
        WebView webView = (WebView) popup.getDialog().findViewById(R.id.info_webview);
        assertEquals(URLs.DRS_SIGN_UP_URL, shadowOf(webView).getLastLoadedUrl());

        // The page's close link is sent as its own web view client would receive it.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "gumplay:///close");
        shadowOf(Looper.getMainLooper()).idle();
        // After close the popup is no longer in the fragment manager.
        assertNull(activity.getFragmentManager().findFragmentByTag(PoppuDrsDialog.class.getName()));
    }
}

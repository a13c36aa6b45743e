package com.valtelin.jp.gum.common.fragment;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.webkit.WebView;

import com.valtelin.jp.gum.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogInfoTest {

    @Test
    public void showsTheNoticePageAndClosesOnThePagesCloseCommand() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        // args_news_url and args_news_type are the argument keys DialogInfo reads; type 0 is the
        // case checked here.
        args.putString("args_news_url", "https://www.prodhost.example/info/1");
        args.putInt("args_news_type", 0);
        DialogInfo dialogInfo = new DialogInfo();
        dialogInfo.setArguments(args);
        dialogInfo.show(activity.getFragmentManager(), DialogInfo.class.getName());
        // Runs the looper so the dialog's view exists and the page load has been issued.
        idleMainLooper();

        WebView webView = (WebView) dialogInfo.getDialog().findViewById(R.id.info_webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://www.prodhost.example/info/1", shadow.getLastLoadedUrl());
        assertTrue(dialogInfo.getDialog().isShowing());

        // shouldOverrideUrlLoading returns true for the gumplay command, so the WebView does not
        // load it as a page.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "gumplay:///close"));
        idleMainLooper();
        // Once the looper runs, the fragment is no longer added, so close removed it rather than
        // only hiding the dialog.
        assertFalse(dialogInfo.isAdded());
    }
}

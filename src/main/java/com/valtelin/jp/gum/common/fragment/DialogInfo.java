/*
 * Builds a borderless, full-screen dialog around a WebView and gives it a MyWebViewClient set up
 * with the "training" schema name, with this fragment as the close listener. It then loads the URL
 * passed in the arguments. Both close callbacks only dismiss the dialog, so the page decides when
 * the dialog ends.
 */
package com.valtelin.jp.gum.common.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.webview.MyWebViewClient;

/**
 * 重要なお知らせ: a full-screen dialog showing the page in the "args_news_url" argument. It
 * dismisses when the page sends its close command.
 */
public class DialogInfo extends DialogFragment implements MyWebViewClient.OnWebViewCloseListener {

    /**
     * Argument key whose string value is the page URL loaded in onCreateDialog, so the arguments
     * must be set before the dialog is created.
     */
    private static final String ARGS_NEWS_URL = "args_news_url";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // requestFeature has to come before setContentView, otherwise the window throws, so this
        // call must stay ahead of the layout being set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only the page's close command or the back key end the dialog; a tap outside it does not.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(R.layout.dialog_info);
        // Set after setContentView, so the window fills the screen instead of wrapping the
        // layout's content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        WebView webView = (WebView) dialog.findViewById(R.id.info_webview);

        MyWebViewClient myWebViewClient = new MyWebViewClient(getActivity(), getActivity().getApplicationContext(), webView);
        // Gives the client the "training" schema name and registers this dialog, so the page's
        // close command reaches onWebViewClose below.
        myWebViewClient.setSchemaName("training");
        myWebViewClient.setOnWebViewCloseListener(this);
        webView.setWebViewClient(myWebViewClient);

        String ua = webView.getSettings().getUserAgentString();
        // The training suffix is added after the WebView's default user agent string rather than
        // replacing it, so the default string stays at the front.
        webView.getSettings().setUserAgentString(ua + Utils.getTrainingUserAgent(getActivity().getApplicationContext()));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // No cache is used, so each time the dialog opens the current notice is fetched from the
        // network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.loadUrl(getArguments().getString(ARGS_NEWS_URL));

        return dialog;
    }

    @Override
    public void onWebViewClose() {
        this.dismiss();
    }

    /**
     * The nextClass value is not used here, so this close variant also only dismisses the dialog.
     */
    @Override
    public void onWebViewClose(String nextClass) {
        this.dismiss();
    }
}

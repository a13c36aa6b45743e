package com.valtelin.jp.mouthstatus.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.webview.MyWebViewClient;
import com.valtelin.jp.mouthstatus.R;

/**
 * DRS 未連携のユーザーに表示するポップアップです。Full-screen web page (DRS_SIGN_UP_URL) that
 * dismisses when the page sends its close command.
 */
public class PoppuDrsDialog extends DialogFragment implements MyWebViewClient.OnWebViewCloseListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);

        // PopupWebviewDialog と同じレイアウトを使用します
        dialog.setContentView(R.layout.dialog_popup_webview);
        WebView webView = (WebView) dialog.findViewById(R.id.webview);

        MyWebViewClient myWebViewClient = new MyWebViewClient(getActivity(), getActivity().getApplicationContext(), webView);
        myWebViewClient.setSchemaName("training");
        myWebViewClient.setOnWebViewCloseListener(this);
        webView.setWebViewClient(myWebViewClient);

        String ua = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(ua + Utils.getTrainingUserAgent(getActivity().getApplicationContext()));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.loadUrl(URLs.DRS_SIGN_UP_URL);

        return dialog;
    }

    @Override
    public void onWebViewClose() {
        this.dismiss();
    }

    /**
     * Dismisses like the no-argument version. nextClass is ignored.
     */
    @Override
    public void onWebViewClose(String nextClass) {
        this.dismiss();
    }
}

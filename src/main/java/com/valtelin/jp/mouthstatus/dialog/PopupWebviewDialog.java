/*
 * Shows a fullscreen dialog containing a WebView. The WebView loads the URL passed to newInstance,
 * or a default popup URL when the fragment has no arguments. Page events come back through a
 * MyWebViewClient that this fragment registers itself with. Close requests from the page dismiss
 * the dialog, and onDialogClose(true) schedules an alarm through PushUtils. The hosting activity
 * must be a HomeActivity, because both onAttach and setupWebview cast to it.
 */
package com.valtelin.jp.mouthstatus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.webview.MyWebViewClient;
import com.valtelin.jp.mouthstatus.Activity.HomeActivity;
import com.valtelin.jp.mouthstatus.R;
import com.valtelin.jp.mouthstatus.Utils.PushUtils;

public class PopupWebviewDialog extends DialogFragment
        implements MyWebViewClient.OnPageFinished, MyWebViewClient.OnDrsListen, MyWebViewClient.OnWebViewCloseListener {

    @Bind(R.id.webview) WebView webView;

    private String mUserAgent;
    private String mSchemaName;

    /**
     * Set true just before loading starts and cleared when the client reports the page finished.
     */
    private boolean isLoading = false;

    /**
     * Static, so it is shared by every instance and holds the activity of the last dialog that
     * attached or created its view. The cast throws if the host is not a HomeActivity.
     */
    private static HomeActivity mParentActivity;

    private static final String ARG_USER_AGENT = "arg_user_agent";
    private static final String ARG_SCHEMA_NAME = "arg_schema_name";

    private static final String URL_KEY = "url_key";

    /**
     * Because this always sets arguments, dialogs made here never take the default-URL branch in
     * setupWebview.
     */
    public static PopupWebviewDialog newInstance(String url) {
        PopupWebviewDialog dialog = new PopupWebviewDialog();
        Bundle bundle = new Bundle();
        bundle.putString(URL_KEY, url);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParentActivity = (HomeActivity) activity;
    }

    @Override
    public void onPageFinished(String url) {
        isLoading = false;
    }

    /**
     * The page-started callback needs no action here.
     */
    @Override
    public void onStartDrs() {
    }

    @Override
    public void onWebViewClose() {
        this.dismiss();
    }

    /**
     * The target class name the page passes is ignored; the dialog is dismissed either way.
     */
    @Override
    public void onWebViewClose(String nextClass) {
        this.dismiss();
    }

    @Override
    public void onStartDrsSetting(String url) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(R.layout.dialog_popup_webview);
        // Binding must precede setupWebview, which configures the bound webView.
        ButterKnife.bind(this, dialog);

        setupWebview();

        return dialog;
    }

    private void setupWebview() {
        mUserAgent = Utils.getTrainingUserAgent(getActivity().getApplicationContext());
        mSchemaName = "training";

        mParentActivity = (HomeActivity) getActivity();

        // The client needs the activity and the view. This fragment registers itself for
        // page-finished, the page-started callbacks and close events before the client is
        // installed on the view.
        MyWebViewClient myWebViewClient = new MyWebViewClient(mParentActivity, mParentActivity.getApplicationContext(), webView);
        myWebViewClient.setSchemaName(mSchemaName);
        myWebViewClient.setOnPageFinished(this);

        myWebViewClient.setOnDrsListen(this);
        myWebViewClient.setOnWebViewCloseListener(this);

        webView.setWebViewClient(myWebViewClient);

        String ua = webView.getSettings().getUserAgentString();
        // The suffix is appended directly with no separator. For example, a default agent "X" and
        // suffix "Y" give "XY", so any needed space must come from the suffix itself.
        webView.getSettings().setUserAgentString(ua + mUserAgent);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        //キャッシュ利用しない
        webView.getSettings().setAppCacheEnabled(false);
        // With app cache off and LOAD_NO_CACHE, each load fetches the page from the network, not
        // from the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        isLoading = true;
        if (this.getArguments() != null) {
            // 引数で渡されたURLを表示
            String url = getArguments().getString(URL_KEY);
            webView.loadUrl(url);
        } else {
            // 引数がない時は既定のURLを表示
            webView.loadUrl(URLs.DRS_POPUP_EXCHANGE);
        }
    }

    /**
     * Only true schedules the alarm, and it uses the static parent activity.
     */
    @Override
    public void onDialogClose(boolean isMakePush) {
        if (isMakePush) {
            PushUtils.makeDrsAlarm(mParentActivity);
        }
    }

}

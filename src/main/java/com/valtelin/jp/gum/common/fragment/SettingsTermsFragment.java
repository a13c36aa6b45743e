/*
 * Loads the terms-of-use page into a WebView, using the user agent suffix and schema name taken
 * from the arguments bundle. The page's close command goes to the back listener, so the caller can
 * return to settings. onCreateView records the container width, like the other settings
 * sub-screen. onDetach stops and destroys the WebView.
 */
package com.valtelin.jp.gum.common.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.webview.MyWebViewClient;

/**
 * 利用規約: WebViewで表示し、閉じるで設定に戻る
 */
public class SettingsTermsFragment extends AbstractSettingFragment implements MyWebViewClient.OnWebViewCloseListener {

    private static final String ARG_USER_AGENT = "arg_user_agent"; //パラメータ
    private static final String ARG_SCHEMA_NAME = "arg_schema_name";   //パラメータ

    private WebView webView;

    private String mUserAgent;
    private String mSchemaName;

    /**
     * Stays zero until onCreateView has run.
     */
    private int containerWidth; //画面幅を保存

    @Override
    public int getContainerWidth() {
        return containerWidth;
    }

    public void setOnSettingBackClickListener(OnSettingBackClickListener onSettingBackClickListener) {
        this.mOnSettingBackClickListener = onSettingBackClickListener;
    }

    /**
     * May stay null, and both close paths then do nothing.
     */
    private OnSettingBackClickListener mOnSettingBackClickListener; //親に呼び返し

    private static Activity mParentActivity;    //親Activity

    /**
     * Only the user agent suffix and the schema name go in the bundle, because the URL is fixed;
     * the activity goes into the static field.
     */
    public static SettingsTermsFragment newInstance(String userAgent, String schemaName, Activity parentActivity) {
        SettingsTermsFragment fragment = new SettingsTermsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_AGENT, userAgent);
        args.putString(ARG_SCHEMA_NAME, schemaName);
        mParentActivity = parentActivity;
        fragment.setArguments(args);
        return fragment;
    }

    public SettingsTermsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Read back here because the framework restores the arguments when it re-creates the
        // fragment; without arguments, both values stay null.
        if (getArguments() != null) {
            mUserAgent = getArguments().getString(ARG_USER_AGENT);
            mSchemaName = getArguments().getString(ARG_SCHEMA_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // container must not be null here; the width is the container's width at the time this
        // view is created.
        containerWidth = container.getWidth();

        // アカウント設定と同じ WebView だけのレイアウト
        View rootView = inflater.inflate(R.layout.fragment_settings_account, container, false);
        if(rootView != null) {
            // The layout is shared with the account screen, so the WebView is looked up by that
            // screen's id.
            webView = (WebView) rootView.findViewById(R.id.settings_account_webview);

            MyWebViewClient myWebViewClient = new MyWebViewClient(mParentActivity, mParentActivity.getApplicationContext(), webView);
            myWebViewClient.setSchemaName(mSchemaName);
            // Registering this fragment turns the page's close command into a back request to the
            // listener.
            myWebViewClient.setOnWebViewCloseListener(this);
            webView.setWebViewClient(myWebViewClient);

            //UserAgentの設定
            String ua = webView.getSettings().getUserAgentString();
            // The suffix is added directly after the default user agent with no separator, so any
            // spacing belongs in the suffix.
            webView.getSettings().setUserAgentString(ua + mUserAgent);

            //スクリプトの有効化
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);

            webView.getSettings().setAppCacheEnabled(false);
            // App cache is off and no HTTP cache is used, so the current terms are fetched on each
            // visit.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            L.d(String.format("Load settings terms URL = %s", URLs.SETTINGS_TERMS_OF_USE));
            webView.loadUrl(URLs.SETTINGS_TERMS_OF_USE);
        }

        return rootView;
    }

    @Override
    public void onWebViewClose() {
        // A close with no listener set leaves the page on screen.
        if (mOnSettingBackClickListener != null) {
            mOnSettingBackClickListener.onBackClickListener();
        }
    }

    /**
     * 規約ページに画面指定の閉じるは無いので、どちらも設定に戻る
     */
    @Override
    public void onWebViewClose(String nextClass) {
        onWebViewClose();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Replaces the activity stored by newInstance with the one actually attached.
        mParentActivity = activity;
    }

    @Override
    public void onDetach(){
        super.onDetach();

        // Null if the view was never created. Stopping the load and removing the client before
        // destroy keeps late page events from reaching this fragment after it detaches.
        if(webView != null) {
            webView.stopLoading();
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
    }
}

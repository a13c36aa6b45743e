/*
 * Shows a web page in a WebView set up with the user agent suffix and schema name passed through
 * the arguments bundle. newInstance and withArguments fill the bundle, and onCreate reads it back.
 * onCreateView builds a MyWebViewClient, lets subclasses add to it through setUp, and loads
 * pageUrl(). A close command from the page becomes a back-key event on the activity, and onDetach
 * tears the WebView down.
 */
package com.valtelin.jp.gum.common.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.webview.MyWebViewClient;

/**
 * お口ログ webview
 */
public class MouthLogFragment extends Fragment implements MyWebViewClient.OnWebViewCloseListener {

    /**
     * Value を取得するための KEY項目です
     */
    private static final String ARG_USER_AGENT = "arg_user_agent";
    private static final String ARG_SCHEMA_NAME = "arg_schema_name";

    private String mUserAgent;

    /**
     * Both values are copied from the arguments in onCreate and stay null when no arguments were
     * set.
     */
    private String mSchemaName;

    /**
     * Static, so every instance of this class uses the activity from the most recent newInstance
     * call or onAttach.
     */
    private static Activity mParentActivity;

    /**
     * Used only by the touch listener that closes the side menu; while it is null, touches pass
     * through untouched.
     */
    private OnMenuClickListener mOnMenuClickListener;

    private WebView webView;

    public MouthLogFragment() {
        // Required empty public constructor
    }

    public void setOnMenuClickListener(OnMenuClickListener menuClickListener) {
        mOnMenuClickListener = menuClickListener;
    }

    /**
     * 新しいインスタンスを作成します
     *
     * @param parentActivity 親アクティビティです。
     * @return Fragment
     */
    public static MouthLogFragment newInstance(String userAgent, String schemaName, Activity parentActivity) {
        return withArguments(new MouthLogFragment(), userAgent, schemaName, parentActivity);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParentActivity = activity;
    }

    /**
     * Shared by the factories of this class and its subclasses. The generic return type hands back
     * the caller's own subclass, so NewsInfoFragment.newInstance gets a NewsInfoFragment without a
     * cast.
     */
    static <T extends MouthLogFragment> T withArguments(T fragment, String userAgent, String schemaName, Activity parentActivity) {
        Bundle args = new Bundle();
        args.putString(ARG_USER_AGENT, userAgent);
        args.putString(ARG_SCHEMA_NAME, schemaName);
        fragment.setArguments(args);
        mParentActivity = parentActivity;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are kept by the framework when it re-creates the fragment, so the values are
        // read back here instead of being held from newInstance.
        if (getArguments() != null) {
            mUserAgent = getArguments().getString(ARG_USER_AGENT);
            mSchemaName = getArguments().getString(ARG_SCHEMA_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_drs, container, false);
        if (rootView != null) {
            webView = (WebView) rootView.findViewById(R.id.webview);
            // WebViewClient はカスタムした参照です
            MyWebViewClient myWebViewClient = new MyWebViewClient(mParentActivity, mParentActivity.getApplicationContext(), webView);
            myWebViewClient.setSchemaName(mSchemaName);
            myWebViewClient.setOnWebViewCloseListener(this);
            // setUp runs before the client is attached to the WebView, so a subclass's extra
            // listeners are in place before the first page starts loading.
            setUp(myWebViewClient);
            webView.setWebViewClient(myWebViewClient);

            String ua = webView.getSettings().getUserAgentString();
            // The suffix goes directly after the WebView's own user agent string with no separator
            // added, so any space has to be part of the suffix itself.
            webView.getSettings().setUserAgentString(ua + mUserAgent);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setAppCacheEnabled(false);
            // App cache is off and no HTTP cache is used, so each visit loads the page fresh from
            // the network.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            // webview メニューを開いている時にタッチするとメニューのみ閉じるようにするための処理です。
            View.OnTouchListener menuCloseTouch = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mOnMenuClickListener != null && mOnMenuClickListener.IsOpenMenu() && !mOnMenuClickListener.IsAnimation()) {
                            mOnMenuClickListener.onMenuClick();
                            return true;
                        }
                    }
                    return false;
                }
            };
            rootView.setOnTouchListener(menuCloseTouch);
            // The same listener is set on both views because the WebView handles its own touches,
            // so a listener on the root alone would not see taps on the page.
            webView.setOnTouchListener(menuCloseTouch);

            // 読み込みを開始します
            L.d(String.format("Load URL = %s", pageUrl()));
            webView.loadUrl(pageUrl());
        }

        return rootView;
    }

    /**
     * Subclasses override this to load a different page with the same setup; it is called once for
     * the log line and once for the load.
     */
    protected String pageUrl() {
        return URLs.MOUTH_LOG_URL;
    }

    /**
     * For a page whose links need more of the client than close.
     */
    protected void setUp(MyWebViewClient myWebViewClient) {
    }

    /**
     * 閉じるはバックキーと同じ扱い: the home screen's back key takes this screen home.
     */
    @Override
    public void onWebViewClose() {
        // A single ACTION_UP back event is dispatched, with no ACTION_DOWN before it.
        mParentActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Override
    public void onWebViewClose(String nextClass) {
        // The requested target class is not used, so every close goes back through the back key.
        onWebViewClose();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // webView is null if onCreateView never ran or after an earlier teardown. Stopping the
        // load and clearing the client before destroy keeps page callbacks from arriving after the
        // fragment has detached.
        if (webView != null) {
            webView.stopLoading();
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
    }
}

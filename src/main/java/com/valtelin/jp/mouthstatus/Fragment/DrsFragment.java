/*
 * Hosts a WebView that shows the DRS page and sends the page's events back into the app's screens.
 * newInstance stores the user agent suffix and scheme name in the arguments bundle, and onCreate
 * reads them back. onCreateView then builds a MyWebViewClient with them and registers this
 * fragment as its page-finished, close and DRS listener. It also sets up the WebView and loads one
 * of two URLs. A close report makes the parent activity show the home fragment, and a DRS settings
 * URL opens a new fragment in place of this one on the back stack.
 */
package com.valtelin.jp.mouthstatus.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valtelin.jp.gum.common.Utils.DrsUtils;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.fragment.OnMenuClickListener;
import com.valtelin.jp.gum.common.webview.MyWebViewClient;
import com.valtelin.jp.mouthstatus.Activity.HomeActivity;
import com.valtelin.jp.mouthstatus.R;

/**
 * DRS webview
 */
public class DrsFragment extends Fragment implements MyWebViewClient.OnPageFinished, MyWebViewClient.OnWebViewCloseListener, MyWebViewClient.OnDrsListen {

    /**
     * Value を取得するための KEY項目です
     */
    private static final String ARG_USER_AGENT = "arg_user_agent";
    /**
     * Key under which newInstance stores the scheme name that onCreateView hands to
     * MyWebViewClient.
     */
    private static final String ARG_SCHEMA_NAME = "arg_schema_name";

    /**
     * ユーザーエージェント項目です。
     */
    private String mUserAgent;

    private String mSchemaName;

    /**
     * Static, so one value is shared by every instance. newInstance sets it, and onAttach
     * overwrites it with the attaching activity, which must be a HomeActivity for the cast there
     * to succeed.
     */
    private static HomeActivity mParentActivity;

    private OnMenuClickListener mOnMenuClickListener;

    private WebView webView;

    private boolean isLoading;

    public DrsFragment() {
        // Required empty public constructor
    }

    /**
     * Called by MyWebViewClient through the OnPageFinished callback registered in onCreateView; it
     * only clears the loading flag.
     */
    @Override
    public void onPageFinished(String url) {
        isLoading = false;
    }

    /**
     * Until this is set, both touch listeners in onCreateView let every touch through, because
     * they check the listener for null first.
     */
    public void setOnMenuClickListener(OnMenuClickListener menuClickListener) {
        mOnMenuClickListener = menuClickListener;
    }

    /**
     * 新しいインスタンスを作成します
     *
     * @param parentActivity 親アクティビティです。
     * @return Fragment
     */
    public static DrsFragment newInstance(String userAgent, String schemaName, HomeActivity parentActivity) {
        DrsFragment fragment = new DrsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_AGENT, userAgent);
        args.putString(ARG_SCHEMA_NAME, schemaName);
        fragment.setArguments(args);
        // The activity goes into the static field, not the bundle, so onAttach later replaces it
        // with whichever activity the fragment actually attaches to.
        mParentActivity = parentActivity;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParentActivity = (HomeActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the fragment was built without newInstance; both fields
        // then stay null, and Java string concatenation appends the text "null" to the user agent.
        if (getArguments() != null) {
            mUserAgent = getArguments().getString(ARG_USER_AGENT);
            mSchemaName = getArguments().getString(ARG_SCHEMA_NAME);
        }

        // DrsUtils is initialised here with the application context, before onCreateView calls
        // resume on it.
        DrsUtils.newInstance().init(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.d("Home fragment create view");
        View rootView = inflater.inflate(R.layout.fragment_drs, container, false);
        if (rootView != null) {
            webView = (WebView) rootView.findViewById(R.id.webview);
            // WebViewClient はカスタムした参照です
            MyWebViewClient myWebViewClient = new MyWebViewClient(mParentActivity, mParentActivity.getApplicationContext(), webView);
            // スキーム名です。
            myWebViewClient.setSchemaName(mSchemaName);
            myWebViewClient.setOnPageFinished(this);
            myWebViewClient.setOnWebViewCloseListener(this);
            myWebViewClient.setOnDrsListen(this);
            webView.setWebViewClient(myWebViewClient);

            // The suffix is joined with no separator. For example, a default "Mozilla/5.0 ..."
            // with suffix " X" becomes "Mozilla/5.0 ... X", so any space must come from the suffix
            // itself.
            String ua = webView.getSettings().getUserAgentString();
            webView.getSettings().setUserAgentString(ua + mUserAgent);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            // With the app cache off and LOAD_NO_CACHE, each load fetches the page from the
            // network instead of reusing stored copies.
            webView.getSettings().setAppCacheEnabled(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            // webview メニューを開いている時にタッチするとメニューのみ閉じるようにするための処理です。
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the ACTION_DOWN of a gesture is consumed. Returning true there closes
                    // the menu without the touch reaching the page, and the menu is left alone
                    // while its animation runs.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mOnMenuClickListener != null && mOnMenuClickListener.IsOpenMenu() && !mOnMenuClickListener.IsAnimation()) {
                            mOnMenuClickListener.onMenuClick();
                            return true;
                        }
                    }
                    return false;
                }
            });
            // webview メニューを開いている時にタッチするとメニューのみ閉じるようにするための処理です。
            webView.setOnTouchListener(new View.OnTouchListener() {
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
            });
            // 読み込みを開始します
            isLoading = true;

            // Utils.isParentId picks the page: the DRS page when it returns true, otherwise the
            // error page.
            if (Utils.isParentId(mParentActivity.getApplicationContext())) {
                webView.loadUrl(URLs.DRS_URL);
            } else {
                webView.loadUrl(URLs.DRS_ERROR_URL);
            }
        }

        // Runs on every view creation, so coming back to this fragment from the back stack calls
        // resume again.
        DrsUtils.newInstance().resume();

        return rootView;
    }

    @Override
    public void onWebViewClose() {
        toHome();
    }

    /**
     * Both close callbacks go home the same way; nextClass is ignored.
     */
    @Override
    public void onWebViewClose(String nextClass) {
        toHome();
    }

    /**
     * ホームへ画面遷移します
     */
    private void toHome() {
        // Home画面へ遷移します
        mParentActivity.startHomeFragment();
    }

    @Override
    public void onDialogClose(boolean isMakePush) {

    }

    @Override
    public void onStartDrs() {
        L.d("onStartDrs");
    }

    /**
     * Called by MyWebViewClient with a settings URL. The new fragment replaces whatever is in
     * R.id.main_container, and the transaction is added to the back stack under its class-name
     * tag, so Back returns to this DRS page.
     */
    @Override
    public void onStartDrsSetting(String url) {
        L.d("onStartDrsSetting");

        // WebView(amazon) を表示するための Fragment です。
        Fragment amazonFragment = AmazonWebviewFragment.newInstance(url);
        // Fragmentの追加 & バックの設定
        getFragmentManager().beginTransaction()
                .replace(R.id.main_container, amazonFragment, AmazonWebviewFragment.class.getName())
                .addToBackStack(AmazonWebviewFragment.class.getName())
                .commit();
    }

}

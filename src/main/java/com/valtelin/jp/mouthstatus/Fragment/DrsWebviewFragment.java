/*
 * Shows the DRS sign-up page in a WebView, built the same way as DrsFragment. newInstance stores
 * the user agent suffix and scheme name as arguments, and onCreateView wires a MyWebViewClient to
 * this fragment's callbacks and applies the no-cache settings. Unlike DrsFragment it loads
 * URLs.DRS_SIGN_UP_URL with no parent-id check. Close callbacks return to the home fragment
 * through the parent activity, and a DRS settings URL opens a replacing fragment that Back pops.
 * Touches on the root view or the WebView close an open side menu before reaching the page.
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
import com.valtelin.jp.gum.common.fragment.OnMenuClickListener;
import com.valtelin.jp.gum.common.webview.MyWebViewClient;
import com.valtelin.jp.mouthstatus.Activity.HomeActivity;
import com.valtelin.jp.mouthstatus.R;

public class DrsWebviewFragment extends Fragment implements MyWebViewClient.OnPageFinished, MyWebViewClient.OnWebViewCloseListener, MyWebViewClient.OnDrsListen {

    /**
     * Value を取得するための KEY項目です
     */
    private static final String ARG_USER_AGENT = "arg_user_agent";
    /**
     * Key for the scheme name that is later passed to MyWebViewClient.setSchemaName.
     */
    private static final String ARG_SCHEMA_NAME = "arg_schema_name";

    /**
     * ユーザーエージェント項目です。
     */
    private String mUserAgent;

    private String mSchemaName;

    /**
     * Static, shared by every instance of this class: the activity from the most recent
     * newInstance call or onAttach.
     */
    private static HomeActivity mParentActivity;

    private OnMenuClickListener mOnMenuClickListener;

    private WebView webView;

    private boolean isLoading;

    public DrsWebviewFragment() {
        // Required empty public constructor
    }

    /**
     * Registered with MyWebViewClient in onCreateView; the only effect is clearing isLoading.
     */
    @Override
    public void onPageFinished(String url) {
        isLoading = false;
    }

    /**
     * While this is null, the touch listeners never close the menu and every touch reaches the
     * page.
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
    public static DrsWebviewFragment newInstance(String userAgent, String schemaName, HomeActivity parentActivity) {
        DrsWebviewFragment fragment = new DrsWebviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_AGENT, userAgent);
        args.putString(ARG_SCHEMA_NAME, schemaName);
        fragment.setArguments(args);
        // The activity is kept only in the static field; onAttach overwrites it with the real host
        // activity, cast to HomeActivity.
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
        // Without arguments, mUserAgent stays null and "null" would be appended to the user agent
        // string.
        if (getArguments() != null) {
            mUserAgent = getArguments().getString(ARG_USER_AGENT);
            mSchemaName = getArguments().getString(ARG_SCHEMA_NAME);
        }
        // Initialises DrsUtils with the application context ahead of the resume call in
        // onCreateView.
        DrsUtils.newInstance().init(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.d("Home fragment create view");
        // あえてレイアウトは共通で使用します
        View rootView = inflater.inflate(R.layout.fragment_drs, container, false);
        if (rootView != null) {
            // The view id R.id.webview comes from the fragment_drs layout shared with DrsFragment,
            // so changing that layout affects both fragments.
            webView = (WebView) rootView.findViewById(R.id.webview);
            // WebViewClient はカスタムした参照です
            MyWebViewClient myWebViewClient = new MyWebViewClient(mParentActivity, mParentActivity.getApplicationContext(), webView);
            // スキーム名です。
            myWebViewClient.setSchemaName(mSchemaName);
            myWebViewClient.setOnPageFinished(this);
            myWebViewClient.setOnWebViewCloseListener(this);
            myWebViewClient.setOnDrsListen(this);
            webView.setWebViewClient(myWebViewClient);

            String ua = webView.getSettings().getUserAgentString();
            // Appends the suffix directly to the default user agent, with no separator added.
            webView.getSettings().setUserAgentString(ua + mUserAgent);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setAppCacheEnabled(false);
            // No app cache and LOAD_NO_CACHE make the sign-up page load fresh from the network
            // each time.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			
            // webview メニューを開いている時にタッチするとメニューのみ閉じるようにするための処理です。
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consumes the ACTION_DOWN only when the menu is open and not animating, so a
                    // tap closes the menu instead of pressing anything on the page.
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
            // WebViewのURLを読み込ませる処理です。
            webView.loadUrl(URLs.DRS_SIGN_UP_URL);
        }

        // resume runs each time the view is rebuilt, including on return from the back stack.
        DrsUtils.newInstance().resume();

        return rootView;
    }

    @Override
    public void onWebViewClose() {
        toHome();
    }

    @Override
    public void onWebViewClose(String nextClass) {
        // Any close callback goes home, whatever nextClass holds.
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
     * The settings fragment replaces this one in R.id.main_container and is added to the back
     * stack by class name, so Back returns to the sign-up page.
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

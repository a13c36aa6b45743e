/*
 * Loads a training result page into a WebView whose MyWebViewClient, registered under the schema
 * name "training", reports close commands to this fragment. The fragment then asks HomeActivity to
 * show its home fragment. The URL travels in the arguments bundle, and an empty string loads the
 * mouth log list instead. The parent activity is kept in a static field set by both newInstance
 * and onAttach, so every instance shares it and it holds the latest activity.
 */
package com.valtelin.jp.mouthstatus.Fragment.Training;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.webview.MyWebViewClient;
import com.valtelin.jp.mouthstatus.Activity.HomeActivity;
import com.valtelin.jp.mouthstatus.R;

/**
 * Mouth log page of the training just posted (mouthlog2/?id__deviceLog=...). Closing the page goes
 * back to the home screen.
 */
public class TrainingWebviewFragment extends Fragment implements MyWebViewClient.OnWebViewCloseListener {

    private static final String ARG_URL = "arg_url";

    /**
     * Static like DrsWebviewFragment's: the activity from the most recent newInstance call or
     * onAttach.
     */
    private static HomeActivity mParentActivity;

    /**
     * 新しいインスタンスを作成します
     *
     * @param url 口腔ログの URL です。投稿が済んでいない時は ""
     * @param parentActivity 親アクティビティです。
     * @return Fragment
     */
    public static TrainingWebviewFragment newInstance(String url, HomeActivity parentActivity) {
        TrainingWebviewFragment fragment = new TrainingWebviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        mParentActivity = parentActivity;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than HomeActivity.
        mParentActivity = (HomeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // DrsWebviewFragment と同じレイアウトを使用します
        View rootView = inflater.inflate(R.layout.fragment_drs, container, false);
        WebView webView = (WebView) rootView.findViewById(R.id.webview);
        // The client gets the activity and its application context from the static field, so
        // onAttach or newInstance must have run first.
        MyWebViewClient myWebViewClient = new MyWebViewClient(mParentActivity, mParentActivity.getApplicationContext(), webView);
        myWebViewClient.setSchemaName("training");
        myWebViewClient.setOnWebViewCloseListener(this);
        webView.setWebViewClient(myWebViewClient);

        String ua = webView.getSettings().getUserAgentString();
        // The training marker is appended to the default user agent rather than replacing it, so
        // the page still receives the normal browser string.
        webView.getSettings().setUserAgentString(ua + Utils.getTrainingUserAgent(mParentActivity.getApplicationContext()));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes every load go to the network, so a log posted just now is not served
        // from an old cached copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 投稿が済んでいない時は口腔ログの一覧を表示します
        String url = getArguments().getString(ARG_URL);
        // Calling equals on the literal means a missing argument is not dereferenced here; only an
        // empty string selects MOUTH_LOG_URL.
        webView.loadUrl("".equals(url) ? URLs.MOUTH_LOG_URL : url);
        return rootView;
    }

    @Override
    public void onWebViewClose() {
        // Both close callbacks take the same route, so the page's close command always returns to
        // home.
        mParentActivity.startHomeFragment();
    }

    /**
     * nextClass is not used; every close returns to the home screen.
     */
    @Override
    public void onWebViewClose(String nextClass) {
        mParentActivity.startHomeFragment();
    }
}

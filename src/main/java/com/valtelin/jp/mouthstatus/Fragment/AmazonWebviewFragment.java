/*
 * Shows one URL in a plain WebView with JavaScript on and the page scaled to the screen width.
 * newInstance passes the URL in the arguments bundle, so it survives the fragment being rebuilt.
 */
package com.valtelin.jp.mouthstatus.Fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valtelin.jp.mouthstatus.R;

/**
 * WebView(amazon) の設定画面を表示する Fragment です。Back pops it off the back stack.
 */
public class AmazonWebviewFragment extends Fragment {

    private static final String ARG_URL = "arg_url";

    /**
     * 新しいインスタンスを作成します
     *
     * @param url 表示する amazon の URL です（access_token 付き）
     * @return Fragment
     */
    public static AmazonWebviewFragment newInstance(String url) {
        AmazonWebviewFragment fragment = new AmazonWebviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // DrsWebviewFragment と同じレイアウトを使用します
        View rootView = inflater.inflate(R.layout.fragment_drs, container, false);
        WebView webView = (WebView) rootView.findViewById(R.id.webview);
        // MyWebViewClient would send amazon's own links to another app, so every page stays in
        // this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Wide viewport together with overview mode zooms out until the page's full width fits the
        // WebView.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Only an instance built through newInstance has these arguments, so the fragment must be
        // created that way.
        webView.loadUrl(getArguments().getString(ARG_URL));
        return rootView;
    }
}

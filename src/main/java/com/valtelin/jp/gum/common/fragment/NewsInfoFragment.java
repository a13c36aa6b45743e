/*
 * Reuses the web-page fragment above with a different URL and adds DRS handling. setUp registers
 * this fragment as the client's DRS listener, and the two DRS requests from the page are passed to
 * an OnDrsStartTutorialListen when one is set. Closing still acts as the back key, inherited
 * unchanged.
 */
package com.valtelin.jp.gum.common.fragment;

import android.app.Activity;

import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.webview.MyWebViewClient;

/**
 * お知らせ webview: ページからの DRS チュートリアル・DRS 設定は OnDrsStartTutorialListen に渡す
 */
public class NewsInfoFragment extends MouthLogFragment implements MyWebViewClient.OnDrsListen {

    /**
     * Set after creation through the setter; it may stay null.
     */
    private OnDrsStartTutorialListen mOnDrsStartTutorialListen;

    public NewsInfoFragment() {
        // Required empty public constructor
    }

    public void setOnDrsStartTutorialListen(OnDrsStartTutorialListen drsStartTutorialListen) {
        mOnDrsStartTutorialListen = drsStartTutorialListen;
    }

    /**
     * 新しいインスタンスを作成します
     *
     * @param parentActivity 親アクティビティです。
     * @return Fragment
     */
    public static NewsInfoFragment newInstance(String userAgent, String schemaName, Activity parentActivity) {
        return withArguments(new NewsInfoFragment(), userAgent, schemaName, parentActivity);
    }

    @Override
    protected String pageUrl() {
        return URLs.NEWS_INFO_URL;
    }

    @Override
    protected void setUp(MyWebViewClient myWebViewClient) {
        myWebViewClient.setOnDrsListen(this);
    }

    /**
     * Nothing happens when the page reports that its dialog closed, and the isMakePush value is
     * ignored.
     */
    @Override
    public void onDialogClose(boolean isMakePush) {

    }

    @Override
    public void onStartDrs() {
        L.d("onStartDrs");
        // Without a listener, the request is logged and then dropped.
        if (mOnDrsStartTutorialListen != null) {
            mOnDrsStartTutorialListen.onDrsStart();
        }
    }

    @Override
    public void onStartDrsSetting(String url) {
        L.d("onStartDrsSetting");
        if (mOnDrsStartTutorialListen != null) {
            mOnDrsStartTutorialListen.onDrsSetting(url);
        }
    }
}

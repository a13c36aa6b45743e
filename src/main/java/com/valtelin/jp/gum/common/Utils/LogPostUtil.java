/*
 * Posts a device log through the GPAttachmentDBManager held by GumApplication, after checking the
 * stored credentials and connectivity. It passes itself as the ApiCallback, so the manager's
 * success or failed reaches the OnLogPostFinish given to setCallbacks through this object.
 */
package com.valtelin.jp.gum.common.Utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.valtelin.jp.gum.common.activity.TopActivity;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB.GPAttachmentDBManager;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentLogger;

/**
 * 歯みがきログ送信クラス. Posts one brushing log for the current user, the way DataPostUtils posts
 * its data.
 */
public class LogPostUtil implements GPAttachmentDBManager.ApiCallback {
    /**
     * Obtained from GumApplication rather than created here.
     */
    private final GPAttachmentDBManager dbManager;
    private final SharedPreferenceUtil mSharedPreferenceUtil;
    private Activity mActivity;

    public LogPostUtil(Activity activity) {
        mSharedPreferenceUtil = new SharedPreferenceUtil(activity.getApplicationContext());
        GumApplication gumApplication = (GumApplication) activity.getApplication();

        dbManager = gumApplication.getAttachmentDBManager();

        mActivity = activity;
    }

    /**
     * Must be called before logPost, since success and failed forward to these callbacks without a
     * check.
     */
    public void setCallbacks(OnLogPostFinish callbacks) {
        this._callbacks = callbacks;
    }

    /**
     * 成功 失敗のコールバックイベント
     */
    private OnLogPostFinish _callbacks;

    public interface OnLogPostFinish {
        void success(String result);

        void failed(String result);
    }

    /**
     * Nothing is sent and no callback fires unless the parent id, parent token and current user
     * are all stored. When offline an alert is shown instead, whose button restarts TopActivity.
     * The raw log is not sent.
     */
    public void logPost(GPAttachmentLogger logger, int applicationId) {
        // "-1" and "" are the read defaults for missing keys, and all three keys must hold a
        // stored value before anything is posted.
        String pId = mSharedPreferenceUtil.get("parent_id", "-1");
        String pToken = mSharedPreferenceUtil.get("parent_gpToken", "-1");
        String userString = mSharedPreferenceUtil.get("api_current_user", "");

        if (!pId.equals("-1") && !pToken.equals("-1") && !userString.equals("")) {
            if (!Utils.isConnected(mActivity)) {
                // Alert id "0" is the communication-error alert; its only button runs this
                // listener, and the second listener goes unused.
                Utils.makeAlert(mActivity, "0", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(mActivity, TopActivity.class);
                        mActivity.startActivity(i);
                        mActivity.finish();
                    }
                }, null);
            } else {
                User user = new User();
                // The current user's stored JSON supplies the user id that is sent along with the
                // parent id and token.
                user.parseJson(userString);

                dbManager.postDevicelog(logger, pId, user.getUserId(), pToken, applicationId, false, this);
            }
        }
    }

    @Override
    public void success(String result) {
        _callbacks.success(result);
    }

    @Override
    public void failed(String result) {
        _callbacks.failed(result);
    }
}

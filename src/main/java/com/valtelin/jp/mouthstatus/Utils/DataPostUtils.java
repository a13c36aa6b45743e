/*
 * Sends brushing-related values (tooth statuses, used items, added brushing time and an on/off
 * flag) to the attachment database manager for the stored user, and hands the server result to one
 * registered listener. Each post method reads the parent id, parent token and saved user JSON from
 * shared preferences and stops silently if any is missing. When offline it shows an alert that
 * leads back to TopActivity; otherwise it calls postData with a fixed key and this object as the
 * callback. success and failed forward to the listener given through setCallbacks, so it has to be
 * set before any post completes.
 */
package com.valtelin.jp.mouthstatus.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.activity.TopActivity;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB.GPAttachmentDBManager;
import com.valtelin.jp.mouthstatus.Activity.HomeActivity;

/**
 * データ送信共通クラス
 *
 */

public class DataPostUtils implements GPAttachmentDBManager.ApiCallback {
    /**
     * Taken from the application object, so every instance of this class posts through the same
     * manager.
     */
    private final GPAttachmentDBManager dbManager;
    private final SharedPreferenceUtil mSharedPreferenceUtil;
    private Context mContext;

    public DataPostUtils(HomeActivity homeActivity) {
        mSharedPreferenceUtil = new SharedPreferenceUtil(homeActivity.getApplicationContext());
        GumApplication gumApplication = homeActivity.getGumApplication();

        dbManager = gumApplication.getAttachmentDBManager();

        // アラート表示と画面遷移でActivityとして使うため、Activityを保持する
        mContext = homeActivity;
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setCallbacks(OnDataPostFinish callbacks) {
        this._callbacks = callbacks;
    }

    /**
     * 成功 失敗のコールバックイベント
     */
    private OnDataPostFinish _callbacks;

    /**
     * The result string from the database manager is passed through unchanged.
     */
    public interface OnDataPostFinish {
        void success(String result);

        void failed(String result);
    }

    /**
     * Sends the string as given under the key "user.toothStatuses".
     */
    public void postToothStatus(String toothStatus) {
        // "-1" and "" are the defaults for values never saved; if any one is missing, nothing is
        // posted and neither callback runs.
        String pId = mSharedPreferenceUtil.get("parent_id", "-1");
        String pToken = mSharedPreferenceUtil.get("parent_gpToken", "-1");
        String userString = mSharedPreferenceUtil.get("api_current_user", "");

        if (!pId.equals("-1") && !pToken.equals("-1") && !userString.equals("")) {
            // Offline, no request is made and no callback fires; tapping the alert starts
            // TopActivity and finishes the current Activity, so the user leaves this screen.
            if (!Utils.isConnected(mContext)) {
                Utils.makeAlert((Activity) mContext, "0", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(mContext, TopActivity.class);
                        ((Activity) mContext).startActivity(i);
                        ((Activity) mContext).finish();
                    }
                }, null);
            } else {
                // The user id is parsed from the saved JSON on every call rather than kept in a
                // field.
                User user = new User();
                user.parseJson(userString);

                L.e("log post");
                // Passing this routes the outcome back through success and failed below.
                dbManager.postData(pId, user.getUserId(), pToken, "user.toothStatuses", toothStatus, this);
            }
        }
    }

    /**
     * Same flow as postToothStatus, but sends under "user.useItems" and writes no log line.
     */
    public void postUseItem(String items) {
        String pId = mSharedPreferenceUtil.get("parent_id", "-1");
        String pToken = mSharedPreferenceUtil.get("parent_gpToken", "-1");
        String userString = mSharedPreferenceUtil.get("api_current_user", "");

        if (!pId.equals("-1") && !pToken.equals("-1") && !userString.equals("")) {

            if (!Utils.isConnected(mContext)) {
                Utils.makeAlert((Activity) mContext, "0", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(mContext, TopActivity.class);
                        ((Activity) mContext).startActivity(i);
                        ((Activity) mContext).finish();
                    }
                }, null);
            } else {
                User user = new User();
                user.parseJson(userString);

                dbManager.postData(pId, user.getUserId(), pToken, "user.useItems", items, this);
            }
        }
    }


    /**
     * Sends the int unchanged under "user.additionBrushingTime".
     */
    public void postAddTime(int addTime) {
        String pId = mSharedPreferenceUtil.get("parent_id", "-1");
        String pToken = mSharedPreferenceUtil.get("parent_gpToken", "-1");
        String userString = mSharedPreferenceUtil.get("api_current_user", "");

        if (!pId.equals("-1") && !pToken.equals("-1") && !userString.equals("")) {

            if (!Utils.isConnected(mContext)) {
                Utils.makeAlert((Activity) mContext, "0", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(mContext, TopActivity.class);
                        ((Activity) mContext).startActivity(i);
                        ((Activity) mContext).finish();
                    }
                }, null);
            } else {
                User user = new User();
                user.parseJson(userString);

                L.e("log post");
                dbManager.postData(pId, user.getUserId(), pToken, "user.additionBrushingTime", addTime, this);
            }
        }
    }

    /**
     * The boolean is sent as a number under "user.is_addOptionBrushingTime": true becomes 1 and
     * false becomes 0.
     */
    public void postUsePlaquLevel(boolean isUse) {
        String pId = mSharedPreferenceUtil.get("parent_id", "-1");
        String pToken = mSharedPreferenceUtil.get("parent_gpToken", "-1");
        String userString = mSharedPreferenceUtil.get("api_current_user", "");

        if (!pId.equals("-1") && !pToken.equals("-1") && !userString.equals("")) {

            if (!Utils.isConnected(mContext)) {
                Utils.makeAlert((Activity) mContext, "0", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(mContext, TopActivity.class);
                        ((Activity) mContext).startActivity(i);
                        ((Activity) mContext).finish();
                    }
                }, null);
            } else {
                User user = new User();
                user.parseJson(userString);

                L.e("log post");
                int saveValue = 0;
                if (isUse) saveValue = 1;
                dbManager.postData(pId, user.getUserId(), pToken, "user.is_addOptionBrushingTime", saveValue, this);
            }
        }
    }


    /**
     * Called by the database manager when a post finishes; it forwards to the listener set through
     * setCallbacks.
     */
    @Override
    public void success(String result) {
        _callbacks.success(result);
    }

    @Override
    public void failed(String result) {
        _callbacks.failed(result);
    }
}

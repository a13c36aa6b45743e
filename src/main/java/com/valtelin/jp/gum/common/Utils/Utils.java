/*
 * Static helpers with no state of their own: connectivity checks, user agent suffixes built from
 * the version name, alert builders, image path lookup through the content resolver, and reads and
 * writes of flags in SharedPreferenceUtil. Per-user flags append getCurrentUserId to their key, so
 * each account on the device keeps its own value. That id is parsed from the stored current-user
 * JSON on every call.
 */
package com.valtelin.jp.gum.common.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.pojo.user.info.Info;
import com.valtelin.jp.gum.common.pojo.user.info.User;

/**
 * Static helpers shared by the apps: network state, user agents, alerts and the per-user flags
 * kept in SharedPreferenceUtil.
 */
public class Utils {

    /**
     * Sibling apps opened from the menu, with their package names.
     */
    public enum AppType {
        NEWS("com.valtelin.jp.gumnews"),
        BAND("com.valtelin.jp.gumband"),
        MONSTER("com.valtelin.jp.gummonster");

        /**
         * Used both as the launch target and as the id in the store link in AnatherAppStart.
         */
        private final String packageName;

        AppType(String packageName) {
            this.packageName = packageName;
        }
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * id__user of the user stored in "api_current_user", or "" when none is stored.
     */
    public static String getCurrentUserId(Context context) {
        SharedPreferenceUtil spu = new SharedPreferenceUtil(context);
        String userString = spu.get("api_current_user", "");
        if (userString.equals("")) return "";

        User user = new User();
        user.parseJson(userString);
        String id = user.getUserId();
        // A parsed user with no id also gives "", so per-user keys then fall back to the bare key
        // prefix.
        return id == null ? "" : id;
    }

    // The user agent suffixes begin with their own space, since most callers append them directly.
    public static String getBandUserAgent(Context context) {
        // E.g. with versionName 2.1.0 this gives " GumBand/2.1.0".
        return " GumBand/" + getVersionName(context);
    }

    public static String getNewsUserAgent(Context context) {
        return " GumNews/" + getVersionName(context);
    }

    public static String getTrainingUserAgent(Context context) {
        return " GumTraining/" + getVersionName(context);
    }

    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks for no extra package data; only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A missing package yields "", so the user agent then ends in a bare slash.
            return "";
        }
    }

    /**
     * Shows message as it is, with one OK button.
     */
    public static void makeAlert(Activity activity, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.alert_btn_ok, listener)
                .setCancelable(false)
                .show();
    }

    /**
     * Shows the alert for alertId. The id picks the title, the message and the buttons: first runs
     * on the first button, second on the second one where the id has two. Any other id (a server
     * error id, a web page's message) is shown as its own text with one OK button.
     */
    public static void makeAlert(Activity activity, String alertId, DialogInterface.OnClickListener first, DialogInterface.OnClickListener second) {
        // Not cancelable, so every variant closes only through one of its buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(false);
        // A null alertId reaches the final branch, because each test calls equals on the literal
        // rather than on the id.
        if ("0".equals(alertId)) {
            // 通信エラー
            builder.setTitle(R.string.alert_0_title).setMessage(R.string.alert_0_message)
                    .setPositiveButton(R.string.alert_btn_ok, first);
        } else if ("3".equals(alertId)) {
            // Bluetoothが無効
            builder.setTitle(R.string.alert_3_title).setMessage(R.string.alert_3_message)
                    .setPositiveButton(R.string.alert_btn_settings, first)
                    .setNegativeButton(R.string.alert_btn_close, second);
        } else if ("8".equals(alertId)) {
            // アプリの新しいバージョン
            builder.setTitle(R.string.alert_8_title).setMessage(R.string.alert_8_message)
                    .setPositiveButton(R.string.alert_btn_update, first)
                    .setNegativeButton(R.string.alert_btn_later, second);
        } else if ("9".equals(alertId)) {
            // 新しいファームウェア
            builder.setTitle(R.string.alert_9_title).setMessage(R.string.alert_9_message)
                    .setPositiveButton(R.string.alert_btn_update, first)
                    .setNegativeButton(R.string.alert_btn_later, second);
        } else if ("10".equals(alertId)) {
            // 電池残量不足でアップデート不可
            builder.setTitle(R.string.alert_10_title).setMessage(R.string.alert_10_message)
                    .setPositiveButton(R.string.alert_btn_ok, first);
        } else if ("11".equals(alertId)) {
            // アップデート失敗
            builder.setTitle(R.string.alert_11_title).setMessage(R.string.alert_11_message)
                    .setPositiveButton(R.string.alert_btn_ok, first);
        } else if ("12".equals(alertId)) {
            // アップデート完了
            builder.setTitle(R.string.alert_12_title).setMessage(R.string.alert_12_message)
                    .setPositiveButton(R.string.alert_btn_ok, first);
        } else {
            builder.setMessage(alertId).setPositiveButton(R.string.alert_btn_ok, first);
        }
        builder.show();
    }

    public static void makeAlert(Activity activity, String title, String message, String buttonLabel, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonLabel, listener)
                .setCancelable(false)
                .show();
    }

    /**
     * Two buttons; the dialog is returned so the caller can close it. Back closes it too.
     */
    public static Dialog makeAlert(Activity activity, String title, String message, String positiveLabel, String negativeLabel,
                                   DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveLabel, positive)
                .setNegativeButton(negativeLabel, negative)
                .show();
    }

    /**
     * Asks for the location permission that the Bluetooth scan needs; listener runs on OK.
     */
    public static void makeLocatinoAlert(Activity activity, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.alert_location_title)
                .setMessage(R.string.alert_location_message)
                .setPositiveButton(R.string.alert_btn_ok, listener)
                .setCancelable(false)
                .show();
    }

    public static void makeLogOutAlert(Activity activity, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.alert_logout_message)
                .setPositiveButton(R.string.alert_btn_logout, listener)
                .setNegativeButton(R.string.alert_btn_cancel, null)
                .show();
    }

    /**
     * File path of a picked image, or null when the provider gives none.
     */
    public static String getUriFomtIntentData(Context context, Uri uri) {
        // Document URIs come from the system picker. Only the media documents provider is
        // resolved; other document providers give null.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // e.g. "image:123" from the media documents provider
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // The part after the colon is the row id, so "image:123" queries _ID = 123 in the
                // external images table.
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{docId.split(":")[1]});
            }
            return null;
        } else if ("content".equals(uri.getScheme())) {
            // A plain content URI is queried for its own DATA column, with no filter.
            return getDataColumn(context, uri, null, null);
        } else if ("file".equals(uri.getScheme())) {
            // A file URI already carries the path.
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // Only the DATA column is projected, so index 0 is the file path.
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor == null) return null;
        try {
            // Only the first row is read, and an empty result gives null; the finally closes the
            // cursor on both paths.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Whether the attachment's offline logs are fetched after connecting. A family account does
     * not use them: offline logs are posted under the parent only.
     */
    public static boolean isGetOfflineLog(Context context) {
        return !isUseFamily(context);
    }

    public static boolean isUploadOfflineLog(Context context) {
        SharedPreferenceUtil spu = new SharedPreferenceUtil(context);
        // The key is the prefix plus the current user id, with default false, so a new user starts
        // with upload off.
        return spu.get(SharedPreferenceUtil.IS_UPLOAD_OFFLINE_LOG + getCurrentUserId(context), false);
    }

    public static void setUploadOfflineLog(Context context, boolean isUpload) {
        SharedPreferenceUtil spu = new SharedPreferenceUtil(context);
        // Written under the same per-user key that isUploadOfflineLog reads, so switching the
        // current user also switches the flag.
        spu.set(SharedPreferenceUtil.IS_UPLOAD_OFFLINE_LOG + getCurrentUserId(context), isUpload);
    }

    /**
     * Whether to ask with a dialog before posting offline logs; true until a setting says otherwise.
     */
    public static boolean isViewOfflineLogDialog(Context context) {
        SharedPreferenceUtil spu = new SharedPreferenceUtil(context);
        // Keyed per user like the upload flag, so each account keeps its own choice.
        return spu.get(SharedPreferenceUtil.IS_VIEW_OFFLINE_LOG_DIALOG + getCurrentUserId(context), true);
    }

    /**
     * True when the account in "api_user_info" has family members.
     */
    public static boolean isUseFamily(Context context) {
        SharedPreferenceUtil spu = new SharedPreferenceUtil(context);
        String infoString = spu.get("api_user_info", "");
        // No stored info means no family, so isGetOfflineLog then returns true.
        if (infoString.equals("")) return false;

        Info info = new Info();
        info.parseJson(infoString);
        // Counts only the families list, e.g. a parent with two family members gives true and one
        // with none gives false.
        return info.result.users.families.size() > 0;
    }

    // The tutorial flags below answer whether the tutorial was seen. Nothing else sets them, so
    // the first ask answers false and marks the tutorial as seen.
    public static boolean isTutorialHome(Context context) {
        // Per-user key, so after switching users the home tutorial shows again for a user who has
        // not seen it.
        return isTutorialSeen(context, SharedPreferenceUtil.TUTORIAL_PLAY_HOME + getCurrentUserId(context));
    }

    public static boolean isTutorialChart(Context context) {
        // No user id in this key, so the chart tutorial shows once per device, not once per user.
        return isTutorialSeen(context, SharedPreferenceUtil.TUTORIAL_CHART);
    }

    public static boolean isTutorialOfflineLog(Context context) {
        return isTutorialSeen(context, SharedPreferenceUtil.TUTORIAL_OFFLINE_LOG + getCurrentUserId(context));
    }

    private static boolean isTutorialSeen(Context context, String key) {
        SharedPreferenceUtil spu = new SharedPreferenceUtil(context);
        // Two calls in a row therefore return false, then true, so a caller must read once and
        // keep the answer.
        boolean seen = spu.get(key, false);
        if (!seen) spu.set(key, true);
        return seen;
    }

    public static boolean isParentId(Context context) {
        SharedPreferenceUtil spu = new SharedPreferenceUtil(context);
        // The default "-1" means no parent is logged in; any other stored value, even an empty
        // one, counts as logged in.
        return !"-1".equals(spu.get("parent_id", "-1"));
    }

    public static int getColor(Context context, int colorResId) {
        // Context.getColor exists from API 23; older versions use the Resources call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(colorResId);
        }
        return context.getResources().getColor(colorResId);
    }

    /**
     * "m:ss", e.g. 210 gives "3:30".
     */
    public static String getStringFromSecconds(int sec) {
        // Integer division gives the minutes and the seconds are padded to two digits, e.g. 65
        // gives "1:05". Minutes are not carried into hours, so 3600 gives "60:00".
        return String.format("%d:%02d", sec / 60, sec % 60);
    }

    public static Point overrideGetSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public static float convertDpToPx(Context context, int dp) {
        // density is the dp-to-px scale factor, e.g. 16 dp at density 2.0 gives 32.0 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Opens the sibling app, or its store page when it is not installed.
     */
    public static void AnatherAppStart(AppType appType, Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(appType.packageName);
        // A null launch intent means the package is not installed or has no launcher activity.
        if (intent == null) {
            // The market scheme hands the package id to the store app installed on the device.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appType.packageName));
        }
        activity.startActivity(intent);
    }
}

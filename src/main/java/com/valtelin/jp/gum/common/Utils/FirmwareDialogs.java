/*
 * Keeps one shared progress fragment for both the firmware download and the upload. showProgress
 * creates it on first use and posts the title change and the first show to the UI thread.
 * closeProgress clears it and posts the dismiss. Both methods are synchronized on the singleton,
 * so mProgress changes under one lock while the view work runs later on the main thread.
 */
package com.valtelin.jp.gum.common.Utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.valtelin.jp.gum.common.Handler.MyLifecycleHandler;
import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.fragment.GumProgressFragment;

/**
 * ファームウェア更新のProgressDialog. One dialog for the download and the upload; the upload
 * progress only changes its title. The calls come from SDK and network threads, so the dialog is
 * touched on the UI thread only.
 */
public class FirmwareDialogs {

    private static final FirmwareDialogs instance = new FirmwareDialogs();

    /**
     * Null means no firmware dialog is in progress; set by the first show and cleared only by
     * closeProgress.
     */
    private GumProgressFragment mProgress;

    private FirmwareDialogs() {
    }

    public static FirmwareDialogs getInstance() {
        return instance;
    }

    //ダウンロード中
    public void showDLProgress(Activity activity) {
        showProgress(activity, activity.getString(R.string.firmware_dialog_download));
    }

    //アップロード中(progressは0から100)
    public void showUPProgress(Activity activity, float progress) {
        // The cast truncates the value for the format, e.g. 42.9 shows as 42.
        showProgress(activity, activity.getString(R.string.firmware_dialog_upload, (int) progress));
    }

    private synchronized void showProgress(final Activity activity, final String title) {
        // In the background no fragment is created, so a later closeProgress returns false.
        if (MyLifecycleHandler.isBackGround()) return;

        if (mProgress == null) mProgress = new GumProgressFragment();
        final GumProgressFragment progress = mProgress;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setTitle(title);
                // The title is set before this check, so repeated calls on a dialog that is
                // already shown only update its text.
                if (activity.isFinishing() || progress.isShowing()) return;
                progress.setCancelable(false);
                progress.show(activity.getFragmentManager(), GumProgressFragment.class.getName());
            }
        });
    }

    /**
     * Returns whether a firmware dialog was up; GumApplication reads true on a disconnect as an
     * update broken off.
     */
    public synchronized boolean closeProgress() {
        if (mProgress == null) return false;

        final GumProgressFragment progress = mProgress;
        // Cleared before the post, so the next show builds a new fragment instead of reusing the
        // one being dismissed.
        mProgress = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // dismissAllowingStateLoss also works after the activity has saved its state, when
                // a plain dismiss would throw.
                if (progress.isShowing()) progress.dismissAllowingStateLoss();
            }
        });
        return true;
    }
}

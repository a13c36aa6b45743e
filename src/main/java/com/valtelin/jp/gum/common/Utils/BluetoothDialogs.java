/*
 * Shows and closes the Bluetooth-related dialogs (Bluetooth disabled, connection failed,
 * connecting progress) for any activity through one shared instance. It holds at most one
 * connection-failed dialog and one progress fragment at a time. Each show method runs its work on
 * the UI thread of the given activity and does nothing if the app is in the background, the
 * activity is finishing, or the same dialog is already showing. The progress fragment is dropped
 * when closed and created again on the next show, while the connection-failed dialog is kept and
 * reused.
 */
package com.valtelin.jp.gum.common.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.valtelin.jp.gum.common.Handler.MyLifecycleHandler;
import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.fragment.DialogNotConnect;
import com.valtelin.jp.gum.common.fragment.GumProgressFragment;

/**
 * State原因のDialog showをここで行う.View終了時に止めること
 */

public class BluetoothDialogs {
    /**
     * Created eagerly when the class loads, so every caller of getInstance shares the same dialog
     * fields.
     */
    private static final BluetoothDialogs instance = new BluetoothDialogs();

    /**
     * Created on the first showFailAlert call and kept afterwards, so later calls reuse the same
     * fragment and its isShowing state.
     */
    private DialogNotConnect mDialog;
    /**
     * Null whenever no progress is in use; set inside the show runnables and cleared only after a
     * successful dismiss.
     */
    private GumProgressFragment mProgress;

    private BluetoothDialogs()
    {
    }

    public static BluetoothDialogs getInstance() {
        return instance;
    }

    //Bluetoothが無効になった場合のAlert
    public void showDisableBluetoothDialog(final Context context){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The context must be an Activity, because it is cast both for runOnUiThread and
                // for building the alert.
                Utils.makeAlert(((Activity)context), "3",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The positive button opens the system Bluetooth settings screen
                                // so the user can turn Bluetooth back on.
                                Intent mIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                                context.startActivity(mIntent);
                                dialogInterface.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
            }
        });
    }

    public void showFailAlert(final Activity activity, final OnBluetoothDialogListener onBluetoothDialogListener){

        // Checked on the calling thread before anything is created, so nothing is shown or
        // allocated while the app is in the background.
        if (MyLifecycleHandler.isBackGround()) return;

        // The dialog is created on the caller's thread, before the runnable is posted, so the
        // runnable can always use mDialog.
        if (mDialog == null) mDialog = new DialogNotConnect();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This guard keeps the same fragment from being shown twice when several failures
                // are reported close together.
                if (activity.isFinishing() || mDialog.isShowing()) return;

                mDialog.show(activity.getFragmentManager(),  DialogNotConnect.class.getName());

                mDialog.setCancelable(false);
                // The callback is set again on every show, so only the listener from the most
                // recent call gets the reconnect or cancel result.
                mDialog.setNotConnectDialog(new DialogNotConnect.NotConnectDialog() {
                    @Override
                    public void onReconnect() {
                        // The dialog is dismissed before the listener runs, so a new failure
                        // reported from onReconnect can show it again.
                        mDialog.dismiss();
                        onBluetoothDialogListener.onReconnect();
                    }
                    @Override
                    public void onCancel() {
                        onBluetoothDialogListener.onCancel();
                    }
                });
            }
        });

    }

    public void closeFailAlert(){
        // The instance is kept after dismissing, so showFailAlert reuses it.
        if (mDialog != null) mDialog.dismiss();
    }


    //ProgressDialogの終了
    public void closeProgress(){
        L.d("progress close");
        // Returns early when there is no fragment or it is not showing; in the second case the
        // fragment is kept and reused by the next show.
        if (mProgress == null) return;
        if (!mProgress.isShowing()) return;
        L.d("progress close");
        mProgress.dismiss();
        // Clearing the field makes the next showProgress or showOfflineProgress build a new
        // fragment.
        mProgress = null;
    }

    //ProgressDialogの終了
    public void closeProgress(Activity activity){
        L.d("progress close");
        if (mProgress == null) return;
        if (!mProgress.isShowing())  return;
        L.d("progress close");
        mProgress.dismiss();
        mProgress = null;
    }

    public void showProgress(final Activity activity){
        if (MyLifecycleHandler.isBackGround()) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The fragment is created on the UI thread, so mProgress is only assigned there.
                if (mProgress == null) mProgress = new GumProgressFragment();

                // If a progress is already showing, for example the offline one, this call leaves
                // it as it is and does not change its title.
                if (activity.isFinishing() || mProgress.isShowing()) return;
                mProgress.show(activity.getFragmentManager(), GumProgressFragment.class.getName());
                mProgress.setTitle(activity.getString(R.string.progless_dialog_connect_device));
                mProgress.setCancelable(false);
            }
        });


    }

    public void showOfflineProgress(final Activity activity){
        if (MyLifecycleHandler.isBackGround()) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mProgress == null) mProgress = new GumProgressFragment();

                if (activity.isFinishing() || mProgress.isShowing()) return;
                mProgress.show(activity.getFragmentManager(), GumProgressFragment.class.getName());
                // Same as showProgress except for the title resource used while offline logs are
                // being sent.
                mProgress.setTitle(activity.getString(R.string.progless_dialog_connect_offlinelog));
                mProgress.setCancelable(false);
            }
        });
    }

    /**
     * Receives the user's choice from the connection-failed dialog.
     */
    public interface OnBluetoothDialogListener {
        public void onCancel();
        public void onReconnect();
    }
}

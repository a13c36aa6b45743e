/*
 * Shows a two-button alert and passes the choice to a NotConnectDialog callback. An isShowing flag
 * is raised in show() and lowered by dismiss() or onDismiss(), so callers can test it at any time.
 * Because of that flag, dismiss() does nothing on an instance that is not currently showing.
 */
package com.valtelin.jp.gum.common.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.valtelin.jp.gum.common.R;

/**
 * アタッチメントに接続できなかった時のダイアログ: reconnect or cancel. The listener is read when a
 * button is pressed, so it may be set after show(). Either button closes the dialog.
 */
public class DialogNotConnect extends DialogFragment {

    /**
     * Receiver of the button presses: onReconnect handles the positive button and onCancel handles
     * the negative one.
     */
    public interface NotConnectDialog {
        public void onReconnect();
        public void onCancel();
    }

    private NotConnectDialog mNotConnectDialog;
    private boolean isShowing = false;

    public void setNotConnectDialog(NotConnectDialog notConnectDialog) {
        mNotConnectDialog = notConnectDialog;
    }

    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Raised before super.show, so a check made right after show() already sees true, even
        // though the dialog is only committed later.
        isShowing = true;
        super.show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.not_connect_title)
                .setMessage(R.string.not_connect_message)
                .setPositiveButton(R.string.not_connect_reconnect, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mNotConnectDialog.onReconnect();
                    }
                })
                .setNegativeButton(R.string.not_connect_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mNotConnectDialog.onCancel();
                    }
                })
                .create();
    }

    /**
     * BluetoothDialogs.closeFailAlert may call this on an instance that was never shown, which has
     * no FragmentManager; nothing is done then.
     */
    @Override
    public void dismiss() {
        if (!isShowing) return;
        // Cleared before super.dismiss, so a second dismiss() call returns at the guard above.
        isShowing = false;
        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Also cleared here, because a button press or a back-key cancel closes the dialog without
        // calling dismiss() on this fragment.
        isShowing = false;
        super.onDismiss(dialog);
    }
}

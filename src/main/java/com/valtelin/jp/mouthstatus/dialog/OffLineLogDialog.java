/*
 * Builds a titleless dialog with a transparent background from dialog_offline_log and wires each
 * of its two buttons to the listener, followed by dismiss. SetOnOfflineLogListener must be called
 * before either button is tapped, because the click handlers call the listener without a null
 * check. The listener lives only in a field, so an instance the system rebuilds needs it set
 * again.
 */
package com.valtelin.jp.mouthstatus.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.valtelin.jp.mouthstatus.R;

/**
 * Asks whether to upload the brushing logs stored on the attachment. It must be answered with OK
 * or cancel (Back does not close it), and the listener is told which.
 */
public class OffLineLogDialog extends DialogFragment {

    private OnOfflineLogListener onOfflineLogListener;

    /**
     * 選択結果を受け取るリスナーのセット
     * @param l リスナー
     */
    public void SetOnOfflineLogListener(OnOfflineLogListener l) {
        onOfflineLogListener = l;
    }

    /**
     * アタッチメント・ログをアップロードするかの選択結果
     */
    public interface OnOfflineLogListener {
        void onOfflineLogSelectOK();
        void onOfflineLogSelectCansel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // requestFeature has to run before setContentView or Android throws, so the window is
        // prepared first.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The flag is set on the DialogFragment, not on the Dialog, because the fragment controls
        // cancelling for the dialog it manages.
        setCancelable(false);

        dialog.setContentView(R.layout.dialog_offline_log);
        dialog.findViewById(R.id.offline_log_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so the choice is reported while the dialog is
                // still showing.
                onOfflineLogListener.onOfflineLogSelectOK();
                dismiss();
            }
        });
        dialog.findViewById(R.id.offline_log_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOfflineLogListener.onOfflineLogSelectCansel();
                dismiss();
            }
        });

        return dialog;
    }
}

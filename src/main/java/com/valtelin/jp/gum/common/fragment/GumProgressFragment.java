/*
 * A progress dialog with a title. The title text is kept in mTitle until the Dialog exists, and
 * onCreateDialog copies it into the view. The show(), dismiss() and onDismiss() overrides keep the
 * isShowing flag between them, so it can be read at any time.
 */
package com.valtelin.jp.gum.common.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.valtelin.jp.gum.common.R;

/**
 * 進行中ダイアログ: a spinner with a title. setTitle works before and after show. isShowing is
 * true from show() until the dialog is dismissed, because show() only schedules the dialog.
 */
public class GumProgressFragment extends DialogFragment {

    private String mTitle;
    private boolean isShowing = false;

    public void setTitle(String title) {
        mTitle = title;
        // getDialog() is null until onCreateDialog has run, and in that case onCreateDialog
        // applies the stored title instead.
        if (getDialog() != null) {
            ((TextView) getDialog().findViewById(R.id.gum_progress_title)).setText(title);
        }
    }

    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        isShowing = true;
        super.show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_gum_progress);
        ((TextView) dialog.findViewById(R.id.gum_progress_title)).setText(mTitle);
        return dialog;
    }

    @Override
    public void dismiss() {
        // Unlike DialogNotConnect there is no guard, so dismiss() always reaches super.dismiss.
        isShowing = false;
        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        isShowing = false;
        super.onDismiss(dialog);
    }
}

/*
 * Shows a fullscreen, titleless dialog for choosing the plaque state of one tooth. onCreateDialog
 * sets the layout, binds the views, then calls initDialog. initDialog reads the current level and
 * tooth number from the fragment arguments and highlights the matching option. Tapping an option
 * reports its level code and the stored tooth number to the listener, then dismisses. The caller
 * must supply arguments and set the listener before the user can tap an option.
 */
package com.valtelin.jp.mouthstatus.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.mouthstatus.R;

public class PlaqueLevelDialog extends DialogFragment {
    @Bind(R.id.plaque_image) ImageView plaqueImage;
    @Bind(R.id.plaque_text1) TextView plaqueText1;
    @Bind(R.id.plaque_text2) TextView plaqueText2;
    @Bind(R.id.plaque_text3) TextView plaqueText3;
    @Bind(R.id.plaque_text_notooth) TextView plaqueTextNoTooth;
    @Bind(R.id.plaque_text_nomal) TextView plaqueTextNomal;

    /**
     * The option handlers call this without a null check, so it must be set before the dialog is
     * shown.
     */
    private OnChangePlaqueLevelListener onChangePlaqueLevelListener;

    /**
     * Tooth number copied from the "dentalId" argument in initDialog and returned unchanged with
     * every level choice; it stays 0 until then.
     */
    private int dId = 0;

    /**
     * プラークレベル変更リスナーをセット
     * @param l リスナー
     */
    public void SetOnChangePlaqueLevelListener(OnChangePlaqueLevelListener l) {
        onChangePlaqueLevelListener = l;
    }

    /**
     * プラークレベルが変更されたことを通知するリスナー
     */
    public interface OnChangePlaqueLevelListener {
        /**
         * プラークレベルが変更されたことを通知する
         *
         * @param level プラークレベル
         * @param dentalId 歯番号
         */
        void onChangePlaqueLevel(int level, int dentalId);
    }

    /**
     * Level codes sent are 1 to 3 for the levels, 0 for normal and -1 for no tooth, the same codes
     * initDialog reads from "level".
     */
    @OnClick(R.id.plaque_text1)
    void setLevel1() {
        onChangePlaqueLevelListener.onChangePlaqueLevel(1, dId);
        this.dismiss();
    }
    @OnClick(R.id.plaque_text2)
    void setLevel2() {
        onChangePlaqueLevelListener.onChangePlaqueLevel(2, dId);
        this.dismiss();
    }
    @OnClick(R.id.plaque_text3)
    void setLevel3() {
        onChangePlaqueLevelListener.onChangePlaqueLevel(3, dId);
        this.dismiss();
    }
    @OnClick(R.id.plaque_text_nomal)
    void setNomal() {
        onChangePlaqueLevelListener.onChangePlaqueLevel(0, dId);
        this.dismiss();
    }
    @OnClick(R.id.plaque_text_notooth)
    void setNotooth() {
        onChangePlaqueLevelListener.onChangePlaqueLevel(-1, dId);
        this.dismiss();
    }

    /**
     * Dismisses without calling the listener, so the stored level is left unchanged.
     */
    @OnClick(R.id.dialog_close)
    void close() {
        this.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // requestFeature has to come before setContentView, since Android rejects window features
        // requested after content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The transparent window background lets only the layout's own drawing show around the
        // dialog content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(R.layout.dialog_plaque_level);
        // Binding must follow setContentView so the views exist, and must precede initDialog,
        // which uses the bound fields.
        ButterKnife.bind(this, dialog);

        initDialog();

        return dialog;
    }

    /**
     * Picks the image and highlighted option from the "level" argument, which defaults to 0
     * (normal) when absent. For example, level 2 shows the level-2 image and marks plaqueText2
     * selected with white text. A value outside -1 to 3 matches no branch, so no option is
     * highlighted and the image is left as the layout defines it.
     */
    private void initDialog() {
        // Requires arguments to have been set; a null bundle would fail on the next line.
        Bundle bundle = getArguments();
        int level = bundle.getInt("level", 0);
        dId = bundle.getInt("dentalId", 0);

        if (level == 0) {
            plaqueImage.setImageResource(R.drawable.plaque_dialog_normal);
            plaqueTextNomal.setSelected(true);
            plaqueTextNomal.setTextColor(Utils.getColor(getActivity().getApplicationContext(), R.color.white));
        } else if (level == -1) {
            plaqueImage.setImageResource(R.drawable.plaque_dialog_notooth);
            plaqueTextNoTooth.setSelected(true);
            plaqueTextNoTooth.setTextColor(Utils.getColor(getActivity().getApplicationContext(), R.color.white));
        } else if (level == 1) {
            plaqueImage.setImageResource(R.drawable.plaque_dialog_level1);
            plaqueText1.setSelected(true);
            plaqueText1.setTextColor(Utils.getColor(getActivity().getApplicationContext(), R.color.white));
        } else if (level == 2) {
            plaqueImage.setImageResource(R.drawable.plaque_dialog_level2);
            plaqueText2.setSelected(true);
            plaqueText2.setTextColor(Utils.getColor(getActivity().getApplicationContext(), R.color.white));
        } else if (level == 3) {
            plaqueImage.setImageResource(R.drawable.plaque_dialog_level3);
            plaqueText3.setSelected(true);
            plaqueText3.setTextColor(Utils.getColor(getActivity().getApplicationContext(), R.color.white));
        }
    }
}

/*
 * Lets the user tick up to four numbered items, starting from the selection stored in the current
 * user saved in shared preferences. onCreateDialog binds the views and calls initItems, which
 * loads the user and checks the stored items. OK joins the checked item numbers into a comma list,
 * writes the list back into the saved user, passes it to the listener and dismisses. Skip and
 * close dismiss without saving or notifying.
 */
package com.valtelin.jp.mouthstatus.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.mouthstatus.R;

public class QAitemDialog extends DialogFragment {

    @Bind(R.id.check_box_1) CheckBox item1Check;
    @Bind(R.id.check_box_2) CheckBox item2Check;
    @Bind(R.id.check_box_3) CheckBox item3Check;
    @Bind(R.id.check_box_4) CheckBox item4Check;

    /**
     * buttonOk calls this without a null check, so it must be set before OK can be tapped.
     */
    private OnSendSelectItemsListener onSendSelectItemsListener;

    /**
     * Created in initItems and reused by buttonOk, which therefore relies on onCreateDialog having
     * run first.
     */
    private SharedPreferenceUtil mSharedPreferenceUtil;

    /**
     * Parsed once in initItems; buttonOk changes only useItem before saving the whole object.
     */
    private User current;

    /**
     * 選択したアイテムを送信するリスナーのセット
     * @param l リスナー
     */
    public void SetOnSendSelectItemsListener(OnSendSelectItemsListener l) {
        onSendSelectItemsListener = l;
    }

    /**
     * 選択したアイテムを送信する
     */
    public interface OnSendSelectItemsListener {
        /**
         * 選択したアイテムを送信する
         * @param items 選択したアイテム文字列 "1,2"の形式
         */
        void onSendSelectItems(String items);
    }

    /**
     * Row taps toggle the box, so a second tap on the same row clears it again.
     */
    @OnClick(R.id.item_select_1)
    void selectItem1() {
        item1Check.setChecked(!item1Check.isChecked());
    }

    @OnClick(R.id.item_select_2)
    void selectItem2() {
        item2Check.setChecked(!item2Check.isChecked());
    }

    @OnClick(R.id.item_select_3)
    void selectItem3() {
        item3Check.setChecked(!item3Check.isChecked());
    }

    @OnClick(R.id.item_select_4)
    void selectItem4() {
        item4Check.setChecked(!item4Check.isChecked());
    }

    @OnClick(R.id.button_skip)
    void buttonSkip() {
        this.dismiss();
    }

    @OnClick(R.id.button_ok)
    void buttonOk() {
        // Builds the list in ascending order, adding a comma only when the list is not empty. For
        // example, with boxes 2 and 4 checked it goes "" to "2" to "2,4". With nothing checked, an
        // empty string is saved and sent.
        String items="";

        if (item1Check.isChecked()) items+="1";
        if (item2Check.isChecked()) {
            if (!items.isEmpty()) items+=",";
            items+="2";
        }
        if (item3Check.isChecked()) {
            if (!items.isEmpty()) items+=",";
            items+="3";
        }
        if (item4Check.isChecked()) {
            if (!items.isEmpty()) items+=",";
            items+="4";
        }

        // アイテムリスト更新
        current.useItem = items;
        // Re-serializing the whole user keeps the other fields as parsed in initItems, replacing
        // only useItem.
        mSharedPreferenceUtil.set("api_current_user", current.asJsonString());

        // The listener is notified only after the preference has been written.
        onSendSelectItemsListener.onSendSelectItems(items);
        this.dismiss();
    }

    @OnClick(R.id.dialog_close)
    void buttonClose() {
        this.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(R.layout.dialog_item);
        ButterKnife.bind(this, dialog);

        initItems();

        return dialog;
    }

    private void initItems() {

        mSharedPreferenceUtil = new SharedPreferenceUtil(getActivity().getApplicationContext());

        current = new User();
        // "-1" is the fallback passed when no user has been stored under this key.
        current.parseJson(mSharedPreferenceUtil.get("api_current_user", "-1"));
        String items = current.useItem;

        if (!items.isEmpty()) {
            // Splits a list such as "1,3" and checks each entry. A value with no comma is checked
            // directly.
            if (items.contains(",")) {
                String[] item = items.split(",");
                for (String i : item) {
                    checkitem(i);
                }
            } else {
                checkitem(items);
            }
        }
    }

    /**
     * Matches exact strings only, so entries outside "1" to "4", or entries with extra spaces,
     * check nothing.
     */
    private void checkitem(String item) {
        if ("1".equals(item)) {
            item1Check.setChecked(true);
        } else if ("2".equals(item)) {
            item2Check.setChecked(true);
        } else if ("3".equals(item)) {
            item3Check.setChecked(true);
        } else if ("4".equals(item)) {
            item4Check.setChecked(true);
        }
    }
}

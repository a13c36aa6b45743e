/*
 * The constructor stores the sign-up URL under args_news_url, so every instance, including one the
 * system rebuilds through this no-arg constructor, opens the same page.
 */
package com.valtelin.jp.mouthstatus.dialog;

import android.os.Bundle;

import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.fragment.DialogInfo;

/**
 * DRS 未連携のユーザーに表示するポップアップです。The full-screen page of DialogInfo, on
 * DRS_SIGN_UP_URL; it dismisses when the page sends its close command.
 */
public class PoppuDrsDialog extends DialogInfo {

    public PoppuDrsDialog() {
        Bundle args = new Bundle();
        args.putString("args_news_url", URLs.DRS_SIGN_UP_URL);
        setArguments(args);
    }
}

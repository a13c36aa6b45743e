/*
 * A single no-argument callback; the implementer decides which screen opens next.
 */
package com.valtelin.jp.gum.common.fragment;

/**
 * Account entry of the settings screen.
 */
public interface OnSettingAccountClickListener {
    public void onSettingAccountClick();
}

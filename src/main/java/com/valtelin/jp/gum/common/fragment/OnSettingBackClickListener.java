/*
 * SettingsTermsFragment also calls this when its web page sends the close command.
 */
package com.valtelin.jp.gum.common.fragment;

/**
 * Back button of a settings sub-screen.
 */
public interface OnSettingBackClickListener {
    public void onBackClickListener();
}

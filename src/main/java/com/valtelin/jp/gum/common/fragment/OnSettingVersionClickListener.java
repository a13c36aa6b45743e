/*
 * A single no-argument callback; the implementer decides what version details to show.
 */
package com.valtelin.jp.gum.common.fragment;

/**
 * Version entry of the settings screen.
 */
public interface OnSettingVersionClickListener {
    public void onSettingVersionClick();
}

/*
 * A single no-argument callback; the implementer opens the matching sub-screen.
 */
package com.valtelin.jp.gum.common.fragment;

/**
 * "Brushing too hard" entry of the settings screen.
 */
public interface OnSettingStopTooHardClickListener {
    public void onSettingStopTooHardClick();
}

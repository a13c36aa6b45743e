/*
 * A single callback that takes no arguments and returns no value.
 */
package com.valtelin.jp.gum.common.fragment;

/**
 * Asked by the settings screen to show the offline log tutorial before the settings.
 */
public interface OnOfflineLogTutorila {
    public void onOfflineLogTutorial();
}

/*
 * Callbacks only: implementations choose what to show, and neither callback returns a result.
 */
package com.valtelin.jp.gum.common.fragment;

/**
 * DRS pages opened from a web screen: the DRS tutorial, or the DRS settings page at url.
 */
public interface OnDrsStartTutorialListen {
    public void onDrsStart();
    public void onDrsSetting(String url);
}

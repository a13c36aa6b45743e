/*
 * A single no-argument callback; the implementer decides how the terms are shown.
 */
package com.valtelin.jp.gum.common.fragment;

/**
 * Terms of use entry of the settings screen.
 */
public interface OnSettingTermsClickListener {
    public void onSettingTermsClick();
}

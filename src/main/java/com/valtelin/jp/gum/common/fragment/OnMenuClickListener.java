/*
 * The touch handlers here toggle the menu only when IsOpenMenu is true and IsAnimation is false.
 */
package com.valtelin.jp.gum.common.fragment;

/**
 * The side menu: screens toggle it and ask whether it is open or still animating.
 */
public interface OnMenuClickListener {
    public void onMenuClick();
    public boolean IsOpenMenu();
    public boolean IsAnimation();
}

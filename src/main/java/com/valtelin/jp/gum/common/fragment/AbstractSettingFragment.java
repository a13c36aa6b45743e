/*
 * Declares one abstract getter, so callers can read the container width of any settings screen
 * without knowing its concrete class.
 */
package com.valtelin.jp.gum.common.fragment;

import android.app.Fragment;

/**
 * Base of the settings and tutorial screens; each keeps the width of its container from
 * onCreateView.
 */
public abstract class AbstractSettingFragment extends Fragment {

    public abstract int getContainerWidth();
}

/*
 * An empty fragment that creates no view of its own and holds no state, so everything it does
 * comes from the default Fragment behaviour.
 */
package com.valtelin.jp.gum.common.fragment;

import android.app.Fragment;

/**
 * 歯ブラシ交換画面: the menu now opens DrsFragment instead; only the class name is still checked
 * by the home screen's back key.
 */
public class BrushChengeFragment extends Fragment {

    public BrushChengeFragment() {
        // Required empty public constructor
    }
}

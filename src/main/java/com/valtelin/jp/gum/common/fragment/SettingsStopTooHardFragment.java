/*
 * Inflates a screen with one switch bound to a stored boolean preference. The switch starts from
 * the stored value, which defaults to on, and every change is written back at once. A full-screen
 * click area takes taps so they do not reach the views behind it. Tapping the header sends a back
 * request to the registered listener. onCreateView records the container's width for
 * getContainerWidth.
 */
package com.valtelin.jp.gum.common.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;

/**
 * 力の入れすぎ防止画面のフラグメント: 警告の ON/OFF を PREF_STOP_TOO_HARD (Boolean, 初期値 ON) に保存
 * <p />
 * Use the {@link SettingsStopTooHardFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsStopTooHardFragment extends AbstractSettingFragment {

    private OnSettingBackClickListener mOnSettingBackClickListener;
    /**
     * Static, so newInstance can store the activity before the fragment exists; onAttach later
     * overwrites it.
     */
    private static Activity mParentActivity;

    /**
     * Zero until onCreateView runs. It holds the container's width at that moment, so a container
     * that has not been laid out yet also gives zero.
     */
    private int containerWidth;

    @Override
    public int getContainerWidth() {
        return containerWidth;
    }

    public void setOnSettingBackClickListener(OnSettingBackClickListener onSettingBackClickListener) {
        mOnSettingBackClickListener = onSettingBackClickListener;
    }

    public SettingsStopTooHardFragment() {
    }

    /**
     * The bundle stays empty, because all state comes from the static activity and the stored
     * preferences.
     */
    public static SettingsStopTooHardFragment newInstance(Activity parentActivity) {
        SettingsStopTooHardFragment fragment = new SettingsStopTooHardFragment();
        Bundle args = new Bundle();

        mParentActivity = parentActivity;

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // container must not be null here, so this fragment has to be added into a view group.
        containerWidth = container.getWidth();

        View rootView = inflater.inflate(R.layout.fragment_settings_stop_too_hard, container, false);
        if (rootView != null) {
            // 下の画面にタップを通さない
            LinearLayout mDummyClickArea = (LinearLayout) rootView.findViewById(R.id.settings_stop_too_hard_dummy_click_area);
            // Setting a listener makes the area clickable, even though the handler does nothing,
            // so the area consumes taps instead of passing them on.
            mDummyClickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // DO NOTHING
                }
            });

            final SharedPreferenceUtil spu = new SharedPreferenceUtil(mParentActivity.getApplicationContext());
            Switch aSwitch = (Switch) rootView.findViewById(R.id.settings_stop_too_hard_switch);
            // setChecked runs before the listener is attached, so restoring the stored value does
            // not write it back.
            aSwitch.setChecked(spu.get(SharedPreferenceUtil.PREF_STOP_TOO_HARD, true));
            aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Each toggle is saved at once with no confirm step, so leaving the screen by
                    // any route keeps the last position.
                    spu.set(SharedPreferenceUtil.PREF_STOP_TOO_HARD, isChecked);
                }
            });

            View backView = rootView.findViewById(R.id.settings_stop_too_hard_header);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, header taps do nothing.
                    if (mOnSettingBackClickListener != null) {
                        mOnSettingBackClickListener.onBackClickListener();
                    }
                }
            });
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParentActivity = activity;
    }
}

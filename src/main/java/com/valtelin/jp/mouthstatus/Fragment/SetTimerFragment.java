/*
 * Lets the user pick an extra brushing time in half-minute steps, from 0:00 up to 20:00, using two
 * number pickers. onCreateView loads the current user from shared preferences as JSON, seeds the
 * pickers and the label from its additionBrushingTime, and binds the header click. Every picker
 * change goes through valueChange, which rebuilds the label, writes the seconds back under the
 * same preference key and posts them through DataPostUtils. The parent activity is kept in a
 * static field that newInstance and onAttach set, and it serves both the preferences and back
 * navigation.
 */
package com.valtelin.jp.mouthstatus.Fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.fragment.AbstractSettingFragment;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.mouthstatus.Activity.HomeActivity;
import com.valtelin.jp.mouthstatus.R;
import com.valtelin.jp.mouthstatus.Utils.DataPostUtils;

import java.lang.reflect.Field;

/**
 * Screen for setting the base brushing time.
 * Use the {@link SetTimerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SetTimerFragment extends AbstractSettingFragment {
    /**
     * Width of the parent container, read in onCreateView and returned by getContainerWidth; it is
     * zero if the container has not been laid out yet.
     */
    private int containerWidth;
    private TextView mBaseTime;
    /**
     * Shared by every instance, so the last newInstance or onAttach call wins; onCreateView needs
     * it set before it builds the preference helper.
     */
    private static Activity mParentActivity;
    private NumberPicker mSeccondNumberPicker;
    private NumberPicker mMinutesNumberPicker;
    private SharedPreferenceUtil mSharedPreferenceUtil;
    /**
     * User parsed from the stored JSON; valueChange changes it and saves it again, so it must
     * exist before any picker fires.
     */
    private User current;

    @OnClick(R.id.settings_stop_too_hard_header)
    void menuOpen() {

        L.d("menu back");
        // Pops the top back-stack entry, returning to the screen that was shown before this one
        // was added.
        mParentActivity.getFragmentManager().popBackStack();

    }

    public SetTimerFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SetTimerFragment.
     */
    public static SetTimerFragment newInstance(Activity parentActivity) {
        SetTimerFragment fragment = new SetTimerFragment();
        Bundle args = new Bundle();
        // Stores the activity in a static field for preferences and back navigation; onAttach
        // sets it again to the activity the fragment is attached to.
        mParentActivity = parentActivity;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParentActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public int getContainerWidth() {
        return containerWidth;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needs a non-null container; the width is read before inflation.
        containerWidth = container.getWidth();
        View rootView = inflater.inflate(R.layout.fragment_set_timer, container, false);
        mSharedPreferenceUtil = new SharedPreferenceUtil(mParentActivity);
        current = new User();
        // When no user is stored, parseJson receives the default "-1".
        current.parseJson(mSharedPreferenceUtil.get("api_current_user", "-1"));

        if (rootView != null) {
            mBaseTime = (TextView) rootView.findViewById(R.id.to_timer_set);

            mSeccondNumberPicker = (NumberPicker) rootView.findViewById(R.id.num_picker_seccond);
            mMinutesNumberPicker = (NumberPicker) rootView.findViewById(R.id.num_picker_minutes);
            // Minutes run from 0 to 20; the seconds picker has two slots, index 0 shown as "00"
            // and index 1 as "30", so each seconds step is 30 s.
            mMinutesNumberPicker.setMaxValue(20);
            mMinutesNumberPicker.setMinValue(0);
            mSeccondNumberPicker.setMaxValue(1);
            mSeccondNumberPicker.setMinValue(0);
            mSeccondNumberPicker.setDisplayedValues(new String[]{"00","30"});

            mSeccondNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                    // At the top minute the half-minute slot is forced back to 00, which caps the
                    // total at 20:00 (1200 s); valueChange then reads the corrected value.
                    if (newVal == 1 && mMinutesNumberPicker.getValue() == mMinutesNumberPicker.getMaxValue()){
                        mSeccondNumberPicker.setValue(0);
                    }
                    valueChange();
                }
            });

            mMinutesNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                    // Applies the same cap from the other side: reaching 20 minutes while "30" is
                    // selected resets seconds to "00".
                    if (newVal == mMinutesNumberPicker.getMaxValue() && mSeccondNumberPicker.getValue() == 1){
                        mSeccondNumberPicker.setValue(0);
                    }
                    valueChange();
                }
            });

            setNumberPickerTextColor(mSeccondNumberPicker,Color.BLACK);
            setNumberPickerTextColor(mMinutesNumberPicker,Color.BLACK);

            // Stored seconds become picker positions, e.g. 150 s gives minutes 2 and remainder 30,
            // so index 30 / 30 = 1; 135 s gives index 0 and shows 2:00 on the pickers, while the
            // label formats the unrounded seconds.
            int sec = current.additionBrushingTime;
            int minutes = sec / 60 ;
            int seccond = sec % 60;

            mMinutesNumberPicker.setValue(minutes);
            mSeccondNumberPicker.setValue(seccond / 30);

            mBaseTime.setText(Utils.getStringFromSecconds(sec));

            // A programmatic setValue does not notify the change listeners, so setting up the
            // screen saves and posts nothing.
            ButterKnife.bind(this, rootView);
        }
        return rootView;
    }

    /**
     * Recolours both the EditText child, which shows the selected value, and the private
     * mSelectorWheelPaint, read by reflection, which draws the wheel. Returns true after the first
     * EditText child succeeds. If reflection fails, it logs the error and tries the next child; it
     * returns false when no child succeeds.
     */
    private boolean setNumberPickerTextColor(NumberPicker numberPicker, int color)
    {
        final int count = numberPicker.getChildCount();
        for(int i = 0; i < count; i++){
            View child = numberPicker.getChildAt(i);
            if(child instanceof EditText){
                try{
                    Field selectorWheelPaintField = numberPicker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText)child).setTextColor(color);
                    numberPicker.invalidate();
                    return true;
                }
                catch(NoSuchFieldException e){
                    L.w(e.getMessage());
                }
                catch(IllegalAccessException e){
                    L.w(e.getMessage());
                }
                catch(IllegalArgumentException e){
                    L.w(e.getMessage());
                }
            }
        }
        return false;
    }

    /**
     * Turns the picker positions into text and seconds; for example minutes 3 and index 1 give
     * "3:30" and 3 * 60 + 1 * 30 = 210 s. That value is saved into the user JSON and then posted.
     */
    private void valueChange(){
        int minuets = mMinutesNumberPicker.getValue();
        String seccond = "00";

        if (mSeccondNumberPicker.getValue() == 1)
            seccond = "30";
        String str = minuets + ":" + seccond;
        mBaseTime.setText(str);

        int sec = minuets * 60;
        sec += mSeccondNumberPicker.getValue() * 30;

        current.additionBrushingTime = sec;
        mSharedPreferenceUtil.set("api_current_user",current.asJsonString());
        // The host activity must be a HomeActivity, otherwise this cast throws ClassCastException.
        HomeActivity a = (HomeActivity)getActivity();
        DataPostUtils dpUtils = new DataPostUtils(a);

        // The callbacks only log the outcome; the preference was written before the post, whatever
        // its result.
        dpUtils.setCallbacks(new DataPostUtils.OnDataPostFinish() {
            @Override
            public void success(String result) {
                L.d("success => " + result);
            }

            @Override
            public void failed(String result) {
                L.d("failed => " + result);
            }
        });
        dpUtils.postAddTime(sec);
    }
}

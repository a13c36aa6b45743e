/*
 * Shows a brushing-time summary: the base time, an optional plaque-based extra and their total,
 * with a switch that turns the extra on or off. onCreateView reads the current user JSON from
 * shared preferences, feeds its tooth plaque levels into a GPAttachmentBrushingTimeManager, binds
 * the views and applies the stored switch state. Each switch change runs setTimeText, which asks
 * the manager for the extra and total seconds, updates the labels, saves the user and posts the
 * flag through DataPostUtils. Navigation to the time picker and to the chart, and menu toggling,
 * depend on the open and animation state of the OnMenuClickListener.
 */
package com.valtelin.jp.mouthstatus.Fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.fragment.AbstractSettingFragment;
import com.valtelin.jp.gum.common.fragment.OnMenuClickListener;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentBrushTargetInfo;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachmentBrushingTimeManager;
import com.valtelin.jp.mouthstatus.Activity.HomeActivity;
import com.valtelin.jp.mouthstatus.R;
import com.valtelin.jp.mouthstatus.Utils.DataPostUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Screen showing the brushing time settings.
 * Use the {@link TimerSettingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TimerSettingFragment extends AbstractSettingFragment {


    /**
     * Set through setOnMenuClickListener and may stay null; then menu clicks do nothing and both
     * navigation actions are always allowed.
     */
    private OnMenuClickListener mOnMenuClickListener;
    private int containerWidth;
    @Bind(R.id.total_time_text)
    TextView totalText;
    @Bind(R.id.option_time_text)
    TextView optionText;
    @Bind(R.id.training_option_switch)
    Switch setOptionSwitch;
    private TextView mBaseTimeTextView;
    private SharedPreferenceUtil mSharedPreferenceUtil;
    private User current;
    /**
     * Shared by every instance; the last newInstance or onAttach call wins.
     */
    private static Activity mParentActivity;
    /**
     * Created in onCreateView, and setTimeText depends on it, so onChenge cannot run before the
     * view exists.
     */
    private GPAttachmentBrushingTimeManager timeManager;

    /**
     * The touch is consumed only on an ACTION_DOWN while the menu is open and not animating, and
     * in that case onMenuClick is called; every other touch returns false and passes through.
     */
    @OnTouch(R.id.menu_open_overlay)
    boolean dummyMenuClick(View view, MotionEvent motionEvent) {
        boolean res = false;
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (mOnMenuClickListener != null
                    && mOnMenuClickListener.IsOpenMenu()
                    && !mOnMenuClickListener.IsAnimation()) {
                mOnMenuClickListener.onMenuClick();
                res = true;
            }
        }
        return res;
    }

    @OnClick(R.id.home_menu_button)
    void menuOpen() {
        // Both branches call onMenuClick, so any non-null listener receives the click whatever the
        // menu or animation state; a null listener ignores it.
        if (mOnMenuClickListener != null
                && mOnMenuClickListener.IsOpenMenu()
                && !mOnMenuClickListener.IsAnimation()) {
            mOnMenuClickListener.onMenuClick();
        } else if (mOnMenuClickListener != null) {
            mOnMenuClickListener.onMenuClick();
        }
    }

    @OnClick(R.id.to_timer_set)
    void SetTimer(){

        // Opens the base-time picker only when there is no listener or the menu is closed. The
        // transaction is added to the back stack, which lets SetTimerFragment's header pop back
        // here.
        if (mOnMenuClickListener == null
                || !mOnMenuClickListener.IsOpenMenu()) {
            SetTimerFragment fragment = SetTimerFragment.newInstance(mParentActivity);
            FragmentManager fragmentManager = mParentActivity.getFragmentManager();
            fragmentManager.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.main_container, fragment, SetTimerFragment.class.getName())
                    .addToBackStack(SetTimerFragment.class.getName()).commit();
        }

    }

    @OnCheckedChanged(R.id.training_option_switch)
    void onChenge(boolean is) {

        // GONE hides the extra-time label and also frees its space in the layout.
        if (is)
            optionText.setVisibility(View.VISIBLE);
        else
            optionText.setVisibility(View.GONE);

        setTimeText(is);
    }

    /**
     * チャートへの遷移部分
     */
    @OnClick(R.id.to_chart_fragment)
    void toChartFragment() {

        // Unlike SetTimer, this replace is not added to the back stack; the same menu listener is
        // passed on to the chart fragment.
        if (mOnMenuClickListener == null
                || !mOnMenuClickListener.IsOpenMenu()) {

            DentalChartFragment chartFragment = DentalChartFragment.newInstance(mParentActivity);
            chartFragment.setOnMenuClickListener(mOnMenuClickListener);

            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_container, chartFragment, DentalChartFragment.class.getName())
                    .commit();
        }


    }

    public TimerSettingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment TimerSettingFragment.
     */
    public static TimerSettingFragment newInstance(Activity parentActivity) {
        TimerSettingFragment fragment = new TimerSettingFragment();
        Bundle args = new Bundle();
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

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        mOnMenuClickListener = onMenuClickListener;
    }

    @Override
    public int getContainerWidth() {
        return containerWidth;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needs a non-null container; the width stays zero if it has not been laid out.
        containerWidth = container.getWidth();
        View rootView = inflater.inflate(R.layout.fragment_timer_setting, container, false);

        mSharedPreferenceUtil = new SharedPreferenceUtil(mParentActivity);
        current = new User();

        current.parseJson(mSharedPreferenceUtil.get("api_current_user", "-1"));
        // Plaque levels parsed from toothStatuses are copied into an ArrayList before they are
        // handed to the manager.
        Integer[] level = User.parsePlaque(current.toothStatuses);
        timeManager = new GPAttachmentBrushingTimeManager();
        timeManager.setAllPlaqueLevels(new ArrayList<Integer>(Arrays.asList(level)));


        if (rootView != null) {
            mBaseTimeTextView = (TextView) rootView.findViewById(R.id.to_timer_set);
            // The switch and the option label stay null until this bind, so they are used only
            // after it.
            ButterKnife.bind(this, rootView);

            setOptionSwitch.setChecked(current.isOptionBrushingTime);
            // Calls onChenge directly so the labels are filled even when setChecked leaves the
            // state unchanged; this also saves the user and posts the flag each time the view is
            // created.
            onChenge(current.isOptionBrushingTime);
        }
        return rootView;
    }


    /**
     * Sets the manager's plaque mode and the user's flag from the switch. The base label shows
     * additionBrushingTime and the total label shows the manager's total. When the switch is off,
     * the extra is forced to 0 and shown with a "+" prefix.
     */
    private void setTimeText(boolean isSwitch) {
        timeManager.setUsingPraqueLevel(isSwitch);
        current.isOptionBrushingTime = isSwitch;

        int basesec = current.additionBrushingTime;
        int optionsec;
        // The base time must be passed to the manager before the extra and total are read from it.
        timeManager.setBaseBrushingTime(current.additionBrushingTime);
        optionsec = timeManager.getPraqueLevelBrushingTimeSec();
        if (!isSwitch)
            optionsec = 0;

        int totalsec = timeManager.getTotalBrushingTimeSec();

        totalText.setText(Utils.getStringFromSecconds(totalsec));

        optionText.setText("+" + Utils.getStringFromSecconds(optionsec));
        mBaseTimeTextView.setText(Utils.getStringFromSecconds(basesec));

        // The updated flag is written locally before it is posted.
        mSharedPreferenceUtil.set("api_current_user",current.asJsonString());

        //データの保存
        HomeActivity a = (HomeActivity) getActivity();
        // The host activity must be a HomeActivity, otherwise this cast throws ClassCastException.
        DataPostUtils dpUtils = new DataPostUtils(a);

        dpUtils.setCallbacks(
                new DataPostUtils.OnDataPostFinish() {
                    @Override
                    public void success(String result) {
                        L.d("success => " + result);
                    }

                    @Override
                    public void failed(String result) {
                        L.d("failed => " + result);
                    }
                }
        );
        // Only the flag is posted here; SetTimerFragment posts the base time.
        dpUtils.postUsePlaquLevel(isSwitch);


    }

    /**
     * Returns false as soon as a target from getAllTeethBrushingTimeSec has a uuid equal to id,
     * and true otherwise, including for an empty list. The seconds of each target it visits are
     * logged.
     */
    boolean isNotooth(int id) {
        ArrayList<GPAttachmentBrushTargetInfo> InfoList = timeManager.getAllTeethBrushingTimeSec();
        for (GPAttachmentBrushTargetInfo info : InfoList) {
            L.d("GPAttachmentBrushTargetInfo " + info.brushingTimeSec);
            if (info.uuid == id) {
                return false;
            }
        }
        return true;
    }
}

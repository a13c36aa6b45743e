/*
 * Shows the settings menu and passes each row tap to a listener the host sets. An open side menu,
 * handled by OnMenuClickListener, takes priority: while it is open and not animating, a tap or
 * touch-down closes it instead. The "training" argument swaps the stop-too-hard area for an
 * offline log switch, which reads and writes the Utils setting and stays hidden during family use.
 * onResume either asks the host for the offline log tutorial or checks sign-in to show the offline
 * row again, and then alerts if the application reports a firmware failure.
 */
package com.valtelin.jp.gum.common.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.FirmwareDialogs;
import com.valtelin.jp.gum.common.Utils.GumSigninUtils;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.application.GumApplication;

public class SettingsFragment extends AbstractSettingFragment implements View.OnClickListener{

    private static final String ARG_SCHEMA_NAME = "arg_schema_name";
    private String mSchemaName;
    /**
     * Static and shared across instances; newInstance sets it, and onAttach replaces it with the
     * attached activity.
     */
    private static Activity mParentActivity;

    public void setOnSettingAccountClickListener(OnSettingAccountClickListener onSettingAccountClickListener) {
        this.mOnSettingAccountClickListener = onSettingAccountClickListener;
    }

    public void setOnSettingStopTooHardClickListener(OnSettingStopTooHardClickListener onSettingStopTooHardClickListener) {
        this.mOnSettingStopTooHardClickListener = onSettingStopTooHardClickListener;
    }

    public void setOnSettingTermsClickListener(OnSettingTermsClickListener onSettingTermsClickListener) {
        this.mOnSettingTermsClickListener = onSettingTermsClickListener;
    }

    public void setOnSettingVersionClickListener(OnSettingVersionClickListener onSettingVersionClickListener) {
        this.mOnSettingVersionClickListener = onSettingVersionClickListener;
    }

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.mOnMenuClickListener = onMenuClickListener;
    }

    public void setOnOfflineLogTutorila(OnOfflineLogTutorila onOfflineLogTutorila) {
        this.mOnOfflineLogTutorila = onOfflineLogTutorila;
    }

    private OnSettingAccountClickListener mOnSettingAccountClickListener;
    private OnSettingStopTooHardClickListener mOnSettingStopTooHardClickListener;
    private OnSettingTermsClickListener mOnSettingTermsClickListener;
    private OnSettingVersionClickListener mOnSettingVersionClickListener;
    private OnMenuClickListener mOnMenuClickListener;
    private OnOfflineLogTutorila mOnOfflineLogTutorila;

    private int containerWidth; //画面幅を保存

    private LinearLayout mSettingsStopTooHardArea;
    private RelativeLayout mSettingsButtonAccount;
    private RelativeLayout mSettingsButtonStopTooHard;
    private RelativeLayout mSettingsButtonTerms;
    private RelativeLayout mSettingsButtonVersion;
    private LinearLayout mOfflineLayout;



    @Override
    public int getContainerWidth() {
        return containerWidth;
    }

    /**
     * "training" is not put here, so getBoolean returns false for it unless it is added to the
     * arguments elsewhere.
     */
    public static SettingsFragment newInstance(String schemaName, Activity parentActivity) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        mParentActivity = parentActivity;
        args.putString(ARG_SCHEMA_NAME, schemaName);
        fragment.setArguments(args);
        return fragment;
    }

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mSchemaName = getArguments().getString(ARG_SCHEMA_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Width of the container when the view is built, returned by getContainerWidth.
        containerWidth = container.getWidth();

        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        if(rootView != null) {

            // Its id matches no row in onClick, so a tap here only closes an open menu.
            LinearLayout mSettingsDummyClickArea = (LinearLayout) rootView.findViewById(R.id.settings_dummy_click_area);
            mSettingsDummyClickArea.setOnClickListener(this);


            mSettingsButtonAccount = (RelativeLayout) rootView.findViewById(R.id.settings_account);
            mSettingsButtonStopTooHard = (RelativeLayout) rootView.findViewById(R.id.settings_stop_too_hard);
            mSettingsButtonTerms = (RelativeLayout) rootView.findViewById(R.id.settings_terms);
            mSettingsButtonVersion = (RelativeLayout) rootView.findViewById(R.id.settings_version);
            mSettingsStopTooHardArea = (LinearLayout) rootView.findViewById(R.id.settings_stop_too_hard_area);

            mOfflineLayout = (LinearLayout) rootView.findViewById(R.id.offlinelog_layout);
            // In training mode the stop-too-hard area is hidden and the offline log row is shown.
            if(getArguments().getBoolean("training", false)){
                mSettingsStopTooHardArea.setVisibility(View.GONE);
                mOfflineLayout.setVisibility(View.VISIBLE);

                Switch aSwitch = (Switch) rootView.findViewById(R.id.settings_offline_log);
                // The switch is set before its listener is attached, so this initial sync does not
                // write the setting back.
                aSwitch.setChecked(Utils.isUploadOfflineLog(getActivity().getApplicationContext()));
                aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        Utils.setUploadOfflineLog(getActivity().getApplicationContext(), isChecked);
                    }
                });

                //ファミリー利用時は非表示
                if (Utils.isUseFamily(mParentActivity.getApplicationContext())) {
                    // Family use hides the row again right after it was shown.
                    mOfflineLayout.setVisibility(View.GONE);
                }
            }

            mSettingsButtonAccount.setOnClickListener(this);
            mSettingsButtonStopTooHard.setOnClickListener(this);
            mSettingsButtonTerms.setOnClickListener(this);
            mSettingsButtonVersion.setOnClickListener(this);

            ImageView imageView = (ImageView) rootView.findViewById(R.id.home_menu_button);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnMenuClickListener != null){
                        mOnMenuClickListener.onMenuClick();
                    }
                }
            });

            // A touch-down on the bare root closes an open, still menu and consumes the gesture by
            // returning true; any other touch returns false and passes on.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    L.d("touch:"+event.getAction());
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        if(mOnMenuClickListener != null && mOnMenuClickListener.IsOpenMenu() && !mOnMenuClickListener.IsAnimation()) {
                            mOnMenuClickListener.onMenuClick();
                            return true;
                        }
                    }
                    return false;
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

    @Override
    public void onDetach(){
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // While the menu is open and not animating, any click closes the menu and no row action
        // runs.
        if(mOnMenuClickListener != null && mOnMenuClickListener.IsOpenMenu() && !mOnMenuClickListener.IsAnimation()){
            mOnMenuClickListener.onMenuClick();

        }else {
            // Rows are matched by view id against the fields filled in onCreateView.
            if (v.getId() == mSettingsButtonAccount.getId()) {
                if (mOnSettingAccountClickListener != null) {
                    mOnSettingAccountClickListener.onSettingAccountClick();
                }

            } else if (v.getId() == mSettingsButtonStopTooHard.getId()) {
                mOnSettingStopTooHardClickListener.onSettingStopTooHardClick();

            } else if (v.getId() == mSettingsButtonTerms.getId()) {
                mOnSettingTermsClickListener.onSettingTermsClick();

            } else if (v.getId() == mSettingsButtonVersion.getId()) {
                mOnSettingVersionClickListener.onSettingVersionClick();
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // While the tutorial flag is unset and a listener exists, the tutorial is shown instead of
        // the sign-in and firmware checks.
        if(!Utils.isTutorialOfflineLog(mParentActivity.getApplicationContext()) && mOnOfflineLogTutorila != null){
            mOnOfflineLogTutorila.onOfflineLogTutorial();
        }else {
            GumSigninUtils gsu = new GumSigninUtils(mParentActivity);
            gsu.onGumApiCallBack(new GumSigninUtils.OnSignin() {
                @Override
                public void onSignIn(boolean isSignIn) {
                    L.d("onSignIn");
                    // Only a signed-in answer in training mode touches the row; sign-out and
                    // errors change nothing.
                    if (isSignIn) {
                        if (getArguments().getBoolean("training", false)) {
                            mOfflineLayout.setVisibility(View.VISIBLE);

                            //ファミリー利用時は非表示
                            if (Utils.isUseFamily(mParentActivity.getApplicationContext())) {
                                mOfflineLayout.setVisibility(View.GONE);
                            }else {
                                mOfflineLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                @Override
                public void onSignOut(boolean isSignIn) {
                }

                @Override
                public void onError(GumSigninUtils.ERROR_TYPE error) {
                }
            });
            // Starts the sign-in check whose answer comes to the callback registered above.
            gsu.isSignin();

            GumApplication gap = (GumApplication)mParentActivity.getApplication();
            // The firmware progress dialog is closed before the alert is shown.
            if(gap.IsFirmwareFail()){
                FirmwareDialogs.getInstance().closeProgress();
                Utils.makeAlert(mParentActivity,"11", null, null);
            }
        }
    }

}

/*
 * Builds and drives the slide-out side menu of the home screen, switches the main content area
 * between screens, and handles sign-out, Bluetooth reconnection and firmware download and upload
 * for the activity that owns it. createView inflates the menu and binds its widgets; it must run
 * before openMenu, closeMenu or setCurrentUser, which use those widgets. openMenu and closeMenu
 * slide the main content sideways by two thirds of the window width, and the menu buttons have
 * click listeners only while the menu is fully open. Fragments opened from here get this object
 * back as their listener, so their back, menu and settings callbacks return through it. Bluetooth
 * and firmware callbacks may arrive off the UI thread, so the ones that touch views post their
 * work with runOnUiThread.
 */
package com.valtelin.jp.mouthstatus.service;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.valtelin.jp.gum.common.Utils.AsyncFileLoader;
import com.valtelin.jp.gum.common.Utils.BluetoothDialogs;
import com.valtelin.jp.gum.common.Utils.FirmwareDialogs;
import com.valtelin.jp.gum.common.Utils.GumSigninUtils;
import com.valtelin.jp.gum.common.Utils.L;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.activity.AccountListViewActivity;
import com.valtelin.jp.gum.common.activity.TopActivity;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gum.common.fragment.GumProgressFragment;
import com.valtelin.jp.gum.common.fragment.MouthCheckFragment;
import com.valtelin.jp.gum.common.fragment.MouthLogFragment;
import com.valtelin.jp.gum.common.fragment.NewsInfoFragment;
import com.valtelin.jp.gum.common.fragment.OnDrsStartTutorialListen;
import com.valtelin.jp.gum.common.fragment.OnMenuClickListener;
import com.valtelin.jp.gum.common.fragment.OnOfflineLogTutorila;
import com.valtelin.jp.gum.common.fragment.OnSettingAccountClickListener;
import com.valtelin.jp.gum.common.fragment.OnSettingBackClickListener;
import com.valtelin.jp.gum.common.fragment.OnSettingStopTooHardClickListener;
import com.valtelin.jp.gum.common.fragment.OnSettingTermsClickListener;
import com.valtelin.jp.gum.common.fragment.OnSettingVersionClickListener;
import com.valtelin.jp.gum.common.fragment.SettingsAccountFragment;
import com.valtelin.jp.gum.common.fragment.SettingsFragment;
import com.valtelin.jp.gum.common.fragment.SettingsStopTooHardFragment;
import com.valtelin.jp.gum.common.fragment.SettingsTermsFragment;
import com.valtelin.jp.gum.common.fragment.SettingsVersionFragment;
import com.valtelin.jp.gum.common.pojo.user.info.User;
import com.valtelin.jp.gum.common.views.RoundImageView;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment.GPAttachment;
import com.valtelin.jp.mouthstatus.Activity.HomeActivity;
import com.valtelin.jp.mouthstatus.Fragment.AmazonWebviewFragment;
import com.valtelin.jp.mouthstatus.Fragment.DentalChartFragment;
import com.valtelin.jp.mouthstatus.Fragment.DrsFragment;
import com.valtelin.jp.mouthstatus.Fragment.DrsWebviewFragment;
import com.valtelin.jp.mouthstatus.Fragment.HomeFragment;
import com.valtelin.jp.mouthstatus.Fragment.TimerSettingFragment;
import com.valtelin.jp.mouthstatus.Fragment.tutorial.TutorialChartFragment;
import com.valtelin.jp.mouthstatus.Fragment.tutorial.TutorialOfflineFragment;
import com.valtelin.jp.mouthstatus.R;
import com.valtelin.jp.mouthstatus.Utils.PushUtils;

import java.io.File;

import jp.better.http.client.util.Base64;

/**
 * One object acts as the click handler for every menu button and as the callback target for
 * settings screens, tutorials, sign-in, Bluetooth events and the firmware file download.
 */
public class MenuService implements View.OnClickListener, OnSettingBackClickListener, OnSettingAccountClickListener, OnSettingStopTooHardClickListener, OnSettingTermsClickListener, OnSettingVersionClickListener, OnMenuClickListener, GumApplication.OnBluetoothListener, GumSigninUtils.OnSignin, AsyncFileLoader.AsyncTaskCallback, OnOfflineLogTutorila, OnDrsStartTutorialListen {

    /**
     * Reports whether the menu has finished opening; it stays false while the open animation is
     * still running.
     */
    @Override
    public boolean IsOpenMenu() {
        return isOpenMenu;
    }

    /**
     * True from the start of an open or close slide until it ends, so callers can tell the menu is
     * still moving.
     */
    @Override
    public boolean IsAnimation() {
        return isAnimation;
    }

    private ImageView mMenuButtonClose;
    private View mMenuButtonHome;
    private View mMenuButtonTimerSetting;
    private View mMenuButtonChart;
    private View mMenuButtonLog;
    private View mMenuButtonChange;
    private View mMenuButtonSettings;
    private View mMenuButtonLogout;
    private ImageView mAccountChangeTextView;
    private TextView mDeviceDisConnectTextView;
    private View mBatteryLevelView;

    private RoundImageView mAccountIconImageView;

    private View mMenuButtonNewsInfo;
    private View mMenuNewsInfoUnread;
    private View mMenuButtonStartNews;
    private View mMenuButtonStartBand;
    private View mMenuButtonStartMonster;
    private TextView mAccountNameTextView;
    /**
     * Set to true only when the open animation ends, and back to false only when the close
     * animation ends.
     */
    private boolean isOpenMenu = false;
    private boolean isAnimation = false;
    /**
     * Window size, read once in the constructor; both the menu width and the slide distance are
     * two thirds of its x value.
     */
    private Point mWindowSize;
    private final String mUserAgent;
    private final String mSchemaName;
    /**
     * Id of the container whose fragment the menu destinations and settings pages replace.
     */
    private final int mResourceId;
    /**
     * View that openMenu and closeMenu move along the x axis to uncover the menu or cover it
     * again.
     */
    private final View mMainContent;
    private final HomeActivity mActivity;
    private final SharedPreferenceUtil mSharedPreferenceUtil;
    private final GumApplication mGumApplication;

    /**
     * Stores the activity and the values shared by every fragment it opens, and reads the window
     * size and application once. No widgets exist until createView runs.
     */
    public MenuService(HomeActivity activity, String useragent, String schemaName, int resourceId, View mainContentView) {
        super();
        mActivity = activity;
        mWindowSize = Utils.overrideGetSize(activity);
        mUserAgent = useragent;
        mSchemaName = schemaName;
        mResourceId = resourceId;
        mMainContent = mainContentView;
        mSharedPreferenceUtil = new SharedPreferenceUtil(activity);
        mGumApplication = (GumApplication) activity.getApplication();
    }

    /**
     * Shows the device battery gauge, or hides it when the application has no level, and always
     * hides the disconnect message.
     */
    private void switchDeviceConnectView() {
        mDeviceDisConnectTextView.setVisibility(View.GONE);

        // A level of -1 is treated as unknown, and the gauge is hidden.
        if (mGumApplication.getBatteryLevel() != -1) {

            mBatteryLevelView.setVisibility(View.VISIBLE);
            int bl = mGumApplication.getBatteryLevel();
            L.w(String.format("Battery Level => %s", bl));
            int maxWidth = (int) Utils.convertDpToPx(mActivity, 24);
            // The gauge width is proportional to a 24 dp full bar; for example, at 2 px per dp the
            // full bar is 48 px, so a level of 50 gives 48 * 50 / 100 = 24 px. The multiplication
            // is done before the division so that integer division does not round small levels
            // down to zero.
            int width = maxWidth * bl / 100;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBatteryLevelView.getLayoutParams();
            params.width = width;
            mBatteryLevelView.setLayoutParams(params);

            // At 15 or below the low-battery drawable is used; at 16 or above the normal one is
            // used.
            if (bl <= 15) {
                mBatteryLevelView.setBackgroundResource(R.drawable.battery_level_low);
            } else {
                mBatteryLevelView.setBackgroundResource(R.drawable.battery_level);
            }
        } else {
            mBatteryLevelView.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the menu without attaching it to rootView, so the caller adds the returned view.
     * Every widget field is filled here, and the later methods depend on them.
     */
    public View createView(ViewGroup rootView) {
        View v = mActivity.getLayoutInflater().inflate(R.layout.menu_view, rootView, false);
        if (v != null) {
            ScrollView scrollView = (ScrollView) v.findViewById(R.id.main_menu);
            // The menu panel is exactly as wide as the slide distance; for example, a 1080 px
            // window gives 1080 * 2 / 3 = 720 px for both.
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(mWindowSize.x * 2 / 3, ViewGroup.LayoutParams.MATCH_PARENT);
            scrollView.setLayoutParams(fl);

            mMenuButtonClose = (ImageView) v.findViewById(R.id.main_menu_button_close);
            mMenuButtonHome = v.findViewById(R.id.main_menu_button_home);
            mMenuButtonTimerSetting = v.findViewById(R.id.main_menu_button_setting_timer);
            mMenuButtonChart = v.findViewById(R.id.main_menu_button_dental_chart);
            mMenuButtonLog = v.findViewById(R.id.main_menu_button_log);
            mMenuButtonChange = v.findViewById(R.id.main_menu_button_change);
            mMenuButtonSettings = v.findViewById(R.id.main_menu_button_settings);
            mMenuButtonLogout = v.findViewById(R.id.main_menu_button_logout);
            mAccountNameTextView = (TextView) v.findViewById(R.id.main_menu_account_name);
            mAccountChangeTextView = (ImageView) v.findViewById(R.id.main_menu_account_chenge);

            mMenuButtonNewsInfo = v.findViewById(R.id.main_menu_button_info);
            mMenuNewsInfoUnread = v.findViewById(R.id.main_menu_button_new_info);
            mMenuButtonStartNews = v.findViewById(R.id.main_menu_button_app_news);
            mMenuButtonStartBand = v.findViewById(R.id.main_menu_button_app_band);
            mMenuButtonStartMonster = v.findViewById(R.id.main_menu_button_app_monster);

            mDeviceDisConnectTextView = (TextView) v.findViewById(R.id.main_menu_device_dis_connect_message);
            mBatteryLevelView = v.findViewById(R.id.main_menu_battery_level);

            mAccountIconImageView = (RoundImageView) v.findViewById(R.id.main_menu_account_image);

            // Fills the battery gauge and the account name and icon right away, so the menu shows
            // current data the first time it appears.
            switchDeviceConnectView();
            setCurrentUser();
        }
        return v;
    }

    /**
     * Refreshes the account header and the unread badge before sliding the content right. The
     * listeners are attached only when the slide ends, so taps made during the slide reach no
     * handler.
     */
    public void openMenu() {
        if (!isOpenMenu) {
            setCurrentUser();
            // The unread count is kept as a string; "-1" is the default when nothing has been
            // stored.
            String unread = mSharedPreferenceUtil.get("api_news_unread_count", "-1");
            L.w("unread:" + unread);
            // Only "-1" and "0" hide the badge; any other stored text, including a non-numeric
            // one, shows it.
            if (unread.equals("-1") || unread.equals("0")) {
                mMenuNewsInfoUnread.setVisibility(View.GONE);
            } else {
                mMenuNewsInfoUnread.setVisibility(View.VISIBLE);
            }
            String chenge = mSharedPreferenceUtil.get("api_brush_chenge", "-1");
            L.w("chenge:" + chenge);
            // The content slides from 0 to two thirds of the window width over 200 ms.
            int distance = mWindowSize.x * 2 / 3;
            ObjectAnimator animotion = ObjectAnimator.ofFloat(mMainContent, "translationX", 0, distance);
            animotion.setDuration(200);
            // This listener tracks the slide state: isAnimation is set at start and cleared at
            // end, and isOpenMenu is set only at the end.
            animotion.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isAnimation = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Buttons become clickable only now, once the menu is fully visible; closeMenu
                    // removes the listeners again.
                    mMenuButtonClose.setOnClickListener(MenuService.this);
                    mMenuButtonHome.setOnClickListener(MenuService.this);
                    mMenuButtonTimerSetting.setOnClickListener(MenuService.this);
                    mMenuButtonChart.setOnClickListener(MenuService.this);
                    mMenuButtonLog.setOnClickListener(MenuService.this);
                    mMenuButtonChange.setOnClickListener(MenuService.this);
                    mMenuButtonSettings.setOnClickListener(MenuService.this);
                    mMenuButtonLogout.setOnClickListener(MenuService.this);
                    mAccountChangeTextView.setOnClickListener(MenuService.this);

                    mMenuButtonNewsInfo.setOnClickListener(MenuService.this);
                    mMenuButtonStartNews.setOnClickListener(MenuService.this);
                    mMenuButtonStartBand.setOnClickListener(MenuService.this);
                    mMenuButtonStartMonster.setOnClickListener(MenuService.this);

                    // The battery gauge is refreshed again after the slide, because the level may
                    // have changed while the menu was moving.
                    isOpenMenu = true;
                    isAnimation = false;
                    switchDeviceConnectView();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animotion.start();
        }
    }

    /**
     * Slides the content back from two thirds of the width to 0, and removes the button listeners
     * once the slide has finished.
     */
    public void closeMenu() {
        if (isOpenMenu) {
            GumApplication application = ((GumApplication) mActivity.getApplication());
            // Unregisters this object from Bluetooth events whenever the menu closes.
            application.removeBluetoothListener(this);
            int distance = mWindowSize.x * 2 / 3;
            ObjectAnimator animotion = ObjectAnimator.ofFloat(mMainContent, "translationX", distance, 0);
            animotion.setDuration(200);
            animotion.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isAnimation = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Removing every listener here means a tap on a hidden or sliding menu does
                    // nothing until openMenu finishes again.
                    mMenuButtonClose.setOnClickListener(null);

                    mMenuButtonHome.setOnClickListener(null);
                    mMenuButtonTimerSetting.setOnClickListener(null);
                    mMenuButtonChart.setOnClickListener(null);
                    mMenuButtonLog.setOnClickListener(null);
                    mMenuButtonChange.setOnClickListener(null);
                    mMenuButtonSettings.setOnClickListener(null);
                    mMenuButtonLogout.setOnClickListener(null);
                    mAccountChangeTextView.setOnClickListener(null);

                    mMenuButtonNewsInfo.setOnClickListener(null);
                    mMenuButtonStartNews.setOnClickListener(null);
                    mMenuButtonStartBand.setOnClickListener(null);
                    mMenuButtonStartMonster.setOnClickListener(null);

                    isOpenMenu = false;
                    isAnimation = false;
                    switchDeviceConnectView();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animotion.start();
        }
    }

    /**
     * Opens the account settings page on top of the settings list. This object is its back
     * listener, so onBackClickListener returns to the list.
     */
    @Override
    public void onSettingAccountClick() {
        mActivity.playTapSound();

        SettingsAccountFragment saf = SettingsAccountFragment.newInstance(mUserAgent, mSchemaName, mActivity);
        saf.setOnSettingBackClickListener(this);
        // Added to the back stack under its class name, so popBackStack in onBackClickListener
        // undoes exactly this replace; the three settings handlers below follow the same pattern.
        mActivity.getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(mResourceId, saf, SettingsAccountFragment.class.getName()).addToBackStack(SettingsAccountFragment.class.getName()).commit();
    }

    @Override
    public void onSettingStopTooHardClick() {
        mActivity.playTapSound();
        SettingsStopTooHardFragment ssthf = SettingsStopTooHardFragment.newInstance(mActivity);
        ssthf.setOnSettingBackClickListener(this);
        mActivity.getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(mResourceId, ssthf, SettingsStopTooHardFragment.class.getName()).addToBackStack(SettingsStopTooHardFragment.class.getName()).commit();
    }

    @Override
    public void onSettingTermsClick() {
        mActivity.playTapSound();
        SettingsTermsFragment stf = SettingsTermsFragment.newInstance(mUserAgent, mSchemaName, mActivity);
        stf.setOnSettingBackClickListener(this);
        mActivity.getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(mResourceId, stf, SettingsTermsFragment.class.getName()).addToBackStack(SettingsTermsFragment.class.getName()).commit();
    }

    @Override
    public void onSettingVersionClick() {
        mActivity.playTapSound();
        SettingsVersionFragment svf = SettingsVersionFragment.newInstance(mActivity);
        svf.setOnSettingBackClickListener(this);
        mActivity.getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(mResourceId, svf, SettingsVersionFragment.class.getName()).addToBackStack(SettingsVersionFragment.class.getName()).commit();
    }

    /**
     * Pops one back-stack entry, which takes a settings subpage back to the settings list that was
     * replaced by it.
     */
    @Override
    public void onBackClickListener() {
        mActivity.playTapSound();
        mActivity.getFragmentManager().popBackStack();
    }
    /**
     * Toggles on isOpenMenu alone; while an open slide is still running that flag is false, so a
     * call made then starts another open.
     */
    public void menuClick(){
        if (!isOpenMenu) {
            openMenu();
        } else {
            closeMenu();
        }
    }

    /**
     * Entry point for the menu button inside fragments; it toggles the menu first, then plays the
     * tap sound.
     */
    @Override
    public void onMenuClick() {
        menuClick();
        mActivity.playTapSound();
    }

    /**
     * True only if a fragment with this tag exists and is currently visible; a fragment that was
     * added but is hidden counts as not showing.
     */
    private boolean isShowing(String fragmentTag) {
        Fragment f = mActivity.getFragmentManager().findFragmentByTag(fragmentTag);
        if (f != null && f.isVisible()) return true;
        return false;
    }

    /**
     * Dispatches menu taps by view id. Destination screens replace the content container without a
     * back-stack entry and then close the menu; the account change, external app and logout
     * buttons leave the menu open.
     */
    @Override
    public void onClick(View v) {
        mActivity.playTapSound();
        // If HomeFragment is already visible, the menu is just closed; otherwise the activity
        // starts the home screen first.
        if (v.getId() == mMenuButtonHome.getId()) {
            if (isShowing(HomeFragment.class.getName())) {
                closeMenu();
            } else {
                mActivity.startHomeFragment();
                closeMenu();
            }
        } else if (v.getId() == mMenuButtonTimerSetting.getId()) {
            // The timer screen gets this object as its menu listener, so its own menu button can
            // reopen this menu.
            TimerSettingFragment mlf = TimerSettingFragment.newInstance(mActivity);
            mlf.setOnMenuClickListener(this);
            mActivity.getFragmentManager().beginTransaction().replace(mResourceId, mlf, TimerSettingFragment.class.getName()).commit();
            closeMenu();
        } else if (v.getId() == mMenuButtonChart.getId()) {
            // Until Utils.isTutorialChart reports true, the tutorial is shown instead of the
            // chart, under DentalChartFragment's tag.
            if (!Utils.isTutorialChart(mActivity.getApplicationContext())) {
                TutorialChartFragment mlf = TutorialChartFragment.newInstance(mActivity);
                mActivity.getFragmentManager().beginTransaction().replace(mResourceId, mlf, DentalChartFragment.class.getName()).commit();
            } else {
                startDentalChartFragment();
            }
            closeMenu();
        } else if (v.getId() == mMenuButtonLog.getId()) {
            startMouthLogFragment();
            closeMenu();
        } else if (v.getId() == mMenuButtonChange.getId()) {
            DrsFragment bcf = DrsFragment.newInstance(mUserAgent, mSchemaName, mActivity);
            bcf.setOnMenuClickListener(this);
            mActivity.getFragmentManager().beginTransaction().replace(mResourceId, bcf, DrsFragment.class.getName()).commit();
            closeMenu();
        } else if (v.getId() == mMenuButtonSettings.getId()) {
            startSettingFragment();
            closeMenu();
        } else if (v.getId() == mMenuButtonLogout.getId()) {
            // Signing out happens only after the user confirms the alert; the menu stays open
            // while the alert is shown.
            Utils.makeLogOutAlert(mActivity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    signOut();
                }
            });
        } else if (v.getId() == mMenuButtonClose.getId()) {
            closeMenu();
        } else if (v.getId() == R.id.main_menu_account_chenge) {
            L.d("account change");
            Intent intent = new Intent(mActivity, AccountListViewActivity.class);
            mActivity.startActivity(intent);
        } else if (v.getId() == R.id.main_menu_button_info) {
            // A visible badge means there are unread items; storing "0" makes the next openMenu
            // hide the badge.
            if (mMenuNewsInfoUnread.getVisibility() != View.GONE) {
                mSharedPreferenceUtil.set("api_news_unread_count", "0");
            }
            NewsInfoFragment mlf = NewsInfoFragment.newInstance(mUserAgent, mSchemaName, mActivity);
            mlf.setOnMenuClickListener(this);
            mlf.setOnDrsStartTutorialListen(this);

            mActivity.getFragmentManager().beginTransaction().replace(mResourceId, mlf, MouthLogFragment.class.getName()).commit();
            closeMenu();
        } else if (v.getId() == mMenuButtonStartNews.getId()) {
            // The three app buttons hand the matching Utils.AppType to Utils.AnatherAppStart and
            // keep the menu open.
            L.d("start news");
            Utils.AnatherAppStart(Utils.AppType.NEWS, mActivity);
        } else if (v.getId() == mMenuButtonStartBand.getId()) {
            L.d("start band");
            Utils.AnatherAppStart(Utils.AppType.BAND, mActivity);
        } else if (v.getId() == mMenuButtonStartMonster.getId()) {
            L.d("start monster");
            Utils.AnatherAppStart(Utils.AppType.MONSTER, mActivity);
        }
    }

    /**
     * Starts the sign-out request with this object as its callback; the visible result comes
     * later, through onSignOut.
     */
    public void signOut() {
        GumSigninUtils gsu = new GumSigninUtils(mActivity);
        gsu.onGumApiCallBack(this);
        if (gsu.SignOut()) {

        }
    }

    /**
     * Progress dialog and handler that stopApiDialogs tears down; both stay null until something
     * assigns them.
     */
    private GumProgressFragment mApiProgress = null;
    private Handler apiProgressHandler = null;

    /**
     * Dismisses the progress dialog and drops any pending handler messages, then nulls both fields
     * so a second call does nothing.
     */
    public void stopApiDialogs() {
        if (mApiProgress != null) {
            mApiProgress.dismiss();
            mApiProgress = null;
        }
        if (apiProgressHandler != null) {
            apiProgressHandler.removeCallbacksAndMessages(null);
            apiProgressHandler = null;
        }
    }

    /**
     * Registers this object for Bluetooth events in place of the activity, then shows a progress
     * dialog and connects only if the application reports no connection yet.
     */
    private void bluetoothConnect() {
        GumApplication application = (GumApplication) mActivity.getApplication();
        application.addBluetoothListener(this);
        // The activity is unregistered, so connection results reach only this object's callbacks
        // during the attempt.
        application.removeBluetoothListener(mActivity);
        if (!application.isConnect()) {
            BluetoothDialogs.getInstance().showProgress(mActivity);
            application.connect();
        }
    }

    /**
     * Each outcome callback closes the progress dialog and unregisters this object, so one connect
     * attempt is handled once.
     */
    @Override
    public void onDisableBluetooth() {
        BluetoothDialogs.getInstance().closeProgress(mActivity);
        BluetoothDialogs.getInstance().showDisableBluetoothDialog(mActivity);
        GumApplication application = ((GumApplication) (mActivity.getApplication()));
        application.removeBluetoothListener(this);
    }

    /**
     * The failure alert offers to reconnect, which runs bluetoothConnect again; cancel does
     * nothing.
     */
    @Override
    public void onConnectFail() {
        BluetoothDialogs.getInstance().closeProgress(mActivity);
        GumApplication application = ((GumApplication) (mActivity.getApplication()));
        application.removeBluetoothListener(this);

        // Reconnecting re-registers this object, because it was removed just above.
        BluetoothDialogs.getInstance().showFailAlert(mActivity, new BluetoothDialogs.OnBluetoothDialogListener() {
            @Override
            public void onReconnect() {
                bluetoothConnect();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onConnectTimeout() {
        BluetoothDialogs.getInstance().closeProgress(mActivity);
        GumApplication application = ((GumApplication) (mActivity.getApplication()));
        application.removeBluetoothListener(this);
        BluetoothDialogs.getInstance().showFailAlert(mActivity, new BluetoothDialogs.OnBluetoothDialogListener() {
            @Override
            public void onReconnect() {
                bluetoothConnect();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * A successful connection leads straight to the mouth check screen.
     */
    @Override
    public void onConnect(GPAttachment gpAttachment) {
        BluetoothDialogs.getInstance().closeProgress(mActivity);
        GumApplication application = ((GumApplication) (mActivity.getApplication()));
        application.removeBluetoothListener(this);
        showMouseCheck();
    }

    @Override
    public void onUpdateValue(GPAttachment gpAttachment) {

    }

    @Override
    public void onReConnect() {
    }

    /**
     * Downloads the firmware file from the given source into tmp.bin in the app files folder,
     * after the user confirms. Battery levels of 20 or below refuse the update and close the
     * activity.
     */
    @Override
    public void onFirmwareUpdate(String s, final int vattery) {
        BluetoothDialogs.getInstance().closeProgress(mActivity);

        // The file is written to the app files folder under this name; postExecute passes the same
        // path to the update, and didGetFirmwareUploadResult deletes it.
        String outputFilePath = mActivity.getFilesDir().getPath();
        final File outputFile = new File(outputFilePath, "tmp.bin");
        afl = new AsyncFileLoader(s, outputFile, this);
        Utils.makeAlert(mActivity, "9", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The download runs only above 20: a value of 21 proceeds, while 20 shows the
                // refusal alert and finishes the activity when it is acknowledged.
                if (vattery > 20) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            afl.execute();
                        }
                    });

                    FirmwareDialogs.getInstance().showDLProgress(mActivity);
                    thread.start();
                } else {
                    Utils.makeAlert(mActivity, "10"
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mActivity.finish();
                                }
                            }, null);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The alert's second button calls debugFirmwareConecct instead of downloading.
                GumApplication app = (GumApplication) mActivity.getApplication();
                app.debugFirmwareConecct();
            }
        });
    }

    /**
     * Any value other than -1 is shown as upload progress; -1 closes the dialog, deletes tmp.bin
     * and offers a reconnect.
     */
    @Override
    public void didGetFirmwareUploadResult(float v) {
        if (v != -1) {
            FirmwareDialogs.getInstance().showUPProgress(mActivity, v);
        } else {
            // The file is deleted before the alerts, so a reconnect that leads to a new update
            // downloads the file again.
            FirmwareDialogs.getInstance().closeProgress();
            mActivity.deleteFile("tmp.bin");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.makeAlert(mActivity, "12", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BluetoothDialogs.getInstance().showFailAlert(mActivity, new BluetoothDialogs.OnBluetoothDialogListener() {
                                @Override
                                public void onReconnect() {
                                    bluetoothConnect();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    }, null);
                }
            });
        }
    }

    /**
     * Runs its dialog work on the UI thread, because postExecute and the firmware layer may call
     * it from another thread.
     */
    @Override
    public void onFirmwareFail(final String s) {
        L.d("onFirmwareFail");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FirmwareDialogs.getInstance().closeProgress();
                Utils.makeAlert(mActivity, s, null, null);
            }
        });
    }

    private AsyncFileLoader afl;


    @Override
    public void startOfflineLog() {

    }

    @Override
    public void didGetOfflineLogArray(int i) {

    }

    @Override
    public void didPostOfflineLogSuccess() {

    }

    @Override
    public void didPostOfflineLogFaild() {

    }

    /**
     * Fills the account name and icon from the user JSON stored under "api_current_user". It needs
     * createView to have run first, and it also refreshes the battery gauge.
     */
    public void setCurrentUser() {
        User user = new User();
        // When nothing has been stored, "-1" is parsed; the name and icon then come from whatever
        // User.parseJson leaves in them.
        user.parseJson(mSharedPreferenceUtil.get("api_current_user", "-1"));
        mAccountNameTextView.setText(user.name);
        // An icon is loaded only for a non-null, non-empty URL; otherwise the image is filled with
        // grey.
        if (user.icon != null && !"".equals(user.icon)) {
            // The icon server requires basic authentication
            String basicSource = "CLIENT_ID:CLIENT_SECRET";
            String basicCrypt = Base64.encodeBytes(basicSource.getBytes());
            GlideUrl glideUrl = new GlideUrl(user.icon, new LazyHeaders.Builder().addHeader("Authorization", "basic " + basicCrypt).build());
            // Disk and memory caching are both turned off, so each call fetches the icon again and
            // a changed picture at the same URL is shown.
            Glide.with(mActivity).load(glideUrl).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(mAccountIconImageView);
        } else {
            mAccountIconImageView.setColorResource(R.color.grey);
        }
        switchDeviceConnectView();
    }

    /**
     * Posted to the UI thread because it is called from the Bluetooth onConnect callback; it
     * replaces the content and then closes the menu.
     */
    private void showMouseCheck() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MouthCheckFragment f = MouthCheckFragment.newInstance(mActivity);
                f.setOnMenuClickListener(MenuService.this);
                mActivity.getFragmentManager().beginTransaction().replace(mResourceId, f, MouthCheckFragment.class.getName()).commit();
                closeMenu();
            }
        });
    }

    /**
     * Forwards activity results only while the account settings page is visible; otherwise the
     * result is dropped here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isShowing(SettingsAccountFragment.class.getName())) {
            SettingsAccountFragment f = (SettingsAccountFragment) mActivity.getFragmentManager().findFragmentByTag(SettingsAccountFragment.class.getName());
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSignIn(boolean b) {

    }

    /**
     * Whatever the flag says, this cancels the push alarm, opens TopActivity and finishes this
     * activity.
     */
    @Override
    public void onSignOut(boolean b) {
        PushUtils.cancelAlarm(mActivity);

        mActivity.startActivity(new Intent(mActivity, TopActivity.class));
        mActivity.finish();
    }

    @Override
    public void onError(GumSigninUtils.ERROR_TYPE error_type) {

    }

    @Override
    public void preExecute() {

    }

    /**
     * Called when the firmware file download ends; it closes the download dialog and, on success,
     * passes the downloaded file to the update.
     */
    @Override
    public void postExecute(boolean b) {
        FirmwareDialogs.getInstance().closeProgress();
        GumApplication app = (GumApplication) mActivity.getApplication();
        // A failed download is the communication error "0", with no update.
        if (b) {
            app.startFirmwareUpdate(mActivity.getFilesDir().getPath() + "/tmp.bin");
        } else {
            onFirmwareFail("0");
        }
    }

    @Override
    public void cancel() {

    }

    /**
     * Shows the offline log tutorial without a back-stack entry, tagged with its own class name.
     */
    @Override
    public void onOfflineLogTutorial() {
        TutorialOfflineFragment f = TutorialOfflineFragment.newInstance(mActivity);
        mActivity.getFragmentManager().beginTransaction().replace(mResourceId, f, f.getClass().getName()).commit();
    }

    /**
     * Opens the settings list and registers this object for all of its callbacks, so account,
     * stop-too-hard, terms and version taps return to the handlers above.
     */
    public void startSettingFragment() {
        SettingsFragment sf = SettingsFragment.newInstance(mSchemaName, mActivity);
        sf.setOnSettingAccountClickListener(this);
        sf.setOnSettingStopTooHardClickListener(this);
        sf.setOnSettingTermsClickListener(this);
        sf.setOnSettingVersionClickListener(this);
        sf.setOnMenuClickListener(this);
        sf.setOnOfflineLogTutorila(this);

        // The "training" argument is always set to true on this path.
        Bundle bundle = new Bundle();
        bundle.putBoolean("training", true);
        sf.setArguments(bundle);
        mActivity.getFragmentManager().beginTransaction().replace(mResourceId, sf, SettingsFragment.class.getName()).commit();
    }

    /**
     * Opens the chart screen directly, without the tutorial check made in onClick.
     */
    public void startDentalChartFragment() {
        DentalChartFragment mlf = DentalChartFragment.newInstance(mActivity);
        mlf.setOnMenuClickListener(this);
        mActivity.getFragmentManager().beginTransaction().replace(mResourceId, mlf, DentalChartFragment.class.getName()).commit();
    }

    /**
     * The log screen gets this object as its menu listener; it is replaced without a back-stack
     * entry like the other menu destinations.
     */
    public void startMouthLogFragment() {
        MouthLogFragment mlf = MouthLogFragment.newInstance(mUserAgent, mSchemaName, mActivity);
        mlf.setOnMenuClickListener(this);
        mActivity.getFragmentManager().beginTransaction().replace(mResourceId, mlf, MouthLogFragment.class.getName()).commit();
    }

    /**
     * Unlike the settings pages, this and onDrsSetting replace R.id.main_container instead of
     * mResourceId, and add a back-stack entry.
     */
    @Override
    public void onDrsStart() {
        DrsWebviewFragment fragment = DrsWebviewFragment.newInstance(mUserAgent, mSchemaName, mActivity);
        mActivity.getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.main_container, fragment, DrsWebviewFragment.class.getName()).addToBackStack(DrsWebviewFragment.class.getName()).commit();
    }

    /**
     * Opens the given url in a web view fragment on the back stack, so going back returns to the
     * previous screen.
     */
    @Override
    public void onDrsSetting(String url) {
        AmazonWebviewFragment fragment = AmazonWebviewFragment.newInstance(url);
        mActivity.getFragmentManager().beginTransaction().replace(R.id.main_container, fragment, AmazonWebviewFragment.class.getName()).addToBackStack(AmazonWebviewFragment.class.getName()).commit();
    }
}

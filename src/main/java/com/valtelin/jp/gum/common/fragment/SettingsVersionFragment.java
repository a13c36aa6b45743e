/*
 * Shows the hardware, firmware and app version strings on a settings screen, and on a long press
 * of a debug view pops an alert listing the SDK database base URL, web base URL, app version and
 * stored device name. The parent activity is held in a static field set by newInstance and again
 * by onAttach, and onCreateView reads the application and context through it, so one of these must
 * run before the view is built. The back button forwards to whatever listener was given to
 * setOnSettingBackClickListener.
 */
package com.valtelin.jp.gum.common.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.URLs;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.application.GumApplication;
import com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachmentDB.GPAttachmentDBManager;

/**
 * バージョン画面のフラグメント
 * <p />
 * Use the {@link SettingsVersionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsVersionFragment extends AbstractSettingFragment {

    private ImageView mHomeMenuImageView;
    private TextView mAppVersionTextView;
    private TextView mHardVersionTextView;
    private TextView mFirmVersionTextView;
    private OnSettingBackClickListener mOnSettingBackClickListener;
    /**
     * Static, so shared by every instance of this fragment; onCreateView, the long-press handler
     * and version lookup all dereference it.
     */
    private static Activity mParentActivity;

    /**
     * Captured from the container in onCreateView and returned by getContainerWidth; it stays 0
     * until the view is created.
     */
    private int containerWidth;

    /**
     * Gates registration of the long-press debug dialog in onCreateView; no code here changes it.
     */
    private boolean isDebugView = true;

    private GPAttachmentDBManager dbManager;

    @Override
    public int getContainerWidth() {
        return containerWidth;
    }

    public void setOnSettingBackClickListener(OnSettingBackClickListener onSettingBackClickListener) {
        mOnSettingBackClickListener = onSettingBackClickListener;
    }

    public SettingsVersionFragment() {
    }

    /**
     * The arguments bundle carries nothing; the activity reaches the fragment only through the
     * static field.
     */
    public static SettingsVersionFragment newInstance(Activity parentActivity) {
        SettingsVersionFragment fragment = new SettingsVersionFragment();
        Bundle args = new Bundle();

        mParentActivity = parentActivity;

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is dereferenced here, so this fragment must be inflated into a non-null
        // parent.
        containerWidth = container.getWidth();
        GumApplication gumApplication = (GumApplication) mParentActivity.getApplication();
        dbManager = gumApplication.getAttachmentDBManager();

        View rootView = inflater.inflate(R.layout.fragment_settings_version, container, false);
        if (rootView != null) {
            LinearLayout mDummyClickArea = (LinearLayout) rootView.findViewById(R.id.settings_version_dummy_click_area);
            // A no-op click listener makes the area clickable, so taps on it are consumed instead
            // of reaching views underneath.
            mDummyClickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // DO NOTHING
                }
            });

            mHardVersionTextView = (TextView) rootView.findViewById(R.id.settings_hard_version);
            mFirmVersionTextView = (TextView) rootView.findViewById(R.id.settings_firm_version);
            mAppVersionTextView  = (TextView) rootView.findViewById(R.id.settings_application_version);

            // Same application object as the one cast above; both version strings come from it,
            // while the app version comes from the package context.
            GumApplication application = (GumApplication) mParentActivity.getApplication();
            mHardVersionTextView.setText(application.getHardwareVersion());
            mFirmVersionTextView.setText(application.getFirmwareVersion());
            mAppVersionTextView.setText(Utils.getVersionName(mParentActivity.getApplicationContext()));

            mHomeMenuImageView = (ImageView) rootView.findViewById(R.id.version_back_button);
            mHomeMenuImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; with none set, tapping back does nothing.
                    if (mOnSettingBackClickListener != null) {
                        mOnSettingBackClickListener.onBackClickListener();
                    }
                }
            });

            // 長押しでデバッグ情報を表示
            if (isDebugView) {
                View view = rootView.findViewById(R.id.debug_make_dialog);
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // ダイアログ表示 [debug]
                        String message = "";
                        // dbManager was assigned at the start of onCreateView, so it is set before
                        // this handler can run.
                        message += "SDK DB BASE URL => " + dbManager.baseURL;
                        message += "\nSDK VERSION => \u30ea\u30d3\u30b8\u30e7\u30f3 1e421ff0de";
                        message += "\nMUSIC SDK VERSION => 16/02/09\u7248";
                        message += "\nWEB BASE URL => " + URLs.BASE_URL;
                        message += "\nAPP VERSION => " + Utils.getVersionName(mParentActivity.getApplicationContext());
                        // "-1" is the default returned when no device name is stored, and is shown
                        // as "not connected".
                        String deviseName = (new SharedPreferenceUtil(mParentActivity.getApplicationContext())).get("device_name", "-1");
                        if (deviseName.equals("-1")) deviseName = "not connected";
                        message += "\nDEVICE NAME => " + deviseName;

                        Utils.makeAlert(mParentActivity, "Debug Info", message, "ok", null);
                        // Returning true marks the long press as consumed, so no ordinary click
                        // follows it.
                        return true;
                    }
                });
            }
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Replaces whatever activity newInstance stored with the one actually attached.
        mParentActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}

/*
 * Places a MouthCheckView inside the layout's container and gives it the attachment held by
 * GumApplication. It reads and then sets a per-user preference flag to decide whether the view's
 * tutorial runs. The menu button and a touch listener on the root view work with the side menu
 * through OnMenuClickListener. onDestroyView stops both the view's drawing and the application's
 * streaming.
 */
package com.valtelin.jp.gum.common.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtelin.jp.gum.common.R;
import com.valtelin.jp.gum.common.Utils.SharedPreferenceUtil;
import com.valtelin.jp.gum.common.Utils.Utils;
import com.valtelin.jp.gum.common.application.GumApplication;

import play.gum.mouthcheck.MouthCheckView.MouthCheckView;

/**
 * お口チェック: 接続中のアタッチメントのみがき具合をリアルタイムに表示する。
 * チュートリアルはユーザーごとに初回のみ。
 */
public class MouthCheckFragment extends Fragment {

    /**
     * Static, so newInstance can store the activity before the fragment exists; onAttach later
     * overwrites it.
     */
    private static Activity mParentActivity;

    private OnMenuClickListener mOnMenuClickListener;

    private MouthCheckView mMouthCheckView;

    public MouthCheckFragment() {
        // Required empty public constructor
    }

    /**
     * No arguments bundle is used: the activity passed here is kept only in the static field, and
     * the menu listener must be set separately through setOnMenuClickListener.
     */
    public static MouthCheckFragment newInstance(Activity parentActivity) {
        MouthCheckFragment fragment = new MouthCheckFragment();
        mParentActivity = parentActivity;
        return fragment;
    }

    public void setOnMenuClickListener(OnMenuClickListener menuClickListener) {
        mOnMenuClickListener = menuClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mouthcheck, container, false);
        if (rootView != null) {
            // チュートリアル表示済みフラグ (表示したら立てる)
            SharedPreferenceUtil spu = new SharedPreferenceUtil(mParentActivity.getApplicationContext());
            // The key is the tutorial constant followed by the current user id, so each user has
            // their own flag. For example, user 42 reads TUTORIAL_PLAY_MOUTHCHECK + "42".
            String key = SharedPreferenceUtil.TUTORIAL_PLAY_MOUTHCHECK + Utils.getCurrentUserId(mParentActivity.getApplicationContext());
            boolean isTutorialShowed = spu.get(key, false);
            // The flag is set to true right after it is read, so the tutorial shows once per user
            // even if the screen closes before the tutorial ends.
            spu.set(key, true);

            mMouthCheckView = new MouthCheckView(mParentActivity);
            // On a first visit the stored value is false, so displayTutorial is true; later visits
            // read true and skip the tutorial.
            mMouthCheckView.displayTutorial = !isTutorialShowed;
            RelativeLayout checkArea = (RelativeLayout) rootView.findViewById(R.id.mouthcheck_container);
            checkArea.addView(mMouthCheckView);

            GumApplication gap = (GumApplication) mParentActivity.getApplication();
            // The view reads from whatever attachment the application holds at this moment; this
            // fragment does not connect one itself.
            mMouthCheckView.setAttachment(gap.getGPAttachment());

            ImageView imageView = (ImageView) rootView.findViewById(R.id.home_menu_button);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnMenuClickListener != null) {
                        mOnMenuClickListener.onMenuClick();
                    }
                }
            });

            // メニューを開いている時にタッチするとメニューのみ閉じる
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // A tap closes the open menu only when the menu is not in the middle of
                        // animating. Returning true consumes that down event, while returning
                        // false leaves the touch unhandled.
                        if (mOnMenuClickListener != null && mOnMenuClickListener.IsOpenMenu() && !mOnMenuClickListener.IsAnimation()) {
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

    /**
     * The view stops drawing when it leaves the window; the attachment stops streaming here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping here rather than in onDetach ends the data flow as soon as the screen's views
        // go away, even if the fragment object stays on the back stack.
        mMouthCheckView.stopDraw();
        ((GumApplication) mParentActivity.getApplication()).stopStreaming();
    }
}

/*
 * Plays a slideshow of four tutorial images in one ImageView, moving on every five seconds or when
 * the image is tapped, then asks the parent HomeActivity to open the training screen. initPager is
 * the single step: it shows the image at tutoNum, advances the counter and posts Runnable r, which
 * calls initPager again. A tap cancels the pending post before stepping, so at most one advance is
 * ever waiting.
 */
package com.valtelin.jp.mouthstatus.Fragment.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtelin.jp.gum.common.fragment.AbstractSettingFragment;
import com.valtelin.jp.mouthstatus.Activity.HomeActivity;
import com.valtelin.jp.mouthstatus.R;

public class TutorialHomeFragment extends AbstractSettingFragment {
    static HomeActivity mParentActivity;
    int containerWidth;

    Handler mHandler;

    @Bind(R.id.tuto_image)
    ImageView tutoImage;

    int[] tutoId = {R.mipmap.tutorial_1,R.mipmap.tutorial_2,R.mipmap.tutorial_3,R.mipmap.tutorial_4};

    /**
     * Index of the next image to show, 0 to 4, where 4 means all have been shown; it is not reset
     * when the view is created again.
     */
    int tutoNum = 0;

    @OnClick(R.id.tuto_image)
    void nextImage(){
        mHandler.removeCallbacks(r);
        initPager();
    }

    Runnable r = new Runnable() {
        @Override
        public void run() {
            initPager();
        }
    };

    public static TutorialHomeFragment newInstance(Activity parentActivity) {
        TutorialHomeFragment fragment = new TutorialHomeFragment();
        Bundle args = new Bundle();
        mParentActivity = (HomeActivity) parentActivity;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParentActivity = (HomeActivity) activity;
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
        containerWidth = container.getWidth();
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_tutorial_home, container, false);
        ButterKnife.bind(this, rootView);
        // Created before initPager because initPager posts to it; it runs r on the thread that
        // builds the view.
        mHandler = new Handler();
        initPager();

        return rootView;
    }

    private void initPager(){
        // Trace: view creation shows image 0 and sets tutoNum to 1; three more steps show images 1
        // to 3 and reach 4, and the step after that opens training without posting again.
        if(tutoNum==4) {
            mParentActivity.startTrainingFragment();
        }else{
            tutoImage.setImageResource(tutoId[tutoNum]);
            tutoNum ++;
            // Show the next image automatically after 5 seconds
            mHandler.postDelayed(r,5000);
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving before the fourth image ends the loop, so it opens no training later.
        mHandler.removeCallbacks(r);
    }





}

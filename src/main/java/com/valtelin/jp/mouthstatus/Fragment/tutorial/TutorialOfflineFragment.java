/*
 * Walks the user through four offline-use images in a ViewPager with a row of page dots and a next
 * button, then asks the parent HomeActivity to open the settings screen. onCreateView binds the
 * views and calls initPager, which sets the adapter and routes each page selection to setPoint.
 * The parent activity sits in a static field filled by newInstance and again by onAttach.
 */
package com.valtelin.jp.mouthstatus.Fragment.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtelin.jp.gum.common.fragment.AbstractSettingFragment;
import com.valtelin.jp.mouthstatus.Activity.HomeActivity;
import com.valtelin.jp.mouthstatus.Adapter.TutorialAdapter;
import com.valtelin.jp.mouthstatus.R;

public class TutorialOfflineFragment extends AbstractSettingFragment {
    /**
     * One value for all instances of this class; pagerNext and initPager use it, so a fragment
     * must be attached before either runs.
     */
    static HomeActivity mParentActivity;
    int containerWidth;

    @Bind(R.id.viewpager)
    ViewPager viewPager;

    @Bind({R.id.tuto_point1,R.id.tuto_point2,R.id.tuto_point3,R.id.tuto_point4})
    ImageView[] pointImages;

    @OnClick(R.id.tuto_next)
    void pagerNext(){
        // From page 2 this moves to page 3; from page 3, the last, curr is 4, equal to the four
        // dots, so the settings screen opens instead.
        int curr = viewPager.getCurrentItem()+1;
        if(curr == pointImages.length){
            mParentActivity.startSettingFragment();
        }else{
            viewPager.setCurrentItem(curr,true);
        }
    }

    public static TutorialOfflineFragment newInstance(Activity parentActivity) {
        TutorialOfflineFragment fragment = new TutorialOfflineFragment();
        Bundle args = new Bundle();
        // A static field, which onAttach sets again to the activity the fragment is attached to.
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
        // Kept for getContainerWidth; it is read only once, when the view is created.
        containerWidth = container.getWidth();
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);
        // initPager needs the bound viewPager, so binding goes first.
        ButterKnife.bind(this, rootView);
        initPager();

        return rootView;
    }

    private void initPager(){
        // The adapter gets the application context rather than the activity; its four images must
        // match the four dots for pagerNext to end on the last page.
        TutorialAdapter adapter = new TutorialAdapter(mParentActivity.getApplicationContext());
        adapter.setResId(new int[]{R.mipmap.tuto_offline_1,R.mipmap.tuto_offline_2
                ,R.mipmap.tuto_offline_3,R.mipmap.tuto_offline_4});
        viewPager.setAdapter(adapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setPoint(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    /**
     * Gives the dot at position the current-page image and all others the plain one; a position
     * outside 0 to 3 leaves every dot plain.
     */
    private void setPoint(int position){
        for(int i=0;i<pointImages.length;i++){
            if(position==i){
                pointImages[i].setImageResource(R.mipmap.pager_now);
            }else{
                pointImages[i].setImageResource(R.mipmap.pager_no);
            }
        }
    }




}

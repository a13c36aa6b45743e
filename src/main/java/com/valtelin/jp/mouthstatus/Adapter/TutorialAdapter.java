/*
 * Supplies a ViewPager with ImageViews built on demand from an array of drawable ids. ViewPager
 * calls instantiateItem and destroyItem as pages come and go, and uses isViewFromObject to match
 * each returned key to its view. setResId must be called before the adapter is attached, because
 * getCount reads the array directly.
 */
package com.valtelin.jp.mouthstatus.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Tutorial pager: one full-page image per resource id, in the order given to setResId.
 */
public class TutorialAdapter extends PagerAdapter {

    private Context mContext;

    /**
     * ページの画像です。setResId で設定してから ViewPager にセットします
     */
    private int[] mResIds;

    public TutorialAdapter(Context context) {
        mContext = context;
    }

    public void setResId(int[] resIds) {
        mResIds = resIds;
    }

    @Override
    public int getCount() {
        return mResIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(mResIds[position]);
        // ViewPager gives the page its full size.
        container.addView(imageView);
        // The view itself is the page key, which is why isViewFromObject compares by identity.
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

/*
 * Connects TutorialChartFragment to its inflated layout: bind looks up the pager, the next button
 * and four dot images in source and sets them on the target's package-visible fields, and unbind
 * sets the two fields back to null.
 */
package com.valtelin.jp.mouthstatus.Fragment.tutorial;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.valtelin.jp.mouthstatus.R;

public class TutorialChartFragment$$ViewBinder<T extends com.valtelin.jp.mouthstatus.Fragment.tutorial.TutorialChartFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
    // The button is not stored as a field; its only use is a debounced click listener that calls
    // pagerNext, so quick repeated taps are dropped.
    view = finder.findRequiredView(source, R.id.tuto_next, "method 'pagerNext'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.pagerNext();
      }
    });
    // Dots are collected in id order, point1 to point4, so pointImages[i] is the dot that setPoint
    // matches to page i.
    target.pointImages = Finder.arrayOf(
        finder.<ImageView>findRequiredView(source, R.id.tuto_point1, "field 'pointImages'"), 
        finder.<ImageView>findRequiredView(source, R.id.tuto_point2, "field 'pointImages'"), 
        finder.<ImageView>findRequiredView(source, R.id.tuto_point3, "field 'pointImages'"), 
        finder.<ImageView>findRequiredView(source, R.id.tuto_point4, "field 'pointImages'")
    );
  }

  /**
   * Only the two fields are cleared here; the click listener set in bind stays on the button view.
   */
  @Override public void unbind(T target) {
    target.viewPager = null;
    target.pointImages = null;
  }
}

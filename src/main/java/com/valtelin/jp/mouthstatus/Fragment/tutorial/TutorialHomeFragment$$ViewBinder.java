/*
 * Connects TutorialHomeFragment to its layout: the single tutorial image view is stored as
 * tutoImage and also gets a debounced click listener that calls nextImage; unbind clears the
 * field.
 */
package com.valtelin.jp.mouthstatus.Fragment.tutorial;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.valtelin.jp.mouthstatus.R;

public class TutorialHomeFragment$$ViewBinder<T extends com.valtelin.jp.mouthstatus.Fragment.tutorial.TutorialHomeFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // One lookup serves both the field and the click handler, so the image itself is the tap
    // target.
    view = finder.findRequiredView(source, R.id.tuto_image, "field 'tutoImage' and method 'nextImage'");
    target.tutoImage = finder.castView(view, R.id.tuto_image, "field 'tutoImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.nextImage();
      }
    });
  }

  @Override public void unbind(T target) {
    target.tutoImage = null;
  }
}

/*
 * Connects the SetTimerFragment header view to its menuOpen method through a debouncing click
 * listener. If the view is missing from the layout, findRequiredView stops binding with an error.
 * unbind has nothing to clear because no fields are bound.
 */
package com.valtelin.jp.mouthstatus.Fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtelin.jp.mouthstatus.R;

public class SetTimerFragment$$ViewBinder<T extends SetTimerFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settings_stop_too_hard_header, "method 'menuOpen'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.menuOpen();
      }
    });
  }

  @Override
  public void unbind(T target) {
  }
}

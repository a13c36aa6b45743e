/*
 * Connects a TimerSettingFragment to its layout. Three views are looked up and cast into the
 * fragment's fields, and five views get listeners that forward to fragment methods. Each lookup
 * uses findRequiredView, so a missing id stops binding with an error that names the field or
 * method. Clicks go through DebouncingOnClickListener, the switch passes its checked state to
 * onChenge, and touches on the overlay go to dummyMenuClick.
 */
package com.valtelin.jp.mouthstatus.Fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtelin.jp.mouthstatus.R;

public class TimerSettingFragment$$ViewBinder<T extends TimerSettingFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.total_time_text, "field 'totalText'");
    target.totalText = finder.castView(view, R.id.total_time_text, "field 'totalText'");
    view = finder.findRequiredView(source, R.id.option_time_text, "field 'optionText'");
    target.optionText = finder.castView(view, R.id.option_time_text, "field 'optionText'");
    // One lookup serves both the switch field and its checked-change listener.
    view = finder.findRequiredView(source, R.id.training_option_switch, "field 'setOptionSwitch' and method 'onChenge'");
    target.setOptionSwitch = finder.castView(view, R.id.training_option_switch, "field 'setOptionSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          // p1 is the new checked state, so onChenge sees the state after the toggle.
          target.onChenge(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.home_menu_button, "method 'menuOpen'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.menuOpen();
      }
    });
    view = finder.findRequiredView(source, R.id.to_timer_set, "method 'SetTimer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.SetTimer();
      }
    });
    view = finder.findRequiredView(source, R.id.to_chart_fragment, "method 'toChartFragment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.toChartFragment();
      }
    });
    view = finder.findRequiredView(source, R.id.menu_open_overlay, "method 'dummyMenuClick'");
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(
        View p0,
        MotionEvent p1
      ) {
        // The returned value decides whether the overlay consumes the touch or lets it reach the
        // views beneath.
        return target.dummyMenuClick(p0, p1);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the three fields are cleared; the listeners stay on their views.
    target.totalText = null;
    target.optionText = null;
    target.setOptionSwitch = null;
  }
}

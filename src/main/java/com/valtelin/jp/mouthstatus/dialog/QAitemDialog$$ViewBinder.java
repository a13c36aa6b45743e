/*
 * Binds the item dialog's four check boxes to its fields and attaches click listeners to the four
 * item rows and the skip, OK and close buttons. Each listener forwards to the matching dialog
 * method. unbind clears the check box fields.
 */
package com.valtelin.jp.mouthstatus.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtelin.jp.mouthstatus.R;

public class QAitemDialog$$ViewBinder<T extends QAitemDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each required lookup fails with its description if the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.check_box_1, "field 'item1Check'");
    target.item1Check = finder.castView(view, R.id.check_box_1, "field 'item1Check'");
    view = finder.findRequiredView(source, R.id.check_box_2, "field 'item2Check'");
    target.item2Check = finder.castView(view, R.id.check_box_2, "field 'item2Check'");
    view = finder.findRequiredView(source, R.id.check_box_3, "field 'item3Check'");
    target.item3Check = finder.castView(view, R.id.check_box_3, "field 'item3Check'");
    view = finder.findRequiredView(source, R.id.check_box_4, "field 'item4Check'");
    target.item4Check = finder.castView(view, R.id.check_box_4, "field 'item4Check'");
    // The rows are separate views from the check boxes and have no field, so tapping a row toggles
    // its box through selectItem1 rather than the box itself.
    view = finder.findRequiredView(source, R.id.item_select_1, "method 'selectItem1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.selectItem1();
      }
    });
    view = finder.findRequiredView(source, R.id.item_select_2, "method 'selectItem2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.selectItem2();
      }
    });
    view = finder.findRequiredView(source, R.id.item_select_3, "method 'selectItem3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.selectItem3();
      }
    });
    view = finder.findRequiredView(source, R.id.item_select_4, "method 'selectItem4'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.selectItem4();
      }
    });
    // Skip, OK and close are wired only to methods, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.button_skip, "method 'buttonSkip'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.buttonSkip();
      }
    });
    // The debounced listener stops a quick double tap on OK from saving and sending the selection
    // twice.
    view = finder.findRequiredView(source, R.id.button_ok, "method 'buttonOk'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.buttonOk();
      }
    });
    view = finder.findRequiredView(source, R.id.dialog_close, "method 'buttonClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.buttonClose();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the four check box fields are cleared; listeners remain attached to their views.
    target.item1Check = null;
    target.item2Check = null;
    target.item3Check = null;
    target.item4Check = null;
  }
}

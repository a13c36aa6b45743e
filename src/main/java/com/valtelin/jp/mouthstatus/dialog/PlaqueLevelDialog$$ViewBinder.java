/*
 * Connects the plaque level dialog's image, four option labels and close control to its fields and
 * click handlers through ButterKnife's ViewBinder contract. bind looks up each view by id and
 * assigns it to the dialog's field. Each option label also gets a click listener that forwards to
 * the dialog's level method, and the close control gets one that forwards to close(). unbind
 * clears the view fields afterwards.
 */
package com.valtelin.jp.mouthstatus.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtelin.jp.mouthstatus.R;

public class PlaqueLevelDialog$$ViewBinder<T extends PlaqueLevelDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description in its message if the layout lacks this
    // id, so a renamed or removed view stops binding rather than leaving a null field.
    view = finder.findRequiredView(source, R.id.plaque_image, "field 'plaqueImage'");
    target.plaqueImage = finder.castView(view, R.id.plaque_image, "field 'plaqueImage'");
    // The same view is both stored and wired, so the description names the field and the click
    // method.
    view = finder.findRequiredView(source, R.id.plaque_text1, "field 'plaqueText1' and method 'setLevel1'");
    target.plaqueText1 = finder.castView(view, R.id.plaque_text1, "field 'plaqueText1'");
    // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
    // still being handled, so a fast double tap does not report a level twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.setLevel1();
      }
    });
    view = finder.findRequiredView(source, R.id.plaque_text2, "field 'plaqueText2' and method 'setLevel2'");
    target.plaqueText2 = finder.castView(view, R.id.plaque_text2, "field 'plaqueText2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.setLevel2();
      }
    });
    view = finder.findRequiredView(source, R.id.plaque_text3, "field 'plaqueText3' and method 'setLevel3'");
    target.plaqueText3 = finder.castView(view, R.id.plaque_text3, "field 'plaqueText3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.setLevel3();
      }
    });
    view = finder.findRequiredView(source, R.id.plaque_text_notooth, "field 'plaqueTextNoTooth' and method 'setNotooth'");
    target.plaqueTextNoTooth = finder.castView(view, R.id.plaque_text_notooth, "field 'plaqueTextNoTooth'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.setNotooth();
      }
    });
    view = finder.findRequiredView(source, R.id.plaque_text_nomal, "field 'plaqueTextNomal' and method 'setNomal'");
    target.plaqueTextNomal = finder.castView(view, R.id.plaque_text_nomal, "field 'plaqueTextNomal'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.setNomal();
      }
    });
    // The close control has no field, so only its listener is attached and unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.dialog_close, "method 'close'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.close();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clears each bound field so the dialog stops referencing views of a closed dialog; listeners
    // stay on the views themselves.
    target.plaqueImage = null;
    target.plaqueText1 = null;
    target.plaqueText2 = null;
    target.plaqueText3 = null;
    target.plaqueTextNoTooth = null;
    target.plaqueTextNomal = null;
  }
}

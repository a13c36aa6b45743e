/*
 * Assigns the dialog's WebView field from the layout on bind and clears it on unbind.
 */
package com.valtelin.jp.mouthstatus.dialog;

import android.view.View;

import butterknife.ButterKnife;

import com.valtelin.jp.mouthstatus.R;

public class PopupWebviewDialog$$ViewBinder<T extends PopupWebviewDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview, "field 'webView'");
    // castView converts the found view to the field's WebView type.
    target.webView = finder.castView(view, R.id.webview, "field 'webView'");
  }

  @Override
  public void unbind(T target) {
    target.webView = null;
  }
}

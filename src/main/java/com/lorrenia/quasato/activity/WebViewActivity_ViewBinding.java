/*
 * ButterKnife view binding for WebViewActivity. The constructor finds the webview, title text,
 * title bar, back icon and search icon in the source view (the window's decor view by default) and
 * assigns them to the activity's fields; it fails if a view is missing or has the wrong type. The
 * back icon gets a debounced click listener that calls clickWebViewBack. unbind nulls those fields
 * and removes the listener.
 */
package com.lorrenia.quasato.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.quasato.R;

public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  /**
   * Kept so that unbind can remove the click listener from the back icon.
   */
  private View backIvView;

  public WebViewActivity_ViewBinding(WebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WebViewActivity_ViewBinding(final WebViewActivity target, View source) {
    this.target = target;

    View view;
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTV'", TextView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titleBar'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.back_iv, "field 'backIv' and method 'clickWebViewBack'");
    target.backIv = Utils.castView(view, R.id.back_iv, "field 'backIv'", ImageView.class);
    backIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickWebViewBack();
      }
    });
    target.searchIv = Utils.findRequiredViewAsType(source, R.id.search_iv, "field 'searchIv'", ImageView.class);
  }

  @Override
  public void unbind() {
    WebViewActivity target = this.target;
    // target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.titleTV = null;
    target.titleBar = null;
    target.backIv = null;
    target.searchIv = null;

    backIvView.setOnClickListener(null);
    backIvView = null;
  }
}

/*
 * A FrameLayout that creates one WebView filling it and exposes it through getWebView. Setting a
 * plain WebViewClient keeps link navigation inside this view instead of handing it to another app.
 */
package com.melvetix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * 包含一个WebView的控件，网页在其中打开
 */
public class HWebView extends FrameLayout {

	private WebView webView;

	public HWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new WebView(context);
		webView.setWebViewClient(new WebViewClient());
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public WebView getWebView() {
		return webView;
	}
}

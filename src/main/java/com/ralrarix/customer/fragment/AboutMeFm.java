/*
 * Shows an about page by loading a fixed web address into an embedded web view, under a title bar
 * whose back button closes the fragment.
 */
package com.ralrarix.customer.fragment;

import android.view.View;

import com.melvetix.fragment.BaseFragment;
import com.melvetix.view.HWebView;
import com.ralrarix.customer.R;

/**
 * 描述:关于应用
 */
public class AboutMeFm extends BaseFragment {


    public static final String ABOUT_URL = "http://app.example/h5/aboutapp/";
    private HWebView webView;

    @Override
    protected int initLayoutId() {
        return R.layout.about_me;
    }

    @Override
    protected void initView(View view) {
        webView = (HWebView) view.findViewById(R.id.about_hweb);
        setTitle(view.findViewById(R.id.title_tv), getString(R.string.about_me));
        // The page load starts once each time the view is created; nothing is cached here.
        webView.getWebView().loadUrl(ABOUT_URL);
    }

    @Override
    protected void setData() {

    }

    @Override
    protected void initEvent(View view) {
        // Uses the base class's back listener.
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
    }
}

/*
 * Inflates the group_buy layout and nothing else. View setup, event wiring, data loading and
 * clicks are all empty, so the page is static.
 */
package com.ralrarix.customer.fragment;

import android.view.View;

import com.melvetix.fragment.BaseFragment;
import com.ralrarix.customer.R;

/**
 * 团购
 */
public class GroupBuyFm extends BaseFragment implements View.OnClickListener {

    @Override
    protected int initLayoutId() {
        return R.layout.group_buy;
    }

    @Override
    protected void initView(View rootView) {

    }

    @Override
    protected void initEvent(View rootView) {

    }

    @Override
    protected void setData() {
    }

    @Override
    public void onClick(View view) {

    }

}

/*
 * Hosts the order list screen: a ViewPager with one MyOrderItem page per title (four titles),
 * linked to a TabPageIndicator that shows those titles. setData(Object...) stores the tab index to
 * open, and setData() selects it through the indicator once the views exist.
 */
package com.ralrarix.customer.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.melvetix.fragment.BaseFragment;
import com.ralrarix.customer.R;
import com.viewpagerindicator.TabPageIndicator;

public class MyOrderFm extends BaseFragment {
    private TabPageIndicator indicator;
    private ViewPager pager;
    private MyOrderViewPageAdapter adapter;
    /**
     * The number of titles sets the page count, and each index maps to a title and a MyOrderItem
     * page.
     */
    private String[] titleList;
    /**
     * -1 means no tab was passed in, and the pager opens on tab 0.
     */
    private int currentPosition = -1;

    @Override
    protected int initLayoutId() {
        return R.layout.my_order;
    }

    @Override
    protected void initView(View view) {
        TextView titleTV = (TextView) view.findViewById(R.id.title_tv);
        setTitleText(titleTV, getString(R.string.my_order));
        titleList = new String[]{
                mainGroup.getString(R.string.all_order),
                mainGroup.getString(R.string.wait_for_payment),
                mainGroup.getString(R.string.wait_for_goods),
                mainGroup.getString(R.string.wait_for_evaluate)};
        pager = (ViewPager) view.findViewById(R.id.pager);
        indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
        adapter = new MyOrderViewPageAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
    }

    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
    }

    /**
     * Returns the index given to setData(Object...); swiping between tabs does not change it.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    protected void setData() {
        indicator.setCurrentItem(currentPosition);
    }

    @Override
    public void setData(Object... objects) {
        // The first argument must be an Integer; a null or another type throws here.
        currentPosition = (Integer) objects[0];
    }

    /**
     * 我的订单(全部，待付款，待收货，待评价)
     */
    class MyOrderViewPageAdapter extends FragmentStatePagerAdapter {
        public MyOrderViewPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a new MyOrderItem built with its index; FragmentStatePagerAdapter may
            // destroy a page and create it again later through this method.
            return MyOrderItem.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList[position];
        }

        @Override
        public int getCount() {
            return titleList.length;
        }
    }
}

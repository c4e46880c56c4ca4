/*
 * The "mine" tab. It shows the stored phone value and routes each of ten menu entries to a detail
 * fragment pushed full-screen through the host's addFragment. The four order entries open
 * MyOrderFm with an int argument from 0 to 3. The message entry passes the string "1", and the
 * other entries pass nothing. The phone text is reloaded in every onResume rather than once at
 * view creation.
 */
package com.ralrarix.customer.fragment;

import android.view.View;
import android.widget.TextView;

import com.melvetix.fragment.BaseFragment;
import com.melvetix.util.AppUtil;
import com.ralrarix.customer.R;

/**
 * 我的
 */
public class MineFm extends BaseFragment implements View.OnClickListener {

    /**
     * Assigned in initView. onResume runs after the view is created, so it is set by the time
     * onResume uses it.
     */
    private TextView phoneTv;

    @Override
    protected int initLayoutId() {
        return R.layout.mine;
    }

    @Override
    protected void initView(View view) {
        setTitle(view.findViewById(R.id.title_tv), getString(R.string.mine));
        phoneTv = (TextView) view.findViewById(R.id.mine_phone_tv);
    }

    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.mine_all_order).setOnClickListener(this);
        view.findViewById(R.id.mine_wait_payment).setOnClickListener(this);
        view.findViewById(R.id.mine_wait_goods).setOnClickListener(this);
        view.findViewById(R.id.mine_wait_evaluate).setOnClickListener(this);
        view.findViewById(R.id.mine_message).setOnClickListener(this);
        view.findViewById(R.id.mine_address).setOnClickListener(this);
        view.findViewById(R.id.mine_collection_shops).setOnClickListener(this);
        view.findViewById(R.id.mine_feedback).setOnClickListener(this);
        view.findViewById(R.id.mine_help).setOnClickListener(this);
        view.findViewById(R.id.mine_setting).setOnClickListener(this);
    }

    /**
     * Nothing to load here; the only data shown is read in onResume.
     */
    @Override
    protected void setData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // 登录或退出后回到主页时刷新手机号
        phoneTv.setText(AppUtil.getParam("customer_u_photo", ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_all_order://全部订单
                // The int reaches MyOrderFm.setData(Object...) before its view is built. Here 0,
                // 1, 2 and 3 match all orders, awaiting payment, awaiting receipt and awaiting
                // review, following the case order below.
                mainGroup.addFragment(new MyOrderFm(), 0);
                break;
            case R.id.mine_wait_payment://待付款
                mainGroup.addFragment(new MyOrderFm(), 1);
                break;
            case R.id.mine_wait_goods://待收货
                mainGroup.addFragment(new MyOrderFm(), 2);
                break;
            case R.id.mine_wait_evaluate://待评价
                mainGroup.addFragment(new MyOrderFm(), 3);
                break;
            case R.id.mine_message://我的消息
                mainGroup.addFragment(new MyMessageFm(), "1");
                break;
            case R.id.mine_address://收货地址
                mainGroup.addFragment(new AddressFm());
                break;
            case R.id.mine_collection_shops://收藏的店铺
                mainGroup.addFragment(new MyCollectionShops());
                break;
            case R.id.mine_feedback://意见反馈
                mainGroup.addFragment(new FeedBackFm());
                break;
            case R.id.mine_help://帮助
                mainGroup.addFragment(new HelpFm());
                break;
            case R.id.mine_setting://设置
                mainGroup.addFragment(new SetFm());
                break;
        }
    }
}

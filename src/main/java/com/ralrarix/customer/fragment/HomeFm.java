/*
 * Home page. The title shows the current location, and a list of product types comes from the
 * "ProductHomeList" URL. Pull-to-refresh calls onRefresh, which calls loadData; setData is empty,
 * so the list fills only when loadData runs. setLocationTitle, nearNotService, goProductDetail and
 * loadData are public for other code to drive. The not-serviced banner is shown by nearNotService
 * and hidden only by a 200 load. Search opens ShopSearchFm. Both location views open
 * AddressSwitchFm when logged in, or LoginActivity otherwise.
 */
package com.ralrarix.customer.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melvetix.fragment.BaseFragment;
import com.melvetix.model.BaseModel;
import com.melvetix.net.URLData;
import com.melvetix.net.UrlConfigManager;
import com.melvetix.net.UrlUtil;
import com.melvetix.util.CommonUtil;
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.customer.BaseApplication;
import com.ralrarix.customer.R;
import com.ralrarix.customer.activity.LoginActivity;
import com.ralrarix.customer.adapter.HomeProductTypeAdapter;
import com.ralrarix.customer.model.ProductModel;
import com.ralrarix.customer.model.ProductTypeModel;
import com.ralrarix.customer.parser.ProductParser;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 主页
 */
public class HomeFm extends BaseFragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {

    private View searchBt;
    private TextView titleTv;
    //服务尚未开通提醒
    private View serviceNotOpenedView;
    //所在位置
    private View locationTipTv;
    //更换地址箭头图标
    private View downArrowIv;
    private SuperRecyclerView homeSv;

    /**
     * Given this fragment and the shared list. Later loads swap the list in through refresh.
     */
    private HomeProductTypeAdapter homeProductTypeAdapterAdapter;
    /**
     * Empty until the first 200 reply with a non-null result, then replaced by the parsed list.
     */
    private ArrayList<ProductTypeModel> productTypeModelList = new ArrayList<ProductTypeModel>();

    @Override
    protected int initLayoutId() {
        return R.layout.home;
    }

    @Override
    protected void initView(View rootView) {
        titleTv = (TextView) rootView.findViewById(R.id.title_tv);
        searchBt = rootView.findViewById(R.id.common_menu);
        locationTipTv = rootView.findViewById(R.id.location_tip_tv);
        downArrowIv = rootView.findViewById(R.id.down_arrow_iv);
        homeSv = (SuperRecyclerView) rootView.findViewById(R.id.home_product_sv);
        homeSv.setLayoutManager(new LinearLayoutManager(mainGroup));
        homeSv.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        homeProductTypeAdapterAdapter = new HomeProductTypeAdapter(mainGroup, this, productTypeModelList);
        homeSv.setAdapter(homeProductTypeAdapterAdapter);
        serviceNotOpenedView = rootView.findViewById(R.id.service_not_opened_view);
    }

    @Override
    protected void initEvent(View rootView) {
        // A pull gesture reaches onRefresh, which reloads the list through loadData.
        homeSv.setRefreshListener(this);
        searchBt.setOnClickListener(this);
        rootView.findViewById(R.id.location_container).setOnClickListener(this);
        rootView.findViewById(R.id.switch_location_bt).setOnClickListener(this);
    }

    @Override
    protected void setData() {
    }

    /**
     * 进入产品详情
     */
    public void goProductDetail(ProductModel productModel) {
        // The tapped product is handed to the detail page through addFragment.
        mainGroup.addFragment(new ProductDetailFm(), productModel);
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_menu:
                mainGroup.addFragment(new ShopSearchFm());
                break;
            // This case and the next do the same thing, so the button and the whole location area
            // lead to the same picker.
            case R.id.switch_location_bt:
                if (mainGroup.isLogin()) {
                    mainGroup.addFragment(new AddressSwitchFm());
                } else {
                    startActivity(new Intent(mainGroup, LoginActivity.class));
                }
                break;
            case R.id.location_container:
                if (mainGroup.isLogin()) {
                    mainGroup.addFragment(new AddressSwitchFm());
                } else {
                    startActivity(new Intent(mainGroup, LoginActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * A null or empty title shows the "please select" text and hides the tip and the arrow. A
     * non-empty title sets the text and shows them again.
     */
    public void setLocationTitle(String locationTitle) {
        if (StringUtil.isEmpty(locationTitle)) {
            //提示"请选择地址"
            locationTitle = getString(R.string.please_selected);
            locationTipTv.setVisibility(View.GONE);
            downArrowIv.setVisibility(View.GONE);
        } else {
            locationTipTv.setVisibility(View.VISIBLE);
            downArrowIv.setVisibility(View.VISIBLE);
        }
        titleTv.setText(locationTitle);
    }

    /**
     * 获取产品列表
     */
    public void loadData() {
        // Both listeners cancel this dialog first, before any parsing or view change. While the
        // fragment is attached they then stop the pull spinner.
        showProgressDialog(getString(R.string.loading));
        URLData urlData = UrlConfigManager.findURL(mainGroup, "ProductHomeList");
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST,
                urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                cancelProgressDialog();
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // Stops the pull spinner whether the reply is a success or not.
                homeSv.setRefreshing(false);
                BaseModel baseModel = ProductParser.productTypeParser(s);
                // Any 200 hides the banner, even when the result is null and the list stays as it
                // was.
                if (baseModel.getCode() == 200) {
                    //可以配送
                    serviceNotOpenedView.setVisibility(View.GONE);
                    if(baseModel.getResult()!=null){
                        productTypeModelList = (ArrayList<ProductTypeModel>) baseModel.getResult();
                        //避免嵌套问题,重新计算列表的高度,目前每个viewholder高度是288dip
                        int scrollViewHeight = CommonUtil.dip2px(mainGroup,288)*productTypeModelList.size();
                        // The layout params object is changed in place, then the adapter refresh
                        // below updates the rows.
                        homeSv.getLayoutParams().height = scrollViewHeight;
                        homeProductTypeAdapterAdapter.refresh(productTypeModelList);
                    }
                } else {
                    // A non-200 reply leaves the banner and the current list untouched.
                    ToastUtil.showToast(mainGroup, StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                cancelProgressDialog();
                volleyError.printStackTrace();
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                homeSv.setRefreshing(false);
                ToastUtil.showToast(mainGroup, getString(R.string.server_error));
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The request fields come from UrlUtil.getProductHomeList.
                return UrlUtil.getProductHomeList(mainGroup);
            }
        };
        // 30 s timeout with one retry stretched to 60 s, so the spinner can run for about 90 s
        // before the error toast appears.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * 无法配送
     */
    public void nearNotService(){
        // Stays visible until a later loadData gets a 200 reply.
        serviceNotOpenedView.setVisibility(View.VISIBLE);
    }
}

/*
 * Shows one tab of the user's order list in a pull-to-refresh, load-more recycler, and handles the
 * cancel and re-order requests raised from that list. newInstance stores a position argument,
 * which setData reads and passes to loadData; loadData sends it with pageNum to the "OrderList"
 * endpoint. Each successful page goes to adapter.refresh along with the current pageNum, after
 * which pageNum advances or hasMore turns false. onRefresh and reLoadData reset both fields before
 * loading. cancelPay reloads from page one on success, and orderDetail opens OrderPreActivity with
 * the fetched order's id, address and products.
 */
package com.ralrarix.customer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melvetix.fragment.BaseFragment;
import com.melvetix.model.BaseModel;
import com.melvetix.net.URLData;
import com.melvetix.net.UrlConfigManager;
import com.melvetix.net.UrlUtil;
import com.melvetix.parser.BaseParser;
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.customer.BaseApplication;
import com.ralrarix.customer.R;
import com.ralrarix.customer.activity.OrderPreActivity;
import com.ralrarix.customer.adapter.MyOrderAdapter;
import com.ralrarix.customer.model.OrderDetailModel;
import com.ralrarix.customer.model.OrderModel;
import com.ralrarix.customer.parser.OrderDetailParser;
import com.ralrarix.customer.parser.OrderParser;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Map;

public class MyOrderItem extends BaseFragment implements OnMoreListener , SwipeRefreshLayout.OnRefreshListener {

    private SuperRecyclerView recyclerView;
    private ArrayList<OrderModel> orderModels=new ArrayList<OrderModel>();

    private MyOrderAdapter adapter;

    /**
     * Next page to request; getParams reads this field when Volley builds the request body, so an
     * increment made in onResponse applies to the following load.
     */
    private int pageNum=1;
    /**
     * Gates onMoreAsked; it turns false once a response has no pagination or reports no more
     * pages, and only onRefresh and reLoadData set it back to true.
     */
    private boolean hasMore=true;
    /**
     * Tab value from the fragment arguments, sent as the second parameter of the order-list
     * request.
     */
    private int position;

    public static Fragment newInstance(int position){
        MyOrderItem myOrderItem = new MyOrderItem();
        Bundle args = new Bundle();
        args.putInt("position", position);
        myOrderItem.setArguments(args);
        myOrderItem.pageNum=1;
        myOrderItem.hasMore=true;
        return myOrderItem;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.super_recyclerview_layout;
    }

    @Override
    protected void initView(View view) {
        recyclerView = (SuperRecyclerView) view.findViewById(R.id.super_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mainGroup));
        adapter=new MyOrderAdapter(mainGroup,this,orderModels);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initEvent(View view) {
        recyclerView.setRefreshListener(this);
        recyclerView.setOnMoreListener(this);
    }

    @Override
    protected void setData() {
        // Relies on the fragment having been built through newInstance; without arguments
        // getArguments returns null and this line throws.
        position = getArguments().getInt("position");
        loadData(position);
    }

    @Override
    public void onMoreAsked(final int overallItemsCount, final int itemsBeforeMore, final int maxLastVisiblePosition) {
        // The more-progress indicator is hidden at once rather than when the page arrives, and
        // when hasMore is false no request is made at all.
        recyclerView.hideMoreProgress();
        if (hasMore) {
            loadData(position);
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the next request ask for the first page and hands pageNum 1 to
        // adapter.refresh.
        pageNum = 1;
        hasMore = true;
        loadData(position);
    }

    /**
     * Same reset as onRefresh, but the caller chooses the position that is sent; the position
     * field itself is left unchanged.
     */
    public void reLoadData(int position) {
        pageNum = 1;
        hasMore = true;
        loadData(position);
    }

    public void loadData(final int position) {
        URLData urlData = UrlConfigManager.findURL(mainGroup, "OrderList");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                BaseModel baseModel = OrderParser.parser(s);
                // Only code 200 counts as success; any other code shows the server's message, or
                // the generic server error when that message is empty.
                if (baseModel.getCode() == 200) {
                    ArrayList<OrderModel> listData = (ArrayList<OrderModel>) baseModel.getResult();
                    // pageNum is passed before it is incremented, so the adapter gets the number
                    // of the page just loaded: the first load sends and reports 1, and if more
                    // exist pageNum becomes 2 for the next load-more.
                    adapter.refresh(listData, pageNum);
                    // A missing pagination object is treated like a last page.
                    if (baseModel.getPagination() != null && baseModel.getPagination().isHasMore()) {
                        pageNum++;
                    } else {
                        hasMore = false;
                    }
                } else {
                    cancelProgressDialog();
                    ToastUtil.showToast(mainGroup, StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                cancelProgressDialog();
                volleyError.printStackTrace();
                // The callback can arrive after the fragment has been detached, and getString
                // would throw then, so it stops here.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                recyclerView.setRefreshing(false);
                ToastUtil.showToast(mainGroup, getString(R.string.server_error));
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Parameters are built lazily from the pageNum field and the final position
                // argument, both converted to strings by concatenation.
                return UrlUtil.getOrderList(mainGroup, pageNum + "", position + "");
            }
        };
        // Each attempt gets a 30-second timeout, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    //取消   删除 订单 状态
    public void cancelPay(final String orderId){
        // The dialog opened here is closed in whichever callback runs first.
        showProgressDialog("");
        URLData urlData = UrlConfigManager.findURL(mainGroup, "OrderCancel");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                cancelProgressDialog();
                BaseModel baseModel = BaseParser.parser(s);
                if (baseModel.getCode() == 200) {
                    // On success the list is fetched again from page one, which also re-enables
                    // load-more.
                    reLoadData(position);
                } else {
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
                ToastUtil.showToast(mainGroup, getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sends the order id with an empty string as the third argument.
                return UrlUtil.cancelOrder(mainGroup, orderId, "");
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }
    //重新预约  -- 订单详情
    public void orderDetail(final String orderId){
        showProgressDialog("");
        URLData urlData = UrlConfigManager.findURL(mainGroup, "orderDetail");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                cancelProgressDialog();
                // Returns before parsing when detached, because startActivity and getString both
                // need an attached fragment.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                BaseModel orderDetailModelBase = OrderDetailParser.parser(s);
                if (orderDetailModelBase.getCode() == 200) {
                    OrderDetailModel orderDetailModel = (OrderDetailModel) orderDetailModelBase.getResult();
                    Intent intent=new Intent(mainGroup, OrderPreActivity.class);
                    // The "AddressModel" and "OrderPreProductList" keys match those ShopCartFm
                    // puts in its OrderPreActivity intent; this path also adds "OrderId" instead
                    // of "Remarks".
                    intent.putExtra("OrderId",orderDetailModel.getId());
                    intent.putExtra("AddressModel",orderDetailModel.getAddress());
                    intent.putExtra("OrderPreProductList",orderDetailModel.getProducts());
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(mainGroup, StringUtil.isEmpty(orderDetailModelBase.getMessage()) ? getString(R.string.server_error) : orderDetailModelBase.getMessage());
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
                ToastUtil.showToast(mainGroup, getString(R.string.server_error));
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return UrlUtil.orderDetail(mainGroup, orderId);
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }

}

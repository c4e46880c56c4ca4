/*
 * Loads one order, by the id handed to setData(Object...), from the "orderDetail" endpoint. It
 * fills the order's text fields, builds the product list with a fixed height of 67dp per product,
 * and shows the total in red with two decimals. The menu button opens a chat through RongIM. The
 * delete button asks for confirmation, then posts the id to "orderDelete"; on success it refreshes
 * an open order list tab, shows a confirmation toast and pops this screen. Responses that arrive
 * after the fragment is detached are ignored.
 */
package com.ralrarix.customer.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melvetix.AppFragmentManager;
import com.melvetix.fragment.BaseFragment;
import com.melvetix.model.BaseModel;
import com.melvetix.net.URLData;
import com.melvetix.net.UrlConfigManager;
import com.melvetix.net.UrlUtil;
import com.melvetix.parser.BaseParser;
import com.melvetix.util.CommonUtil;
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.melvetix.view.InterceptTouchScrollview;
import com.ralrarix.customer.BaseApplication;
import com.ralrarix.customer.R;
import com.ralrarix.customer.adapter.OrderShowAdapter;
import com.ralrarix.customer.model.OrderDetailModel;
import com.ralrarix.customer.model.ProductModel;
import com.ralrarix.customer.parser.OrderDetailParser;

import io.rong.imkit.RongIM;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

public class MyOrderDetailFm extends BaseFragment implements View.OnClickListener {
    private RecyclerView stateRecyclerView, productRecyclerView;
    private TextView orderNumber, receivingCode, orderTime, distributionTime, distributionMode, payMode, remarksInfo;
    private TextView receivingName, remarksPhoneNumber, deliveryAddress, distributionState, productTotal;
    private InterceptTouchScrollview detailScrollview;
    private OrderShowAdapter adapter;
    private Button collection;
    /**
     * Set by setData(Object...) and used by both the detail load and the delete request.
     */
    private String orderID;

    @Override
    protected int initLayoutId() {
        return R.layout.my_order_detail;
    }

    @Override
    protected void initView(View view) {
        stateRecyclerView = (RecyclerView) view.findViewById(R.id.order_detail_recyclerView);
        detailScrollview = (InterceptTouchScrollview) view.findViewById(R.id.scrollview);
        orderNumber = (TextView) view.findViewById(R.id.order_number);
        receivingCode = (TextView) view.findViewById(R.id.receiving_code);
        orderTime = (TextView) view.findViewById(R.id.order_time);
        distributionTime = (TextView) view.findViewById(R.id.distribution_time);
        distributionMode = (TextView) view.findViewById(R.id.distribution_mode);
        payMode = (TextView) view.findViewById(R.id.pay_mode);
        remarksInfo = (TextView) view.findViewById(R.id.remarks_info);
        receivingName = (TextView) view.findViewById(R.id.receiving_name);
        remarksPhoneNumber = (TextView) view.findViewById(R.id.remarks_phone_number);
        deliveryAddress = (TextView) view.findViewById(R.id.delivery_address);
        productRecyclerView = (RecyclerView) view.findViewById(R.id.product_rv);
        productTotal = (TextView) view.findViewById(R.id.product_total_tv);
    }

    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        view.findViewById(R.id.common_menu_tv).setOnClickListener(this);
        view.findViewById(R.id.delete_order).setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // Uses the id stored by setData(Object...), so that call must come first.
        loadOrderDetaiData(orderID);
    }

    @Override
    public void setData(Object... objects) {
        super.setData(objects);
        // The first argument must be a String order id; an empty array or another type throws.
        orderID = (String) objects[0];
    }


    /**
     * Copies the order fields into the views. getAddress() is dereferenced three times, so an
     * order without an address throws here.
     */
    private void adaptationData(OrderDetailModel model) {
        orderNumber.setText(model.getNumber());
        receivingCode.setText(model.getTakenCode());
        orderTime.setText(model.getCreateDate());
        remarksInfo.setText(model.getRemark());
        receivingName.setText(model.getAddress().getContactPerson());
        remarksPhoneNumber.setText(model.getAddress().getContactPhone());
        deliveryAddress.setText(model.getAddress().getDetailAddress());
        ArrayList<ProductModel> orderListData = model.getProducts();
        // A new adapter is built on each load rather than updating the old one.
        adapter = new OrderShowAdapter(orderListData);
        productRecyclerView.setLayoutManager(new LinearLayoutManager(mainGroup));
        productRecyclerView.setAdapter(adapter);
        // The pattern "#.00" always prints two decimals and no leading zero below 1, e.g. 12.5
        // gives "12.50" and 0.5 gives ".50".
        DecimalFormat df = new DecimalFormat("#.00");
        productTotal.setText("￥" + df.format(Double.valueOf(model.getTotalAmount())));
        productTotal.setTextColor(Color.RED);//设置字体 颜色

    }

    public void loadOrderDetaiData(final String id) {
        cancelProgressDialog();
        URLData urlData = UrlConfigManager.findURL(mainGroup, "orderDetail");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                cancelProgressDialog();
                BaseModel baseModel = OrderDetailParser.parser(response);
                if (baseModel.getCode() == 200) {
                    // A 200 reply with no result leaves every view as it was.
                    if (baseModel.getResult() != null) {
                        OrderDetailModel model = (OrderDetailModel) baseModel.getResult();
                        adaptationData(model);
                        // The product list is fixed at 67dp per product, converted once and then
                        // multiplied. For example, 3 products give dip2px(67) × 3 pixels, which
                        // can differ from dip2px(201) by rounding. No products give a height of 0.
                        int viewHeight = CommonUtil.dip2px(mainGroup, 67) * model.getProducts().size();
                        productRecyclerView.getLayoutParams().height = viewHeight;
                    }
                } else {
                    ToastUtil.showToast(mainGroup, StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                cancelProgressDialog();
                error.printStackTrace();
                ToastUtil.showToast(mainGroup, getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return UrlUtil.orderDetail(mainGroup, id);
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Posts the order id to the "orderDelete" endpoint. The form body is built by the same
     * UrlUtil.orderDetail helper as the detail request, and only the code and message of the reply
     * are read.
     */
    public void deleteOrder(final String id) {
        cancelProgressDialog();
        URLData urlData = UrlConfigManager.findURL(mainGroup, "orderDelete");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                cancelProgressDialog();
                // BaseParser is enough here, since only the code and message are used.
                BaseModel baseModel = BaseParser.parser(response);
                if (baseModel.getCode() == 200) {
                    // After a successful delete, the first order page on the stack reloads its own
                    // tab from page 1. This only happens when both fragments are on the stack.
                    MyOrderItem myOrderItem = (MyOrderItem) AppFragmentManager.getAppManager().getStrackFragment(MyOrderItem.class);
                    MyOrderFm myOrderFm = (MyOrderFm) AppFragmentManager.getAppManager().getStrackFragment(MyOrderFm.class);
                    if (myOrderItem != null && myOrderFm != null) {
                        myOrderItem.onRefresh();
                    }
                    ToastUtil.showToast(mainGroup, getString(R.string.done));
                    // Returns to the previous screen right away, after the refresh above has been
                    // started.
                    getFragmentManager().popBackStackImmediate();
                } else {
                    ToastUtil.showToast(mainGroup, StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                cancelProgressDialog();
                error.printStackTrace();
                ToastUtil.showToast(mainGroup, getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return UrlUtil.orderDetail(mainGroup, id);
            }
        };
        // 30-second timeout with a single retry, the same as the detail request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_menu_tv:
                //联系客服
                if (RongIM.getInstance() != null) {
                    // Opens a private chat with target id "1", titled with the service_line
                    // string.
                    RongIM.getInstance().startPrivateChat(mainGroup, "1", getString(R.string.service_line));

                }
                break;
            case R.id.delete_order:
                // Deletion runs only from the positive button; the negative button just closes the
                // dialog.
                new AlertDialogWrapper.Builder(mainGroup).setTitle(R.string.title_tip).setMessage(R.string.shop_delete_order).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the orderID field at tap time.
                        deleteOrder(orderID);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
        }
    }
}

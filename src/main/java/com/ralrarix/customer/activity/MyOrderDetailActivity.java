/*
 * Shows one order's details: setData reads the order id from the "ORDER_ID" intent extra and posts
 * it to the "orderDetail" endpoint. The success callback fills the text views and the product list
 * through adaptationData. Views are looked up in initView and listeners wired in initEvent, so
 * both must have run before a response arrives. The delete button asks for confirmation, and then
 * deleteOrder posts the same id to "orderDelete" and closes the screen on success. The menu view
 * opens a private chat with the id "1".
 */
package com.ralrarix.customer.activity;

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
import com.melvetix.activity.BaseFragmentActivity;
import com.melvetix.model.BaseModel;
import com.melvetix.net.URLData;
import com.melvetix.net.UrlConfigManager;
import com.melvetix.net.UrlUtil;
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

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

public class MyOrderDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private TextView orderNumber;
	private TextView receivingCode;
	private TextView orderTime;
	private TextView distributionTime;
	private TextView distributionMode;
	private TextView payMode;
	private TextView remarksInfo;
	private TextView receivingName;
	private TextView remarksPhoneNumber;
	private TextView deliveryAddress; //配送地址

	private TextView distributionState;
	private RecyclerView stateRecyclerView;
	private InterceptTouchScrollview detailScrollview;
	private Button collection;
	private RecyclerView productRecyclerView;
	private TextView productTotal; // 商品价格

	/**
	 * Rebuilt on every successful load, replacing whatever adapter the product list had before.
	 */
	private OrderShowAdapter adapter;

	/**
	 * Set from the intent in setData and reused by the delete confirmation, so a delete targets
	 * the order this screen loaded.
	 */
	private String orderID;

	@Override
	protected int initLayoutId() {
		return R.layout.my_order_detail;
	}

	@Override
	protected void initView() {
		stateRecyclerView = (RecyclerView) findViewById(R.id.order_detail_recyclerView);
		detailScrollview = (InterceptTouchScrollview) findViewById(R.id.scrollview);


		orderNumber = (TextView) findViewById(R.id.order_number);
		receivingCode = (TextView) findViewById(R.id.receiving_code);
		orderTime = (TextView) findViewById(R.id.order_time);
		distributionTime = (TextView) findViewById(R.id.distribution_time);
		distributionMode = (TextView) findViewById(R.id.distribution_mode);
		payMode = (TextView) findViewById(R.id.pay_mode);
		remarksInfo = (TextView) findViewById(R.id.remarks_info);
		receivingName = (TextView) findViewById(R.id.receiving_name);
		remarksPhoneNumber = (TextView) findViewById(R.id.remarks_phone_number);
		deliveryAddress = (TextView) findViewById(R.id.delivery_address);
		productRecyclerView = (RecyclerView) findViewById(R.id.product_rv);
		productTotal = (TextView) findViewById(R.id.product_total_tv);
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.common_back).setOnClickListener(this);
		findViewById(R.id.common_menu_tv).setOnClickListener(this);
		findViewById(R.id.delete_order).setOnClickListener(this);

	}

	@Override
	protected void setData() {

		// A missing extra leaves orderID null, and that null is still handed to the request
		// parameters and to a later delete.
		orderID = getIntent().getStringExtra("ORDER_ID");

		loadOrderDetaiData(orderID);

	}

	/**
	 * Copies model fields straight into the views, and getAddress() is dereferenced three times,
	 * so it must not be null. The total goes through DecimalFormat("#.00"), which keeps exactly
	 * two decimals and drops a zero integer part: "12.5" shows as ￥12.50 and "0.5" as ￥.50. A
	 * total that is not a number makes Double.valueOf throw.
	 */
	private void adaptationData(OrderDetailModel orderDetailBean) {
		orderNumber.setText(orderDetailBean.getNumber());
		receivingCode.setText(orderDetailBean.getTakenCode());
		orderTime.setText(orderDetailBean.getCreateDate());
		remarksInfo.setText(orderDetailBean.getRemark());
		receivingName.setText(orderDetailBean.getAddress().getContactPerson());
		remarksPhoneNumber.setText(orderDetailBean.getAddress()
				.getContactPhone());
		deliveryAddress.setText(orderDetailBean.getAddress()
				.getDetailAddress());

		ArrayList<ProductModel> orderListData = orderDetailBean.getProducts();
		adapter = new OrderShowAdapter(orderListData);
		// A fresh LinearLayoutManager on each load lays the products out as a vertical list.
		productRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		productRecyclerView.setAdapter(adapter);
		//设置价格
		DecimalFormat df = new DecimalFormat("#.00");
		productTotal.setText("￥" + df.format(Double.valueOf(orderDetailBean.getTotalAmount())));
		productTotal
				.setTextColor(Color.RED);
	}

	/**
	 * 加载订单详情
	 */
	public void loadOrderDetaiData(final String id) {
		cancelProgressDialog();

		// The endpoint is looked up by key, and the request is a POST whose form body comes from
		// getParams.
		URLData urldata = UrlConfigManager.findURL(
				MyOrderDetailActivity.this, "orderDetail");
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				urldata.getUrl(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				cancelProgressDialog();

				BaseModel model = OrderDetailParser.parser(response);
				// Only a parsed code equal to 200 counts as success; a success with no result
				// returns quietly, with no toast and no view changes.
				if (model.getCode() == HttpURLConnection.HTTP_OK) {
					if (model.getResult() == null) {
						return;
					}
					// 适配数据
					OrderDetailModel detailData = ((OrderDetailModel) model
							.getResult());
					adaptationData(detailData);

					// 每个商品行高 67dp
					int height = CommonUtil.dip2px(
							MyOrderDetailActivity.this, 67) * detailData.getProducts().size();
					productRecyclerView.getLayoutParams().height = height;

				} else {
					// Falls back to the generic server error text when the server sent no message.
					ToastUtil.showToast(
							MyOrderDetailActivity.this,
							StringUtil.isEmpty(model.getMessage()) ? getString(R.string.server_error)
									: model.getMessage());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				cancelProgressDialog();
				error.printStackTrace();
				ToastUtil.showToast(MyOrderDetailActivity.this,
						getString(R.string.server_error));
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls this when it encodes the POST body; id is the value captured from
				// the method argument.
				return UrlUtil.orderDetail(
						MyOrderDetailActivity.this, id);
			}
		};
		// 30 second timeout with one retry; with a backoff multiplier of 1, Volley doubles the
		// timeout to 60 seconds for that retry.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
		BaseApplication.getInstance().getRequestQueue().add(stringRequest);
	}

	/**
	 * Posts to the "orderDelete" endpoint. On success the done toast shows and the screen closes;
	 * failures show a toast.
	 */
	public void deleteOrder(final String id) {
		cancelProgressDialog();
		URLData urldata = UrlConfigManager.findURL(
				MyOrderDetailActivity.this, "orderDelete");
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				urldata.getUrl(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				cancelProgressDialog();
				BaseModel model = OrderDetailParser.parser(response);
				// Closing the screen needs both code 200 and a non-null result; code 200 with no
				// result leaves the screen open and shows nothing.
				if (model.getCode() == HttpURLConnection.HTTP_OK) {
					if (model.getResult() == null) {
						return;
					}
					ToastUtil.showToast(MyOrderDetailActivity.this, getString(R.string.done));
					finish();
				} else {
					ToastUtil.showToast(
							MyOrderDetailActivity.this,
							StringUtil.isEmpty(model.getMessage()) ? getString(R.string.server_error)
									: model.getMessage());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				cancelProgressDialog();
				error.printStackTrace();
				ToastUtil.showToast(MyOrderDetailActivity.this,
						getString(R.string.server_error));
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Builds the same parameter map as the detail request, from the order id captured
				// here.
				return UrlUtil.orderDetail(
						MyOrderDetailActivity.this, id);
			}
		};
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.f));
		BaseApplication.getInstance().getRequestQueue().add(stringRequest);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 返回
		case R.id.common_back:
			finish();
			break;
		// 客服聊天
		case R.id.common_menu_tv:
			// The chat is opened only when RongIM.getInstance() returns an instance; otherwise the
			// click does nothing.
			if (RongIM.getInstance() != null) {
				RongIM.getInstance().startPrivateChat(MyOrderDetailActivity.this,
                        "1", getString(R.string.service_line));
			}
			break;
		case R.id.delete_order:
			// The delete request is sent only from the dialog's positive button; the cancel button
			// has no listener attached.
			new AlertDialogWrapper.Builder(this).setTitle(R.string.title_tip)
					.setMessage(R.string.shop_delete_order)
					.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteOrder(orderID);
						}
					}).setNegativeButton(R.string.cancel, null).show();
		default:
			break;
		}
	}
}

/*
 * Shows the order summary before payment and then drives the payment. setData reads the order id,
 * address, product list and remarks from the intent, sizes and fills the product list, and
 * computes the totals. The confirm button calls resumeOrder when an order id was passed in and
 * createOrder otherwise. Both send the payType chosen with the radio buttons, and on success they
 * pass ccmList to CartUtil, refresh other screens and call pay. pay runs the Alipay PayTask on a
 * background thread and posts its result to mHandler, which reports the outcome and closes the
 * screen.
 */
package com.ralrarix.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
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
import com.melvetix.util.BigDecimalUtil;
import com.melvetix.util.CommonUtil;
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.customer.BaseApplication;
import com.ralrarix.customer.CartUtil;
import com.ralrarix.customer.R;
import com.ralrarix.customer.adapter.ProductOrderPreAdapter;
import com.ralrarix.customer.model.AddressModel;
import com.ralrarix.customer.model.CartCheckModel;
import com.ralrarix.customer.model.ProductModel;
import com.ralrarix.customer.parser.OrderCreateCallbackParser;
import com.ralrarix.customer.pay.OrderCreateCallbackModel;
import com.ralrarix.customer.pay.PayModel;
import com.ralrarix.customer.pay.alipay.PayResult;
import com.ralrarix.customer.task.RefreshTask;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Map;

public class OrderPreActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private TextView productTotalTv;// 商品合计
	private TextView totalAllProductTv;// 合计
	private TextView totalCostTv;// 总共消费
	private RecyclerView productRv;
	/**
	 * The three pay radio buttons are kept mutually exclusive by hand in onClick, and each is
	 * paired with a payType value.
	 */
	private RadioButton wxRb;
	private RadioButton aliRb;
	private RadioButton unionRb;
	private AddressModel addressModel;
	private String orderId;
	private String remarks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Left empty without calling super, so nothing is written to outState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected int initLayoutId() {
		return R.layout.order_pre;
	}

	@Override
	protected void initView() {
		setTitle(findViewById(R.id.title_tv), getString(R.string.order_pre));
		productTotalTv = (TextView) findViewById(R.id.product_total_tv);
		totalAllProductTv = (TextView) findViewById(R.id.total_all_product_tv);
		totalCostTv = (TextView) findViewById(R.id.total_cost_tv);
		productRv = (RecyclerView) findViewById(R.id.product_rv);
		productRv.setLayoutManager(new LinearLayoutManager(this));

		wxRb = (RadioButton) findViewById(R.id.wx_pay_rb);
		aliRb = (RadioButton) findViewById(R.id.ali_pay_rb);
		unionRb = (RadioButton) findViewById(R.id.union_pay_rb);
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.common_back).setOnClickListener(this);
		findViewById(R.id.confirm_pay_bt).setOnClickListener(this);// 确认支付
		findViewById(R.id.wx_pay_container).setOnClickListener(this);
		findViewById(R.id.ali_pay_container).setOnClickListener(this);
		findViewById(R.id.union_pay_container).setOnClickListener(this);
	}

	@Override
	protected void setData() {
		Intent intent = getIntent();
		if (intent != null) {
			// OrderId is non-empty only when an existing order is reopened, and it decides between
			// resumeOrder and createOrder.
			orderId = intent.getStringExtra("OrderId");
			addressModel = intent.getParcelableExtra("AddressModel");
			orderPreList = intent
					.getParcelableArrayListExtra("OrderPreProductList");
			remarks = intent.getStringExtra("Remarks");
            // Without a product list, the list height, the adapter and the totals are all skipped,
            // and the total views keep whatever text they had.
            if(orderPreList!=null){
                // Rows are a fixed 67dp: four products set the list to four times dip2px(67)
                // pixels, so every row fits at once.
                int height = CommonUtil.dip2px(this, 67)* orderPreList.size();
                productRv.getLayoutParams().height = height;
                productAdapter = new ProductOrderPreAdapter(this,
                        orderPreList);
                productRv.setAdapter(productAdapter);
                // calTotalCost also copies each quantity into selectNum, which getProductItem
                // reads later, so it must run before an order is created.
                calTotalCost();
            }
		}
	}

	/**
	 * Built only by getProductItem, which runs when createOrder's params are encoded; both success
	 * handlers pass it to CartUtil.removeProductByList.
	 */
	private ArrayList<CartCheckModel> ccmList;
	private ProductOrderPreAdapter productAdapter;
	private ArrayList<ProductModel> orderPreList;
	/**
	 * The values 1, 2 and 3 match the wx, ali and union pay containers in onClick; the default is
	 * 2.
	 */
	private int payType = 2;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_back:
			finish();
			break;
		case R.id.confirm_pay_bt:
			// 存在orderId时重新购买，否则创建订单
			if (!StringUtil.isEmpty(orderId))
				resumeOrder();
			else
				createOrder();
			break;
		case R.id.wx_pay_container:
			// Clicking the option that is already checked does nothing; otherwise payType changes
			// and the other two buttons are unchecked.
			if (!wxRb.isChecked()) {
				payType = 1;
				wxRb.setChecked(true);
				aliRb.setChecked(false);
				unionRb.setChecked(false);
			}
			break;
		case R.id.ali_pay_container:
			if (!aliRb.isChecked()) {
				payType = 2;
				aliRb.setChecked(true);
				wxRb.setChecked(false);
				unionRb.setChecked(false);
			}
			break;
		case R.id.union_pay_container:
			if (!unionRb.isChecked()) {
				payType = 3;
				unionRb.setChecked(true);
				wxRb.setChecked(false);
				aliRb.setChecked(false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 创建一个新订单
	 */
	public void createOrder() {
		showProgressDialog(getString(R.string.loading));
		URLData urldata = UrlConfigManager.findURL(
				OrderPreActivity.this, "OrderCreate");
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
						urldata.getUrl(), new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								cancelProgressDialog();

								BaseModel model = OrderCreateCallbackParser
										.parser(response);
								if (model.getCode() == HttpURLConnection.HTTP_OK) {
									if (model.getResult() == null) {
										return;
									}
									// 适配数据
									OrderCreateCallbackModel orderPreData = ((OrderCreateCallbackModel) model
											.getResult());
									// Stored so that the payment success broadcast carries the id
									// of the newly created order.
									orderId = orderPreData.getOrderId();
									// 修改下单的商品状态
									CartUtil.removeProductByList(ccmList);
									// 刷新购物车，主页底部栏，购物车底部栏，购物车数量
									RefreshTask.refreshShopCartFm();
									RefreshTask.refreshHomeFm();
									RefreshTask.refreshShopFm();

									CartUtil.refreshBarCardCount();

									// pay receives the server's callback model; ccmList above is
									// the list getProductItem built for this same request.
									pay(orderPreData);
								} else {
									ToastUtil
											.showToast(
													OrderPreActivity.this,
													StringUtil.isEmpty(model.getMessage()) ? getString(R.string.server_error)
															: model.getMessage());
								}
							}
						}, new Response.ErrorListener() {
							// A network failure only hides the progress dialog and shows no toast,
							// unlike the server error branch.
							@Override
							public void onErrorResponse(VolleyError error) {
								error.printStackTrace();
								cancelProgressDialog();
							}
						}) {
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						// Volley calls this when it builds the POST body, so getProductItem, and
						// with it ccmList, is filled at send time; addressModel must be non-null
						// here.
						return UrlUtil.getOrderCreate(
								OrderPreActivity.this, payType + "",
								addressModel.getId(), remarks,
								getProductItem());
					}
				};
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
		BaseApplication.getInstance().getRequestQueue().add(stringRequest);
	}

	/**
	 * 重新购买商品
	 */
	public void resumeOrder() {
		showProgressDialog(getString(R.string.loading));
		URLData urldata = UrlConfigManager.findURL(
				OrderPreActivity.this, "OrderRepurchase");
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
						urldata.getUrl(), new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								cancelProgressDialog();

								BaseModel model = OrderCreateCallbackParser
										.parser(response);
								if (model.getCode() == HttpURLConnection.HTTP_OK) {
									if (model.getResult() == null) {
										return;
									}

									// Unlike createOrder, orderId is not replaced from the
									// response; it stays the one passed in through the intent.
									OrderCreateCallbackModel orderPreData = ((OrderCreateCallbackModel) model
											.getResult());
									// 修改下单的商品状态
									CartUtil.removeProductByList(ccmList);
									// 刷新购物车，主页底部栏，购物车底部栏，购物车数量
									RefreshTask.refreshShopCartFm();
									RefreshTask.refreshHomeFm();
									RefreshTask.refreshShopFm();

									CartUtil.refreshBarCardCount();

									pay(orderPreData);
								} else {
									ToastUtil
											.showToast(
													OrderPreActivity.this,
													StringUtil.isEmpty(model.getMessage()) ? getString(R.string.server_error)
															: model.getMessage());
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								error.printStackTrace();
								cancelProgressDialog();
							}
						}) {
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						// Re-purchase sends only the pay type and the existing order id; no
						// product list is sent, so getProductItem never runs on this path.
						return UrlUtil.getOrderResume(
								OrderPreActivity.this, payType + "",
								orderId);
					}
				};
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
		BaseApplication.getInstance().getRequestQueue().add(stringRequest);
	}

	/**
	 * Turns the products into a JSON array of id, quantity and unit price, keeping only the first
	 * entry for each product id. For example, two models with the same id and quantities 2 and 3
	 * yield one entry with quantity "2". Returns null and leaves ccmList untouched when there is
	 * no product list.
	 */
	private String getProductItem() {
		String s = null;
		if (orderPreList != null) {
			ccmList = new ArrayList<>();
			for (ProductModel pm : orderPreList) {
				boolean isAdd = false;
				for (CartCheckModel cartCheckModel : ccmList) {
					if (cartCheckModel.getProductId().equals(pm.getId())) {
						isAdd = true;
						break;
					}
				}
				if (!isAdd) {
					CartCheckModel ccm = new CartCheckModel();
					ccm.setProductId(pm.getId());
					// The quantity is the selectNum that calTotalCost refreshed from getQuantity,
					// sent as a string.
					ccm.setQuantity("" + pm.getSelectNum());
					ccm.setUnitPrice(pm.getActualPrice());
					ccmList.add(ccm);
				}
			}
			s = JSONObject.toJSONString(ccmList);
		}
		return s;
	}

	/**
	 * Sums selectNum times the actual price, first replacing selectNum with the parsed quantity
	 * when one is present. For example, 2 × 3.50 plus 1 × 4.00 gives 11.0. Two views show that sum
	 * through BigDecimalUtil.formatPrice, while the third concatenates the raw double and shows
	 * 合计：￥11.0. A quantity or price that is not a number throws NumberFormatException.
	 */
	public void calTotalCost() {
		double totalCost = 0.00;
		int len = orderPreList.size();
		for (int i = 0; i < len; i++) {
			ProductModel pm = orderPreList.get(i);
			if (!StringUtil.isEmpty(pm.getQuantity())) {
				pm.setSelectNum(Integer.parseInt(pm.getQuantity()));
			}
			totalCost += BigDecimalUtil.mul(pm.getSelectNum(),
					Double.parseDouble(pm.getActualPrice()));
		}

		productTotalTv.setText("￥" + BigDecimalUtil.formatPrice(totalCost + ""));
		totalCostTv.setText("￥" + BigDecimalUtil.formatPrice(totalCost + ""));
		totalAllProductTv.setText("合计：￥" + totalCost);
	}

	/**
	 * These are the message codes for mHandler; the pay thread posts SDK_PAY_FLAG with the raw
	 * result string as msg.obj.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views and finish the activity.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// On success, sends a broadcast with the pay-success action and the order id
					// under ORDER_ID.
					Intent intent = new Intent();
					intent.setAction("com.ralrarix.customer.activitys.paySuccess");
					intent.putExtra("ORDER_ID", orderId);
					sendBroadcast(intent);
					ToastUtil.showToast(OrderPreActivity.this,
							getString(R.string.pay_success));
				} else {
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						ToastUtil.showToast(OrderPreActivity.this,
								getString(R.string.pay_result_confirm));
					} else {
						ToastUtil.showToast(OrderPreActivity.this,
								getString(R.string.pay_fail));
					}
				}
				// Every pay outcome, whether success, pending or failure, closes the screen.
				finish();
				break;
			}
			case SDK_CHECK_FLAG: {
				ToastUtil.showToast(OrderPreActivity.this,
						getString(R.string.pay_check_result) + msg.obj);
				finish();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * A missing model or payment request shows the failure toast and pops the fragment back stack
	 * immediately, without finishing the activity.
	 */
	private void pay(OrderCreateCallbackModel orderPreData) {
		if (orderPreData == null || orderPreData.getRequest() == null) {
			ToastUtil.showToast(OrderPreActivity.this,
					getString(R.string.pay_fail));
			getFragmentManager().popBackStackImmediate();
			return;
		}
		// 仅处理支付宝支付
		if (!"1".equals(orderPreData.getPayType())
				&& ("" + 2).equals(orderPreData.getPayType())) {
			// 订单信息
			final String orderInfo = getOrderInfo(orderPreData.getRequest());
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(OrderPreActivity.this);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(orderInfo, true);

					// The result goes back through mHandler, so it is handled on the main thread.
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};

			// 必须异步调用
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public String getOrderInfo(PayModel payModel) {
		String orderInfo = "_input_charset=" + "\""
				+ payModel.getInputCharset() + "\"";
		orderInfo += "&body=" + "\"" + payModel.getBody() + "\"";
		orderInfo += "&it_b_pay=" + "\"" + payModel.getItBPay() + "\"";
		orderInfo += "&notify_url=" + "\"" + payModel.getNotifyUrl() + "\"";
		orderInfo += "&out_trade_no=" + "\"" + payModel.getOutTradeNo() + "\"";
		orderInfo += "&partner=" + "\"" + payModel.getPartner() + "\"";
		orderInfo += "&payment_type=" + "\"" + payModel.getPaymentType() + "\"";
		orderInfo += "&seller_id=" + "\"" + payModel.getSellerId() + "\"";
		orderInfo += "&service=" + "\"" + payModel.getService() + "\"";
		orderInfo += "&subject=" + "\"" + payModel.getSubject() + "\"";
		orderInfo += "&total_fee=" + "\"" + payModel.getTotalFee() + "\"";

		// 签名
		orderInfo += "&sign=" + "\"" + payModel.getSign() + "\"";
		// 签名方式
		orderInfo += "&sign_type=" + "\"" + payModel.getSignType() + "\"";
		return orderInfo;
	}
}

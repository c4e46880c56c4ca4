/*
 * Login screen that signs a user in with a phone number and a one-time verification code. The code
 * button checks the number, starts a countdown that locks the button, and posts a SendAuthCode
 * request. The confirm button checks both fields and posts a Logon request through the
 * application's shared Volley queue. On a 200 response it saves the user id and phone number as
 * params, starts MainActivity and finishes; any other result shows a toast. The countdownTime
 * field is shared by the send-code path, the timer's callbacks and onDestroy.
 */
package com.ralrarix.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melvetix.AppManager;
import com.melvetix.activity.BaseFragmentActivity;
import com.melvetix.model.BaseModel;
import com.melvetix.net.URLData;
import com.melvetix.net.UrlConfigManager;
import com.melvetix.net.UrlUtil;
import com.melvetix.util.AppUtil;
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.customer.BaseApplication;
import com.ralrarix.customer.R;
import com.ralrarix.customer.model.UserModel;
import com.ralrarix.customer.parser.UserParser;

import java.util.Map;

public class LoginActivity extends BaseFragmentActivity implements OnClickListener{
	private EditText phoneET,verfET;
	private Button verfBT;
	/**
	 * Milliseconds for the resend lockout. The first tick reports slightly under 60010 ms, which
	 * onTick's integer division still shows as 60, so the button counts down from 60.
	 */
	public static final int DELAY_TIME = 60010;
	/**
	 * Holds only the most recent timer. Each successful send-code press replaces it, and onDestroy
	 * cancels whichever one is current.
	 */
	private CountDownTime countDownTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onDestroy() {
		// A running countdown is cancelled so it no longer updates this screen's button.
		if(countDownTime != null){
			countDownTime.cancel();
		}
		super.onDestroy();
	}
	@Override
	protected int initLayoutId() {
		return R.layout.login;
	}

	@Override
	protected void initView() {
		phoneET = (EditText)findViewById(R.id.phone_et);
		verfET = (EditText)findViewById(R.id.verf_et);
		verfBT = (Button)findViewById(R.id.verf_bt);
		setTitle(findViewById(R.id.title_tv),getString(R.string.login));
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.confirm_bt).setOnClickListener(this);
		findViewById(R.id.common_back).setOnClickListener(this);
		verfBT.setOnClickListener(this);
	}

	@Override
	protected void setData() {
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.common_back:
			finish();
			break;
		case R.id.verf_bt:
			getSendAuthCode();
			break;
		case R.id.confirm_bt:
			login();
			break;
		}
	}

	/**
	 * Checks run in order: empty phone, phone format, empty code. The first failure shows its
	 * toast and returns before any request is made.
	 */
	private void login(){
		final String mobileno = phoneET.getText().toString();
		if(StringUtil.isEmpty(mobileno)){
			ToastUtil.showToast(this, getString(R.string.mobile_no));
			return;
		}else if(!StringUtil.isMobile(mobileno)){
			ToastUtil.showToast(this, getString(R.string.mobile_regex));
			return;
		}
		final String verfCode = verfET.getText().toString();
		if(StringUtil.isEmpty(verfCode)){
			ToastUtil.showToast(this, getString(R.string.verf_null));
			return;
		}
		// Both the success and the error listener dismiss this dialog, so every outcome of the
		// request closes it.
		showProgressDialog(getString(R.string.requesting));
		URLData urlData = UrlConfigManager.findURL(this, "Logon");
		StringRequest stringRequest = new StringRequest(Method.POST, urlData.getUrl(),new Listener<String>() {
			@Override
			public void onResponse(String result) {
				cancelProgressDialog();
				BaseModel model = UserParser.logonParser(result);
				// Only code 200 counts as success, and in that case the result is cast to
				// UserModel. The phone number is stored under the customer_u_photo key.
				if(model.getCode() == 200){
					AppUtil.saveParam("customer_u_id", ((UserModel)model.getResult()).getUserId());
					AppUtil.saveParam("customer_u_photo", mobileno);
					// If MainActivity is already on the stack, the existing MainActivity logs in to
					// RongIM. The startActivity below (MainActivity is singleTask, so an existing
					// one is brought to the front) and finish() run in either case.
					MainActivity mainActivity = (MainActivity)AppManager.getAppManager().getStrackActivity(MainActivity.class);
					if(mainActivity != null){
						mainActivity.loginRongIM();
					}
					startActivity(new Intent(LoginActivity.this, MainActivity.class));
					finish();
				}else{
					// An empty server message falls back to the generic server_error text.
					ToastUtil.showToast(LoginActivity.this,StringUtil.isEmpty(model.getMessage()) ? getString(R.string.server_error):model.getMessage() );
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				cancelProgressDialog();
				ToastUtil.showToast(LoginActivity.this, getString(R.string.server_error));
			}

		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls this when it builds the POST body. It reads the final locals
				// captured at click time, so edits made while the request is pending are not sent.
				return UrlUtil.getLogon(LoginActivity.this,mobileno,verfCode);
			}
		};
		// Uses a 30-second timeout with one retry, so a slow Logon POST can reach the server
		// twice.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		BaseApplication.getInstance().getRequestQueue().add(stringRequest);
	}
	private void getSendAuthCode(){
		final String mobileno = phoneET.getText().toString();
		if(StringUtil.isEmpty(mobileno)){
			ToastUtil.showToast(this, getString(R.string.mobile_no));
			return;
		}else if(!StringUtil.isMobile(mobileno)){
			ToastUtil.showToast(this, getString(R.string.mobile_regex));
			return;
		}
		// The countdown starts before the request is queued and runs whatever the outcome. The
		// button stays unclickable until onFinish, even if sending the code fails.
		countDownTime = new CountDownTime(DELAY_TIME, 1000);
		countDownTime.start();
		verfBT.setClickable(false);
		URLData urlData = UrlConfigManager.findURL(this, "SendAuthCode");
		StringRequest stringRequest = new StringRequest(Method.POST, urlData.getUrl(),new Listener<String>() {
			@Override
			public void onResponse(String result) {
				// The response body is not inspected; any successful HTTP reply just moves focus
				// to the code field.
				verfET.requestFocus();
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failure is only logged, so the user sees no message apart from the countdown
				// continuing.
				error.printStackTrace();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return UrlUtil.getSendAuthCode(LoginActivity.this, mobileno, "1");
			}
		};
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		BaseApplication.getInstance().getRequestQueue().add(stringRequest);
	}
	// Shows the remaining seconds on the code button and re-enables it when done
	class CountDownTime extends CountDownTimer{

		public CountDownTime(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the label and makes the button clickable again, so a new code can be
			// requested.
			verfBT.setText(R.string.get_verf);
			verfBT.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division turns the remaining milliseconds into whole seconds, for example
			// 59400 ms shows as 59.
			verfBT.setText(millisUntilFinished/1000 + "");
		}

	}
}

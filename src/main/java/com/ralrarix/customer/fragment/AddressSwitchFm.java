/*
 * Shows the user's saved delivery addresses and sets one of them, or the device's current
 * position, as the active location. initView builds the list around dataList, and setData calls
 * loadData, which posts to the "AddressList" URL and refreshes the adapter on a 200 reply. Picking
 * a list item (addressItemClicked) or getting a location fix (onLocationChanged) has the same
 * effect. Each writes the same three lat/lng/area keys through AppUtil, pops this page and fires
 * the three RefreshTask refreshes. The location client is shared between repeated taps and
 * released in onDestroy.
 */
package com.ralrarix.customer.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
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
import com.melvetix.util.AppUtil;
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.customer.BaseApplication;
import com.ralrarix.customer.R;
import com.ralrarix.customer.activity.LoginActivity;
import com.ralrarix.customer.adapter.AddressAdapter;
import com.ralrarix.customer.model.AddressModel;
import com.ralrarix.customer.parser.AddressParser;
import com.ralrarix.customer.task.RefreshTask;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 切换地址
 */
public class AddressSwitchFm extends BaseFragment implements View.OnClickListener ,AMapLocationListener{

    /**
     * Built once in initView around dataList. Each successful load then hands it the newly parsed
     * list through refresh.
     */
    private AddressAdapter adapter;
    private SuperRecyclerView addressRv;
    /**
     * Starts empty so the adapter has a list before the first reply. On success it is replaced by
     * the parsed list rather than filled in place.
     */
    private ArrayList<AddressModel> dataList = new ArrayList<AddressModel>();
    //保存当前定位的对象
    public AMapLocationClient mlocationClient;
    /**
     * Rebuilt on every tap of the current-location row, together with the client that uses it.
     */
    public AMapLocationClientOption mLocationOption = null;
    @Override
    protected int initLayoutId() {
        return R.layout.address_switch;
    }

    @Override
    protected void initView(View rootView) {
        setTitle(rootView.findViewById(R.id.title_tv),getString(R.string.delivery_address));
        addressRv = (SuperRecyclerView) rootView.findViewById(R.id.address_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mainGroup);
        addressRv.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        addressRv.setLayoutManager(layoutManager);
        // The adapter gets this fragment and the caller tag along with the shared list.
        adapter = new AddressAdapter(mainGroup,this,dataList,"AddressSwitchFm");
        addressRv.setAdapter(adapter);
    }

    @Override
    protected void initEvent(View rootView) {
        rootView.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        rootView.findViewById(R.id.curr_location_container).setOnClickListener(this);
        rootView.findViewById(R.id.add_address_bt).setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // The address list is fetched each time the base class calls setData.
        loadData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.add_address_bt:
                // Adding an address needs a login; without one LoginActivity starts and this page
                // stays on the stack.
                if(mainGroup.isLogin()){
                    mainGroup.addFragment(new AddressAddFm());
                }else{
                    startActivity(new Intent(mainGroup, LoginActivity.class));
                }
                break;
            case R.id.curr_location_container:
                // The progress dialog shown here is cancelled by the first location callback,
                // whether or not it brings a fix.
                getCurrLocation();
                break;
            default:
                break;
        }
    }

    /**
     * Writes the same three keys and runs the same pop-and-refresh sequence as a location fix. The
     * area comes from getMapArea. A null model changes nothing.
     */
    public void addressItemClicked(AddressModel addressModel){
        if(addressModel!=null){
            //切换当前地址
            AppUtil.saveParam("customer_u_location_lat",addressModel.getLatitude());
            AppUtil.saveParam("customer_u_location_lng",addressModel.getLongitude());
            AppUtil.saveParam("customer_u_location_map_area",addressModel.getMapArea());
            //返回上个页面
            getFragmentManager().popBackStackImmediate();
            //刷新主页地址 HomeFm
            RefreshTask.refreshMainActivity();
            //刷新商家列表
            RefreshTask.refreshShopFm();
            //刷新购物车
            RefreshTask.refreshShopCartFm();
        }
    }

    public void loadData() {
        showProgressDialog("");
        URLData urlData = UrlConfigManager.findURL(mainGroup,"AddressList");
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST,
                urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                // Parsing and closing the dialog both happen before the attached check, so a reply
                // that arrives after the page is gone still clears the dialog.
                BaseModel baseModel = AddressParser.addressListParser(s);
                cancelProgressDialog();
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // Only code 200 counts as success. Otherwise the server's message is shown, or the
                // generic server_error text when that message is empty.
                if(baseModel.getCode()== 200){
                    // The cast assumes the parser's result for this reply is an ArrayList of
                    // AddressModel.
                    dataList = (ArrayList<AddressModel>) baseModel.getResult();
                    adapter.refresh(dataList);
                }else{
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
        }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The form fields for this POST come entirely from UrlUtil.getU.
                return UrlUtil.getU(mainGroup);
            }
        };
        // 30 s timeout with one retry. With a multiplier of 1.0, Volley grows the retry timeout to
        // 30 + 30 = 60 s, so the error listener can fire about 90 s after the tap.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30*1000,1,1.0f));
        // Sent on the app-wide queue. Volley delivers both listeners on the main thread, which is
        // why they touch views directly.
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    private void getCurrLocation(){
        showProgressDialog(getString(R.string.loading));
        // A new client is built on each tap, with this fragment as its listener; the previous
        // one is released first.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
        mlocationClient = new AMapLocationClient(mainGroup);
        mLocationOption = new AMapLocationClientOption();
        mlocationClient.setLocationListener(this);
        //设置定位模式为Hight_Accuracy高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        // 按设定的间隔持续定位，定位成功后在回调中停止
        mlocationClient.startLocation();
    }
    /**
     * 定位回调
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        cancelProgressDialog();
        // Only error code 0 counts as a fix. On failure nothing is saved, and the client keeps
        // trying every 2 s until a fix, another tap or the page's destruction.
        if(amapLocation!=null&&amapLocation.getErrorCode()==0){
            // Stopped before anything is saved, so no further fix can pop the stack or refresh a
            // second time.
            mlocationClient.stopLocation();
            AppUtil.saveParam("customer_u_location_lat", amapLocation.getLatitude());
            AppUtil.saveParam("customer_u_location_lng", amapLocation.getLongitude());
            // The POI name goes under the same map-area key that a list pick fills from
            // getMapArea.
            AppUtil.saveParam("customer_u_location_map_area", amapLocation.getPoiName());
            //返回上个页面
            getFragmentManager().popBackStackImmediate();
            //刷新主页地址 HomeFm
            RefreshTask.refreshMainActivity();
            //刷新商家列表
            RefreshTask.refreshShopFm();
            //刷新购物车
            RefreshTask.refreshShopCartFm();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 页面销毁时释放定位客户端
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

}

/*
 * Shows the user's delivery addresses in a pull-to-refresh list and loads them from the server
 * when the screen is first set up and on every pull. The add button opens AddressAddFm. The first
 * setData argument, stored as toPage, is passed to the adapter. returnSelectedAddress hands a
 * chosen address back to a ShopCartFm on the fragment stack and closes this screen.
 */
package com.ralrarix.customer.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;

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
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.customer.BaseApplication;
import com.ralrarix.customer.R;
import com.ralrarix.customer.adapter.AddressAdapter;
import com.ralrarix.customer.model.AddressModel;
import com.ralrarix.customer.parser.AddressParser;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 收货地址
 */
public class AddressFm extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private SuperRecyclerView superRv;
    private Button addAddressBt;
    /**
     * Starts empty so the adapter has a list before the first load; each successful response
     * replaces it.
     */
    private ArrayList<AddressModel> dataList = new ArrayList<>();
    private AddressAdapter adapter;
    /**
     * The string form of the first setData argument, or null when none was passed; the adapter
     * receives it unchanged.
     */
    private String toPage;//跳转页面

    @Override
    protected int initLayoutId() {
        return R.layout.address;
    }

    @Override
    protected void initView(View view) {
        setTitle(view.findViewById(R.id.title_tv), getString(R.string.delivery_address));//收货地址
        addAddressBt = (Button) view.findViewById(R.id.add_address_bt);
        superRv = (SuperRecyclerView) view.findViewById(R.id.super_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mainGroup);
        superRv.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        superRv.setLayoutManager(layoutManager);
    }

    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);//返回
        addAddressBt.setOnClickListener(this);//添加
        superRv.setRefreshListener(this);
    }

    @Override
    protected void setData() {
        // The adapter gets this fragment as well as the list and toPage.
        adapter = new AddressAdapter(mainGroup, this, dataList, toPage);
        superRv.setAdapter(adapter);
        loadData();
    }

    @Override
    public void setData(Object... objects) {
        super.setData(objects);
        // Empty or missing arguments leave toPage null instead of failing.
        if (objects != null && objects.length > 0) {
            toPage = objects[0].toString();
        }
    }

    /**
     * 返回选中的收货地址
     */
    public void returnSelectedAddress(AddressModel addressModel) {
        // When no ShopCartFm is on the app's fragment stack, nothing happens and this screen stays
        // open.
        ShopCartFm shopCartFm = (ShopCartFm) AppFragmentManager.getAppManager().getStrackFragment(ShopCartFm.class);
        if (shopCartFm != null) {
            shopCartFm.returnSelectedAddress(addressModel);
            getFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_address_bt://添加地址
                mainGroup.addFragment(new AddressAddFm());
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A pull repeats the same full load used at setup.
        loadData();
    }

    public void loadData() {
        // The dialog has an empty message; both listeners cancel it.
        showProgressDialog("");
        URLData urlData = UrlConfigManager.findURL(mainGroup, "AddressList");
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                urlData.getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        BaseModel baseModel = AddressParser.addressListParser(s);
                        cancelProgressDialog();
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        if (baseModel.getCode() == 200) {
                            // The field now points to the parsed list, and adapter.refresh
                            // receives that new list.
                            dataList = (ArrayList<AddressModel>) baseModel.getResult();
                            adapter.refresh(dataList);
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
                // The request body comes from UrlUtil.getU(mainGroup), with no paging or filter
                // parameters.
                return UrlUtil.getU(mainGroup);
            }
        };
        // 30000 ms timeout with one retry at 30000 + 30000 × 1.0 = 60000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }
}

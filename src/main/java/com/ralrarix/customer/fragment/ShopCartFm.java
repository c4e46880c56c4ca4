/*
 * Cart screen that sends the locally cached cart items to the server for checking, lists the
 * products returned, and totals those that can be bought. Ordering starts OrderPreActivity with
 * the chosen address, the buyable products and the remark. The address starts as AddressUtil's
 * default, and returnSelectedAddress replaces it and saves it as the new default.
 * shoppingCartEmpty(false) hides the empty view and calls loadData, while loadData calls
 * shoppingCartEmpty(true) when the cache is empty. calTotalCost fills orderPreList and stores the
 * raw total in totalCostTv's tag, which createOrderPre reads back to decide whether an order may
 * start.
 */
package com.ralrarix.customer.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melvetix.AppManager;
import com.melvetix.fragment.BaseFragment;
import com.melvetix.model.BaseModel;
import com.melvetix.net.URLData;
import com.melvetix.net.UrlConfigManager;
import com.melvetix.net.UrlUtil;
import com.melvetix.util.BigDecimalUtil;
import com.melvetix.util.CommonUtil;
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.customer.AddressUtil;
import com.ralrarix.customer.BaseApplication;
import com.ralrarix.customer.CartUtil;
import com.ralrarix.customer.R;
import com.ralrarix.customer.activity.MainActivity;
import com.ralrarix.customer.activity.OrderPreActivity;
import com.ralrarix.customer.adapter.ProductCartAdapter;
import com.ralrarix.customer.model.AddressModel;
import com.ralrarix.customer.model.ProductModel;
import com.ralrarix.customer.parser.ProductParser;

import java.util.ArrayList;
import java.util.Map;

public class ShopCartFm extends BaseFragment implements View.OnClickListener {

    private View selectorAddressContainer;
    private View selectedAddressContainer;
    private TextView nameTv;
    private TextView mobileTv;
    private TextView addressDescTv;
    private AddressModel addressModel;
    private TextView totalCostTv;
    private RecyclerView productRv;
    private ProductCartAdapter productAdapter;
    private EditText remarkEt;
    private ViewStub nearEmptyVs;
    /**
     * A ViewStub can be inflated only once, so this flag records the first inflation and later
     * calls only toggle visibility.
     */
    private boolean isInflateNearEmpty;

    /**
     * Replaced wholesale by each cart-check response; the adapter is given the new list through
     * refresh, not through this initial instance.
     */
    private ArrayList<ProductModel> productList = new ArrayList<ProductModel>();
    /**
     * Subset of the listed products that calTotalCost judged buyable; this same instance is put
     * into the order intent.
     */
    private ArrayList<ProductModel> orderPreList = new ArrayList<ProductModel>();

    @Override
    protected int initLayoutId() {
        return R.layout.shop_cart;
    }

    @Override
    protected void initView(View view) {
        remarkEt = (EditText) view.findViewById(R.id.remark_et);
        nearEmptyVs = (ViewStub) view.findViewById(R.id.near_empty_vs);
        selectedAddressContainer = view.findViewById(R.id.selected_address_container);
        selectorAddressContainer = view.findViewById(R.id.selector_address_container);
        nameTv = (TextView) view.findViewById(R.id.name_tv);
        mobileTv = (TextView) view.findViewById(R.id.mobile_tv);
        addressDescTv = (TextView) view.findViewById(R.id.address_desc_tv);
        totalCostTv = (TextView) view.findViewById(R.id.total_cost_tv);
        productRv = (RecyclerView) view.findViewById(R.id.product_rv);
        productRv.setLayoutManager(new LinearLayoutManager(mainGroup));
        productAdapter = new ProductCartAdapter(mainGroup, this, productList);
        productRv.setAdapter(productAdapter);
    }

    @Override
    protected void initEvent(View view) {
        selectorAddressContainer.setOnClickListener(this);
        selectedAddressContainer.setOnClickListener(this);
        view.findViewById(R.id.selector_ok_bt).setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // The default address may be null, in which case the "select address" container is shown
        // instead.
        addressModel = AddressUtil.getDefaultAddress();
        setAddressModel();
    }

    private void setAddressModel() {
        if (addressModel != null) {
            selectedAddressContainer.setVisibility(View.VISIBLE);
            selectorAddressContainer.setVisibility(View.GONE);
            nameTv.setText(addressModel.getContactPerson());
            mobileTv.setText(addressModel.getPhone());
            addressDescTv.setText(addressModel.getDetailAddress());
        } else {
            selectedAddressContainer.setVisibility(View.GONE);
            selectorAddressContainer.setVisibility(View.VISIBLE);
        }
    }

    public void returnSelectedAddress(AddressModel addressModel) {
        // A null argument still overwrites the field, so createOrderPre will refuse to proceed,
        // but the shown address and the saved default stay as they were.
        this.addressModel = addressModel;
        if(addressModel!=null){
            AddressUtil.setDefaultAddress(addressModel);
            setAddressModel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selected_address_container:
                // Both address containers open AddressFm with the same "ShopCartFm" tag.
                mainGroup.addFragment(new AddressFm(),"ShopCartFm");
                break;
            case R.id.selector_address_container:
                mainGroup.addFragment(new AddressFm(),"ShopCartFm");
                break;
            case R.id.selector_ok_bt:
                createOrderPre();
                break;
        }
    }


    public void loadData() {
        final String items = CartUtil.getCardCacheFormatString();
        // With nothing cached no request is sent and the empty view is shown directly.
        if (StringUtil.isEmpty(items)) {
            shoppingCartEmpty(true);
        } else {
            URLData urlData = UrlConfigManager.findURL(mainGroup, "CartCheck");
            StringRequest stringRequest = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    if(getActivity()==null || !isAdded()){
                        return;
                    }
                    BaseModel productModelBase = ProductParser.productShopCardParser(s);
                    // Code 1002 is handled the same as 200, and a null result leaves the current
                    // list and total untouched.
                    if (productModelBase.getCode() == 200 || productModelBase.getCode()==1002) {
                        if(productModelBase.getResult()!=null){
                            productList = (ArrayList<ProductModel>) productModelBase.getResult();
                            // The list is sized to show every row at 67 dp each: three products
                            // give 201 dp converted to pixels.
                            int viewHeight = CommonUtil.dip2px(mainGroup, 67) * productList.size();
                            productRv.getLayoutParams().height = viewHeight;
                            productAdapter.refresh(productList);
                            // Recomputing the total also rebuilds orderPreList from the new list.
                            calTotalCost(productList);
                        }
                    } else {
                        ToastUtil.showToast(mainGroup, StringUtil.isEmpty(productModelBase.getMessage()) ? getString(R.string.server_error) : productModelBase.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                    if(getActivity()==null || !isAdded()){
                        return;
                    }
                    ToastUtil.showToast(mainGroup, getString(R.string.server_error));
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return UrlUtil.getCartCheck(mainGroup, items);
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            BaseApplication.getInstance().getRequestQueue().add(stringRequest);
        }
    }

    private void createOrderPre() {
        if (addressModel == null) {
            ToastUtil.showToast(mainGroup, getString(R.string.no_address));
            return;
        }
        //判断 是否有可下单商品
        if (Double.parseDouble(totalCostTv.getTag().toString())<=0){
            ToastUtil.showToast(mainGroup, getString(R.string.no_can_buy_product));
            return;
        }
        Intent intent=new Intent(mainGroup, OrderPreActivity.class);
        intent.putExtra("AddressModel",addressModel);
        intent.putExtra("OrderPreProductList",orderPreList);
        intent.putExtra("Remarks",remarkEt.getText().toString());
        startActivity(intent);
    }


    public void shoppingCartEmpty(boolean isEmpty) {
        if (isEmpty) {
            if (!isInflateNearEmpty) {
                nearEmptyVs.setLayoutResource(R.layout.shopping_cart_empty);
                // The inflated button switches MainActivity's tab host to index 1, but only when
                // MainActivity is found on the activity stack.
                nearEmptyVs.inflate().findViewById(R.id.go_shopping_bt).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity mainActivity = (MainActivity) AppManager.getAppManager().getStrackActivity(MainActivity.class);
                        if (mainActivity != null) {
                            mainActivity.tabHost.setCurrentTab(1);
                        }
                    }
                });
                isInflateNearEmpty = true;
            }
            nearEmptyVs.setVisibility(View.VISIBLE);
        } else {
            nearEmptyVs.setVisibility(View.GONE);
            // Hiding the empty view always triggers a fresh cart check.
            loadData();
        }
    }

    public void calTotalCost(ArrayList<ProductModel> productList) {
        if(orderPreList!=null){
            // Cleared first so the list holds only products judged buyable in this pass.
            orderPreList.clear();
        }
        if(productList==null || productList.isEmpty()){
            // An empty or null list sets the tag to "0", which makes createOrderPre refuse to
            // order.
            totalCostTv.setText("￥ 0");
            totalCostTv.setTag("0");
            return;
        }
        double totalCost = 0d;
        int len = productList.size();
        for (int i = 0; i < len; i++) {
            ProductModel pm = productList.get(i);
            // The quantity comes from the local cart cache and overwrites whatever selectNum the
            // server response carried.
            int selectNum = CartUtil.getProductSelectNumById(pm.getId());
            pm.setSelectNum(selectNum);
            //判断能否购买
            if(pm.getStockOnHand()>0 && pm.isHasStock() && pm.isOfStore() ){
                // Adds selectNum times the actual price as computed by BigDecimalUtil.mul; for
                // example, 2 at "12.5" adds 25.
                totalCost += BigDecimalUtil.mul(pm.getSelectNum(),Double.parseDouble(pm.getActualPrice()));
                orderPreList.add(pm);
            }
        }
        // The label gets the formatted price, while the tag keeps the raw double string that
        // createOrderPre parses.
        totalCostTv.setText("￥" + BigDecimalUtil.formatPrice(totalCost + ""));
        totalCostTv.setTag(totalCost+"");
    }




}

/*
 * Shows a shop screen with a vertical list of top categories, a three-column grid of the chosen
 * category's sub-categories that a header opens and closes, and a paged product list with
 * pull-to-refresh and load-more. Data comes from Volley POST requests. loadProductType fetches the
 * top categories, marks the first one selected, and then starts loadProduct and
 * loadProductChildType for it. The fields cid, pid, pageNumber and hasMore are shared by these
 * requests and by the refresh, more and reload handlers. pageNumber is read only when a request's
 * parameters are built, so its value at send time decides the page. Every success handler returns
 * at once when the fragment is no longer attached.
 */
package com.ralrarix.customer.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.customer.BaseApplication;
import com.ralrarix.customer.CartUtil;
import com.ralrarix.customer.R;
import com.ralrarix.customer.activity.LoginActivity;
import com.ralrarix.customer.adapter.ProductAdapter;
import com.ralrarix.customer.adapter.ProductChildTypeAdapter;
import com.ralrarix.customer.adapter.ProductTypeAdapter;
import com.ralrarix.customer.model.ProductModel;
import com.ralrarix.customer.model.ProductTypeModel;
import com.ralrarix.customer.parser.ProductParser;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Map;

public class ShopFm extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnMoreListener {

    /**
     * Shown or hidden together by setLocationTitle, depending on whether a title is set.
     */
    private View locationTipTv, downArrowIv;
    private View productChildTypeContainer, allProductSwitchContainer, searchBt, allProductArrowIv;
    private RecyclerView productTypeRv, productChildTypeRv;
    private ProductTypeAdapter adapter;
    private ProductChildTypeAdapter childAdapter;
    /**
     * Replaced as a whole by the parsed CategoryList result, so the adapter is handed the new list
     * through refresh rather than seeing the first one change.
     */
    private ArrayList<ProductTypeModel> productTypeList = new ArrayList<>();
    /**
     * After a successful response, the first entry is the synthetic "all" item and the parsed
     * sub-categories follow it.
     */
    private ArrayList<ProductTypeModel> productChildTypeList = new ArrayList<>();

    /**
     * Holds only the page last received, because each product response replaces it, and
     * loadProduct clears it before every request.
     */
    private ArrayList<ProductModel> productList = new ArrayList<>();
    private SuperRecyclerView productRv;
    private ProductAdapter productAdapter;

    /**
     * The page the next product request asks for. It starts at 1 and is raised only after a
     * response whose pagination reports more pages.
     */
    private int pageNumber = 1;
    /**
     * While false, onMoreAsked sends no further requests. onMoreAsked turns it false until its page
     * arrives, so the same page is not asked twice. Only onRefresh, reloadData, a paged response
     * and a failed one set it back to true.
     */
    private boolean hasMore = true;

    private View serviceNotOpenedView;

    /**
     * cid is the category whose products are listed, set by loadProduct. pid is the parent whose
     * sub-categories were last requested. The reload paths use whichever of them is set.
     */
    private String cid, pid;

    private TextView titleTv;//标题

    @Override
    protected int initLayoutId() {
        return R.layout.shop;
    }

    /**
     * Three lists are set up here: a vertical category list, a three-column sub-category grid and
     * the product list with four refresh colours. Each adapter is given this fragment as well as
     * the list it starts with.
     */
    @Override
    protected void initView(View mainView) {
        titleTv = (TextView) mainView.findViewById(R.id.title_tv);
        locationTipTv = mainView.findViewById(R.id.location_tip_tv);
        downArrowIv = mainView.findViewById(R.id.down_arrow_iv);
        productChildTypeContainer = mainView.findViewById(R.id.product_child_type_container);
        searchBt = mainView.findViewById(R.id.common_menu);
        allProductArrowIv = mainView.findViewById(R.id.all_product_arrow_iv);
        allProductSwitchContainer = mainView.findViewById(R.id.all_product_switch_container);
        productTypeRv = (RecyclerView) mainView.findViewById(R.id.product_type_rv);
        productTypeRv.setLayoutManager(new LinearLayoutManager(mainGroup));
        adapter = new ProductTypeAdapter(this, productTypeList);
        productTypeRv.setAdapter(adapter);

        productChildTypeRv = (RecyclerView) mainView.findViewById(R.id.product_child_type_rv);
        productChildTypeRv.setLayoutManager(new GridLayoutManager(mainGroup, 3));
        childAdapter = new ProductChildTypeAdapter(this, productChildTypeList);
        productChildTypeRv.setAdapter(childAdapter);

        productRv = (SuperRecyclerView) mainView.findViewById(R.id.product_rv);
        productRv.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        productRv.setLayoutManager(new LinearLayoutManager(mainGroup));
        productAdapter = new ProductAdapter(mainGroup, this, productList);
        productRv.setAdapter(productAdapter);

        serviceNotOpenedView = mainView.findViewById(R.id.service_not_opened_view);
    }

    /**
     * Pull-to-refresh on the product list calls onRefresh and reaching its end calls onMoreAsked.
     * Both location views open the same address screen.
     */
    @Override
    protected void initEvent(View mainView) {
        allProductSwitchContainer.setOnClickListener(this);
        searchBt.setOnClickListener(this);
        productRv.setRefreshListener(this);
        productRv.setOnMoreListener(this);
        mainView.findViewById(R.id.location_container).setOnClickListener(this);
        mainView.findViewById(R.id.switch_location_bt).setOnClickListener(this);
    }

    /**
     * Nothing is loaded here. The lists stay empty until a public load method or a pull refresh
     * runs.
     */
    @Override
    protected void setData() {

    }

    /**
     * Compares the model's cid with each top category's id and passes the index of the first match
     * to the adapter. With no match, nothing changes.
     */
    public void switchProductType(ProductTypeModel productTypeModel) {
        if (productTypeModel == null || productTypeList == null || productTypeList.size() <= 0) {
            return;
        }
        int len = productTypeList.size();
        for (int i = 0; i < len; i++) {
            if (productTypeModel.getCid().equals(productTypeList.get(i).getId())) {
                adapter.switchProductType(i);
                break;
            }
        }
    }

    /**
     * Only takes effect for requests sent afterwards, since getParams reads the field when the
     * request goes out.
     */
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void goProductDetail(ProductModel model) {
        mainGroup.addFragment(new ProductDetailFm(), model);
    }

    @Override
    public void onClick(View v) {
        // The location button and the location row behave the same: a logged-in user gets the
        // address switcher, and anyone else gets the login activity.
        switch (v.getId()) {
            case R.id.common_menu:
                mainGroup.addFragment(new ShopSearchFm());
                break;
            case R.id.switch_location_bt:
                if (mainGroup.isLogin()) {
                    mainGroup.addFragment(new AddressSwitchFm());
                } else {
                    startActivity(new Intent(mainGroup, LoginActivity.class));
                }
                break;
            case R.id.all_product_switch_container:
                // Opening and closing the sub-category grid flips the arrow icon, which shows the
                // grid's state.
                if (productChildTypeContainer.getVisibility() == View.GONE) {
                    productChildTypeContainer.setVisibility(View.VISIBLE);
                    allProductArrowIv.setBackgroundResource(R.mipmap.gray_arrow_up);
                } else {
                    productChildTypeContainer.setVisibility(View.GONE);
                    allProductArrowIv.setBackgroundResource(R.mipmap.gray_arrow_down);
                }
                break;
            case R.id.location_container:
                if (mainGroup.isLogin()) {
                    mainGroup.addFragment(new AddressSwitchFm());
                } else {
                    startActivity(new Intent(mainGroup, LoginActivity.class));
                }
                break;
        }
    }

    @Override
    public void onRefresh() {//刷新
        // Reset before loading because getParams reads pageNumber when the request is sent. With
        // no category yet (the category list failed), the category list is asked again.
        pageNumber = 1;
        hasMore = true;
        refreshProductData();
    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // The more-progress indicator is hidden at once, and the next page loads in the
        // background. When hasMore is false, for example while a page is still on its way, the
        // call does nothing.
        productRv.hideMoreProgress();
        if (hasMore) {
            hasMore = false;
            loadProduct(cid);
        }
    }

    /**
     * Unlike refreshProductData, this starts again from page 1 with an empty list. It falls back
     * to the category list when no category has been chosen.
     */
    public void reloadData() {
        if (productList != null) {
            productList.clear();
        }
        hasMore = true;
        pageNumber = 1;
        if (!StringUtil.isEmpty(cid)) {
            loadProduct(cid);
        } else {
            loadProductType();
        }
    }

    public void scrollToPosition(int position) {
        // Asks for the row after the given one, so that row also scrolls into view.
        productTypeRv.smoothScrollToPosition(position + 1);
    }

    public void switchProductChildTypeView() {
        // Only hides the grid. The arrow keeps its current icon until loadProduct or the header
        // click sets it.
        productChildTypeContainer.setVisibility(View.GONE);
    }

    public void setLocationTitle(String title) {//设置收货地址
        // An empty or null title shows the placeholder and hides the tip and arrow. A non-empty
        // title shows them again.
        if (StringUtil.isEmpty(title)) {
            title = getString(R.string.please_selected);
            locationTipTv.setVisibility(View.GONE);
            downArrowIv.setVisibility(View.GONE);
        } else {
            locationTipTv.setVisibility(View.VISIBLE);
            downArrowIv.setVisibility(View.VISIBLE);
        }
        titleTv.setText(title);
    }

    /*加载产品类型*/
    public void loadProductType() {
        // Asks for the children of parent "0", as set in getParams below, which gives the top
        // category level.
        URLData urlData = UrlConfigManager.findURL(mainGroup, "CategoryList");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlData.getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(getActivity()==null||!isAdded()){
                            return;
                        }
                        BaseModel baseModel = ProductParser.productTypeParser(response);
                        if (baseModel.getCode() == 200) {
                            if (baseModel.getResult() != null) {
                                serviceNotOpenedView.setVisibility(View.GONE);
                                // The first category is marked selected before the adapter is
                                // refreshed, so it is drawn selected. An empty result loads no
                                // products and leaves the adapter with an empty list.
                                productTypeList = (ArrayList<ProductTypeModel>) baseModel.getResult();

                                if (productTypeList != null && productTypeList.size() > 0) {
                                    productTypeList.get(0).setIsSelected(true);
                                    loadProduct(productTypeList.get(0).getId());
                                    loadProductChildType(productTypeList.get(0).getId());
                                }

                                adapter.refresh(productTypeList);
                            }
                        } else {
                            // A server message is shown when present, and the generic server error
                            // otherwise.
                            ToastUtil.showToast(mainGroup, StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The failure is told and the pull spinner stopped. Page and hasMore stay
                // unchanged, so the next refresh or more request asks for the same page again.
                error.printStackTrace();
                if(getActivity()==null||!isAdded()){
                    return;
                }
                // Stops a pull refresh that had fallen back to this request because no category
                // was known.
                productRv.setRefreshing(false);
                ToastUtil.showToast(mainGroup, getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return UrlUtil.getProductTypeList(mainGroup, "0");
            }
        };
        // 30000 ms timeout, one retry, and multiplier 1, which doubles the timeout for the retry
        // to 60000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);

    }

    public void loadProductChildType(final String pid) {
        // The old sub-categories are cleared and the grid is hidden before the request. On failure
        // they stay that way.
        this.pid = pid;
        if (productChildTypeList != null) {
            productChildTypeList.clear();
            productChildTypeContainer.setVisibility(View.GONE);
        }
        URLData urlData = UrlConfigManager.findURL(mainGroup, "CategoryList");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlData.getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(getActivity()==null||!isAdded()){
                            return;
                        }
                        BaseModel baseModel = ProductParser.productTypeParser(response);
                        if (baseModel.getCode() == 200) {
                            if (baseModel.getResult() != null) {
                                // The "all" entry takes the cid field as it stands when the
                                // response arrives. Called from loadProductType, loadProduct has
                                // just set cid to the same id as pid.
                                ProductTypeModel allProductModel = new ProductTypeModel();
                                allProductModel.setIsSelected(false);
                                allProductModel.setId(cid);
                                allProductModel.setName(getString(R.string.all));
                                // Cleared again here, so a response for a parent chosen before does
                                // not leave its children in the list.
                                productChildTypeList.clear();
                                //添加全部产品
                                productChildTypeList.add(allProductModel);
                                productChildTypeList.addAll((ArrayList<ProductTypeModel>) baseModel.getResult());
                                childAdapter.refresh(productChildTypeList);
                            }
                        } else {
                            ToastUtil.showToast(mainGroup, StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure is only logged. No toast appears and no spinner is stopped.
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Uses the method's own pid argument, not the field, so a later call cannot change
                // this request.
                return UrlUtil.getProductTypeList(mainGroup, pid);
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    public void loadProduct(final String cid) {
        // The request's category becomes the current one before sending, so onMoreAsked and the
        // reload paths follow it.
        if (productList != null) {
            productList.clear();
        }
        this.cid = cid;
        // The arrow is set to down although the grid's visibility is left as it is.
        allProductArrowIv.setBackgroundResource(R.mipmap.gray_arrow_down);
        URLData urlData = UrlConfigManager.findURL(mainGroup, "ProductSearch");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlData.getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(getActivity()==null||!isAdded()){
                            return;
                        }
                        productRv.hideProgress();
                        BaseModel baseModel = ProductParser.productParser(response);
                        if (baseModel.getCode() == 200) {
                            if (baseModel.getResult() != null) {
                                // The page is passed together with pageNumber, which still holds
                                // the page that was asked for, because it is raised only below.
                                productList = (ArrayList<ProductModel>) baseModel.getResult();
                                productAdapter.refresh(productList, pageNumber);
                                // Only a non-empty first page scrolls the list back to the top.
                                // Later pages keep the scroll position.
                                if (pageNumber == 1 && productList != null && productList.size() > 0) {
                                    productRv.getRecyclerView().smoothScrollToPosition(0);
                                }
                                // For example, page 1 arrives with more pages, so hasMore becomes
                                // true and pageNumber 2. The next onMoreAsked then asks for page
                                // 2. With a 200 code but no result, hasMore is left as it was.
                                if (baseModel.getPagination() != null && baseModel.getPagination().isHasMore()) {
                                    hasMore = true;
                                    pageNumber++;
                                } else {
                                    hasMore = false;
                                }
                            }
                        } else {
                            // A rejected page keeps pageNumber, so the next load-more asks for the
                            // same page again.
                            hasMore = true;
                            ToastUtil.showToast(mainGroup, StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // hasMore is reset before the detach check, so the next attempt is allowed even
                // when no views are updated.
                hasMore = true;
                if(getActivity()==null||!isAdded()){
                    return;
                }
                productRv.hideProgress();
                productRv.setRefreshing(false);
                ToastUtil.showToast(mainGroup, getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // An empty keyword, the category and the page number as a string, read when Volley
                // builds the request body.
                return UrlUtil.getProductSearch(mainGroup, "", cid, pageNumber + "");
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    public void refreshDataByProductId(ProductModel changeModel) {
        // With nothing to patch, it reloads from the most specific level known: products of cid,
        // else the sub-categories of pid, else the top categories.
        if (changeModel == null || productList == null || productList.isEmpty()) {
            if (!StringUtil.isEmpty(cid)) {
                loadProduct(cid);
            } else if (!StringUtil.isEmpty(pid)) {
                loadProductChildType(pid);
            } else {
                loadProductType();
            }
        } else {
            // Only the first row whose id matches is changed, and the whole adapter is redrawn
            // afterwards.
            int len = productList.size();
            for (int i = 0; i < len; i++) {
                // Only the first product with a matching id in the last page received gets the new
                // selected count; every row shown takes its count from the cart when rebound.
                if (productList.get(i).getId().equals(changeModel.getId())) {
                    productList.get(i).setSelectNum(changeModel.getSelectNum());
                    break;
                }
            }
            if (productAdapter != null) {
                productAdapter.notifyDataSetChanged();
            }
        }
        // Runs on both branches, so the cart count refreshes even when a reload was started
        // instead.
        CartUtil.refreshBarCardCount();
    }

    public void refreshProductData() {
        // Sends pageNumber as it stands. After page 1 reported more pages, this asks for page 2,
        // not page 1; onRefresh resets the page to 1 first.
        if (!StringUtil.isEmpty(cid)) {
            loadProduct(cid);
        } else {
            loadProductType();
        }
    }

    public void nearNotService() {
        // Only shows the view. A later successful category response hides it again.
        serviceNotOpenedView.setVisibility(View.VISIBLE);
    }
}

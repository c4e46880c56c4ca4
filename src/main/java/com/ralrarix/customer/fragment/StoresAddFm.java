/*
 * Lists stores page by page from the StoreSearch service so the user can add one, and sends a
 * StoreCreate request for a chosen store. Pull-to-refresh resets to page one; reaching the end of
 * the list loads the next page while hasMore holds. The request parameters read pageNum, the
 * response handler updates pageNum and hasMore, and dataList is passed back to the adapter after
 * each change. After a successful create, the row is marked as collected, and any
 * MyCollectionShops fragment in the app's stack reloads its list.
 */
package com.ralrarix.customer.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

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
import com.melvetix.util.AppUtil;
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.customer.BaseApplication;
import com.ralrarix.customer.R;
import com.ralrarix.customer.adapter.AddStoreAdapter;
import com.ralrarix.customer.model.StoreModel;
import com.ralrarix.customer.parser.StoreParser;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Map;

public class StoresAddFm extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
    private TextView addressShow;
    private SuperRecyclerView recyclerView;
    private AddStoreAdapter adapter;

    /**
     * Page to request next; it is incremented only when a response reports more pages, and
     * onRefresh resets it to 1.
     */
    private int pageNum = 1;
    private boolean hasMore = true;
    /**
     * The adapter starts with this instance, but page 1 replaces it, so every change is passed on
     * through adapter.refresh.
     */
    private ArrayList<StoreModel> dataList = new ArrayList<>();

    @Override
    protected int initLayoutId() {
        return R.layout.add_shops;
    }

    @Override
    protected void initView(View view) {
        setTitle(view.findViewById(R.id.title_tv), getString(R.string.add_store));
        addressShow = (TextView) view.findViewById(R.id.address_tv);
        recyclerView = (SuperRecyclerView) view.findViewById(R.id.add_shops);
        recyclerView.setLayoutManager(new LinearLayoutManager(mainGroup));
        recyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        recyclerView.setRefreshListener(this);
        recyclerView.setOnMoreListener(this);

        adapter = new AddStoreAdapter(mainGroup, this, dataList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        view.findViewById(R.id.address_item_layout).setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // Shows the stored location address, or an empty string when none is saved.
        addressShow.setText(AppUtil.getParam("customer_u_location_address", ""));
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_item_layout:

                break;
        }
    }

    public void loadData() {
        cancelProgressDialog();
        final URLData urlData = UrlConfigManager.findURL(mainGroup, "StoreSearch");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                cancelProgressDialog();
                BaseModel bm = StoreParser.addStoreParser(s);
                if (bm.getCode() == 200) {
                    if (bm.getResult() != null) {
                        // The first page replaces dataList, and later pages are appended to it; that
                        // list is handed to the adapter.
                        if (pageNum == 1) {
                            dataList = (ArrayList<StoreModel>) bm.getResult();
                        } else {
                            dataList.addAll((ArrayList<StoreModel>) bm.getResult());
                        }
                        adapter.refresh(dataList);
                        // When no pagination is returned or it reports no more pages, hasMore
                        // turns off, and onMoreAsked stops requesting.
                        if (bm.getPagination() != null && bm.getPagination().isHasMore()) {
                            pageNum++;
                        } else {
                            hasMore = false;
                        }
                    }
                } else {
                    ToastUtil.showToast(mainGroup, StringUtil.isEmpty(bm.getMessage()) ? getString(R.string.server_error) : bm.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                cancelProgressDialog();
                volleyError.printStackTrace();
                recyclerView.setRefreshing(false);
                ToastUtil.showToast(mainGroup, getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it sends the request, so the current pageNum is used
                // then, as a string.
                return UrlUtil.getStoreSearchList(mainGroup, pageNum + "");
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    //店铺Id	StoreId
    public void createStore(final String storeId, final int position) {
        cancelProgressDialog();
        final URLData urlData = UrlConfigManager.findURL(mainGroup, "StoreCreate");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                cancelProgressDialog();
                BaseModel bm = BaseParser.parser(s);
                if (bm.getCode() == 200) {
                    ToastUtil.showToast(mainGroup, getString(R.string.collectioned));
                    // The row is updated locally instead of being reloaded, and then only that
                    // item is redrawn.
                    dataList.get(position).setHasCollected(true);
                    adapter.refresh(dataList);
                    adapter.notifyItemChanged(position);
                    //刷新数据
                    MyCollectionShops mc = (MyCollectionShops) AppFragmentManager.getAppManager().getStrackFragment(MyCollectionShops.class);
                    if (mc != null) {
                        mc.loadData();
                    }
                } else {
                    ToastUtil.showToast(mainGroup, StringUtil.isEmpty(bm.getMessage()) ? getString(R.string.server_error) : bm.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                cancelProgressDialog();
                volleyError.printStackTrace();
                ToastUtil.showToast(mainGroup, getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return UrlUtil.createStore(mainGroup, storeId);
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    @Override
    public void onRefresh() {
        // A refresh restarts at page 1, so the response replaces dataList instead of appending to
        // it.
        pageNum = 1;
        hasMore = true;
        loadData();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // The load-more spinner is hidden at once; a page is requested only while hasMore is true.
        recyclerView.hideMoreProgress();
        if (hasMore) {
            loadData();
        }
    }
}

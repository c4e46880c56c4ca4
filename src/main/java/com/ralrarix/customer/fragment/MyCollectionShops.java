/*
 * Lists the user's saved shops, with pull-to-refresh and paged loading, and toggles between browse
 * and edit modes. Pages come from StoreList using pageNum: page 1 replaces the list, later pages
 * append to it, and hasMore stops further requests once the server reports no more pages. Deleting
 * posts the selected ids to StoreDelete and, on success, reloads from page 1.
 * collectionShopItemClicked makes a shop the current store, closes this page and switches to the
 * refreshed shop screen.
 */
package com.ralrarix.customer.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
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
import com.melvetix.parser.BaseParser;
import com.melvetix.util.AppUtil;
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.customer.BaseApplication;
import com.ralrarix.customer.R;
import com.ralrarix.customer.adapter.MyCollectionShopsAdapter;
import com.ralrarix.customer.model.MyCollectionShopsModel;
import com.ralrarix.customer.parser.MyCollectionShopsParser;
import com.ralrarix.customer.task.RefreshTask;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 我收藏的店铺
 */
public class MyCollectionShops extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
    private TextView menuTv;
    private View editLayout;
    private View addShopBt;
    private Button selectAllBt;
    private SuperRecyclerView recyclerView;
    private MyCollectionShopsAdapter adapter;

    /**
     * Handed to the adapter at construction, but page 1 replaces this reference, which is why each
     * successful load passes dataList to refreshData again.
     */
    private ArrayList<MyCollectionShopsModel> dataList = new ArrayList<>();
    /**
     * The next page to request. loadData resets it to 1, and it goes up only when a successful
     * response reports more pages.
     */
    private int pageNum = 1;
    /**
     * Cleared when a successful response has no pagination block or hasMore is false. After that,
     * onMoreAsked makes no request until loadData resets it.
     */
    private boolean hasMore = true;
    private boolean isEdit;//是否为编辑状态
    /**
     * Changed only through setAllSelectButton, and reset to false after every successful page
     * load.
     */
    private boolean isAllSelect;//是否全选

    @Override
    protected int initLayoutId() {
        return R.layout.my_collection_shops;
    }

    @Override
    protected void initView(View view) {
        setTitle(view.findViewById(R.id.title_tv), getString(R.string.my_collection_shops));
        menuTv = (TextView) view.findViewById(R.id.common_menu_tv);
        menuTv.setText(R.string.edit);
        editLayout = view.findViewById(R.id.edit_layout);
        addShopBt = view.findViewById(R.id.add_shop_bt);
        selectAllBt = (Button) view.findViewById(R.id.select_all_bt);
        recyclerView = (SuperRecyclerView) view.findViewById(R.id.collection_shops_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mainGroup));
        recyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        adapter = new MyCollectionShopsAdapter(mainGroup, this, dataList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        view.findViewById(R.id.common_menu).setOnClickListener(this);
        view.findViewById(R.id.select_all_layout).setOnClickListener(this);
        view.findViewById(R.id.delete_bt).setOnClickListener(this);
        addShopBt.setOnClickListener(this);
        recyclerView.setRefreshListener(this);
        recyclerView.setOnMoreListener(this);
    }

    @Override
    protected void setData() {
        // The first page is requested as soon as the view is built, since setData runs from
        // onCreateView.
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_menu://编辑/完成
                setEdit(!isEdit);
                break;
            case R.id.select_all_layout://全选/全不选
                // Flips the state, telling the adapter first and then updating the button and
                // isAllSelect; for example, false becomes true for all three.
                adapter.setAllSelect(!isAllSelect);
                setAllSelectButton(!isAllSelect);
                break;
            case R.id.delete_bt://删除选中
                // An empty selection string means nothing is selected, so a toast is shown and no
                // request is sent.
                if (StringUtil.isEmpty(adapter.getSelectedId())) {
                    ToastUtil.showToast(mainGroup, R.string.select_store_null);
                } else {
                    deleteStore(adapter.getSelectedId());
                }
                break;
            case R.id.add_shop_bt://添加店铺
                mainGroup.addFragment(new StoresAddFm());
                break;
        }
    }

    /**
     * Edit mode and the add button are mutually exclusive. Editing shows the edit layout and hides
     * the add button, and the menu text switches between complete and edit.
     */
    private void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        adapter.setIsEdit(isEdit);
        menuTv.setText(isEdit ? R.string.complete : R.string.edit);
        editLayout.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        addShopBt.setVisibility(isEdit ? View.GONE : View.VISIBLE);
    }

    /**
     * 全选按钮状态，列表项选中变化时由适配器调用
     */
    public void setAllSelectButton(boolean isAllSelect) {
        this.isAllSelect = isAllSelect;
        selectAllBt.setBackgroundResource(isAllSelect ? R.drawable.shape_orange_selected_btn : R.drawable.shape_orange_no_select_btn);
    }

    /**
     * 点击店铺：设为当前店铺，刷新并切换到店铺页，关闭本页
     */
    public void collectionShopItemClicked(MyCollectionShopsModel model) {
        // Runs in a fixed order: the id is saved first, the page is popped at once, and then the
        // shop screen is refreshed and shown.
        AppUtil.saveParam("customer_u_near_store_id", model.getId());
        getFragmentManager().popBackStackImmediate();
        RefreshTask.refreshShopFm();
        RefreshTask.goShopFm();
    }

    /**
     * 从第一页重新加载
     */
    public void loadData() {
        // Resetting the paging before the request means pull-to-refresh and the reload after a
        // delete both replace the list instead of appending.
        pageNum = 1;
        hasMore = true;
        loadPage();
    }

    private void loadPage() {
        // findURL returns null for an unknown key, so StoreList must be present in the url
        // resource.
        URLData urlData = UrlConfigManager.findURL(mainGroup, "StoreList");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // A response can arrive after the fragment is detached. Returning early avoids
                // touching views, or calling getString, without a host.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                recyclerView.hideProgress();
                BaseModel bm = MyCollectionShopsParser.getStoreListParser(s);
                if (bm.getCode() == 200) {
                    ArrayList<MyCollectionShopsModel> list = (ArrayList<MyCollectionShopsModel>) bm.getResult();
                    // 第一页替换，之后追加
                    if (pageNum == 1) {
                        dataList = list;
                    } else {
                        dataList.addAll(list);
                    }
                    adapter.refreshData(dataList);
                    setAllSelectButton(false);
                    // For example, page 1 with hasMore true moves pageNum to 2 for the next
                    // onMoreAsked. A missing pagination block counts as the last page.
                    if (bm.getPagination() != null && bm.getPagination().isHasMore()) {
                        pageNum++;
                    } else {
                        hasMore = false;
                    }
                } else {
                    // Falls back to the generic server-error text when the response carries no
                    // message.
                    ToastUtil.showToast(mainGroup, StringUtil.isEmpty(bm.getMessage()) ? getString(R.string.server_error) : bm.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                recyclerView.hideProgress();
                ToastUtil.showToast(mainGroup, getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // pageNum is read when Volley builds the request body, not when the request is
                // queued.
                return UrlUtil.getStoreList(mainGroup, pageNum + "");
            }
        };
        // A 30-second timeout, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * 删除选中的店铺，ids以逗号分隔
     */
    private void deleteStore(final String ids) {
        // With an empty message, the dialog shows no text.
        showProgressDialog("");
        URLData urlData = UrlConfigManager.findURL(mainGroup, "StoreDelete");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                cancelProgressDialog();
                BaseModel bm = BaseParser.parser(s);
                if (bm.getCode() == 200) {
                    // After a successful delete, the list reloads from page 1 so it matches the
                    // server's list.
                    loadData();
                } else {
                    ToastUtil.showToast(mainGroup, StringUtil.isEmpty(bm.getMessage()) ? getString(R.string.server_error) : bm.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                cancelProgressDialog();
                volleyError.printStackTrace();
                ToastUtil.showToast(mainGroup, getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // ids is captured as a final parameter, so the body sends the selection taken when
                // delete was pressed.
                return UrlUtil.deleteStore(mainGroup, ids);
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
        loadData();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // The more-progress indicator is hidden straight away, and when hasMore is false no
        // request is made.
        recyclerView.hideMoreProgress();
        if (hasMore) {
            loadPage();
        }
    }
}

/*
 * Drives a product search screen: a quick-search panel of hot-category tags and saved keyword
 * tags, and a two-column result list that takes the panel's place once a search answers. A search
 * starts from the keyboard's search action, a tag tap, pull-to-refresh or a request for more at
 * the end of the list. Each path ends in loadProduct, which reads the keyword from the text field
 * and the category from cid. pageNumber and hasMore carry paging state between onRefresh,
 * onMoreAsked and the response handler. setData computes tag sizes before it loads the hot
 * categories and the saved history.
 */
package com.ralrarix.customer.fragment;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cunoraz.tagview.OnTagClickListener;
import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.melvetix.fragment.BaseFragment;
import com.melvetix.model.BaseModel;
import com.melvetix.net.URLData;
import com.melvetix.net.UrlConfigManager;
import com.melvetix.net.UrlUtil;
import com.melvetix.util.CommonUtil;
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.customer.BaseApplication;
import com.ralrarix.customer.R;
import com.ralrarix.customer.SearchUtil;
import com.ralrarix.customer.adapter.ProductMultAdapter;
import com.ralrarix.customer.model.ProductModel;
import com.ralrarix.customer.model.ProductTypeModel;
import com.ralrarix.customer.model.SearchKeyModel;
import com.ralrarix.customer.parser.ProductParser;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 店铺搜索fragment
 */
public class ShopSearchFm extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
    private TagView hotSearchTagV, historyTagV;
    private SuperRecyclerView productRv;
    private ProductMultAdapter adapter;
    private EditText searchKey;
    //搜索相关参数参数
    private String kw, cid;//搜索关键字和分类id
    private View quickSearchContainer; //快捷搜索父容器
    private TextView searchHistoryShowTv;
    private ArrayList<Tag> hotSearchTags;
    private ArrayList<Tag> historySearchTags;
    private ArrayList<SearchKeyModel> searchKeyModelList;
    private ArrayList<ProductModel> productList = new ArrayList<>();
    private ArrayList<ProductTypeModel> hotSearchList;
    /**
     * Page to request next; onRefresh resets it to 1, and it is incremented only after a response
     * reports more pages.
     */
    private int pageNumber = 1;
    /**
     * Gate for onMoreAsked: cleared while a page is in flight or when no pages remain, and set
     * again when a request fails.
     */
    private boolean hasMore = true;

    /**
     * Pixel sizes for tag styling, set in setData; they stay 0 until setData runs, so tags built
     * earlier would have no radius or border.
     */
    private int radius, borderSize, textSize;

    @Override
    protected int initLayoutId() {
        return R.layout.shop_search;
    }

    @Override
    protected void initView(View view) {
        searchKey = (EditText) view.findViewById(R.id.title_edit);
        hotSearchTagV = (TagView) view.findViewById(R.id.hot_search_tagv);
        historyTagV = (TagView) view.findViewById(R.id.search_history_tagv);
        quickSearchContainer = view.findViewById(R.id.quick_search_container);
        searchHistoryShowTv = (TextView) view.findViewById(R.id.search_history_show_tv);

        productRv = (SuperRecyclerView) view.findViewById(R.id.product_rv);
        productRv.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        productRv.setLayoutManager(new GridLayoutManager(mainGroup, 2));
        // The adapter receives this fragment and the productList instance that exists at this
        // point.
        adapter = new ProductMultAdapter(mainGroup, this, productList);
        productRv.setAdapter(adapter);
    }

    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_menu).setOnClickListener(this);
        searchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a query; returning false leaves the event to the
                // default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onRefresh();
                }
                return false;
            }
        });

        hotSearchTagV.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(Tag tag, int position) {
                // position indexes hotSearchList because loadData builds the tags in that list's
                // order; the size check skips taps the list can no longer match.
                if (hotSearchList != null && hotSearchList.size() > position) {
                    // Only the category is set here; loadProduct still reads the keyword from the
                    // text field, so any typed text is combined with this category.
                    cid = hotSearchList.get(position).getId();
                    onRefresh();
                }
            }
        });

        historyTagV.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(Tag tag, int position) {
                if (searchKeyModelList != null && searchKeyModelList.size() > position) {
                    kw = searchKeyModelList.get(position).getSearchKey();
                    // The text must be set because loadProduct reloads kw from the field; without
                    // this, the tapped keyword would be replaced by whatever the field held.
                    searchKey.setText(kw);
                    onRefresh();
                }
            }
        });
        productRv.setRefreshListener(this);
        productRv.setOnMoreListener(this);
    }

    @Override
    protected void setData() {
        // These conversions must run before loadData and loadSearchHistory, which copy the values
        // into each Tag; for example, 25 dp becomes 50 px on a screen at twice the base density.
        radius = CommonUtil.dip2px(mainGroup, 25f);
        borderSize = CommonUtil.dip2px(mainGroup, 0.3f);
        textSize = CommonUtil.dip2px(mainGroup, 12f);
        loadData();
        loadSearchHistory();
    }

    /**
     * 商品详情
     */
    public void goProductDetail(ProductModel productModel) {
        ProductDetailFm fragment = new ProductDetailFm();
        fragment.setData(productModel);
        mainGroup.addFragment(fragment, productModel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_menu:
                // When the results are showing (panel gone), the menu button returns to the
                // quick-search panel and clears the search; when the panel is already showing, it
                // leaves the screen.
                if (quickSearchContainer.getVisibility() == View.GONE) {
                    quickSearchContainer.setVisibility(View.VISIBLE);
                    productRv.setVisibility(View.GONE);
                    kw = null;
                    cid = null;
                    // With kw, cid and the text all empty, loadProduct returns early until new
                    // input arrives.
                    searchKey.setText("");
                } else {
                    getFragmentManager().popBackStackImmediate();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A refresh starts again at page 1 and reopens paging.
        pageNumber = 1;
        hasMore = true;
        loadProduct();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // The load-more spinner is hidden first, so it does not stay visible when there are no
        // further pages. hasMore stays false until the page arrives or fails, so it is not asked
        // twice.
        productRv.hideMoreProgress();
        if (hasMore) {
            hasMore = false;
            loadProduct();
        }
    }


    /**
     * 加载热门搜索
     */
    public void loadData() {
        // Both the success and error listeners close this dialog.
        showProgressDialog(getString(R.string.loading));
        final URLData urlData = UrlConfigManager.findURL(mainGroup, "HotSearch");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                cancelProgressDialog();
                BaseModel bm = ProductParser.productHotSearch(s);
                if (bm.getCode() == 200) {
                    if (bm.getResult() != null) {
                        hotSearchList = (ArrayList<ProductTypeModel>) bm.getResult();
                        if (hotSearchList != null && hotSearchList.size() > 0) {
                            if (hotSearchTags != null) {
                                hotSearchTags.clear();
                            } else {
                                hotSearchTags = new ArrayList<>();
                            }
                            // Tags are added in hotSearchList order, which the tag click handler
                            // relies on to map a position back to a category id.
                            for (ProductTypeModel ptm : hotSearchList) {
                                Tag tag = new Tag(ptm.getName());
                                tag.radius = radius;
                                tag.layoutBorderSize = borderSize;
                                tag.tagTextColor = Color.parseColor("#666666");
                                tag.layoutColor = Color.parseColor("#00000000");
                                tag.layoutBorderColor = Color.parseColor("#999999");
                                tag.layoutColorPress = Color.parseColor("#999999");
                                hotSearchTags.add(tag);
                            }
                            hotSearchTagV.addTags(hotSearchTags);
                        }
                    }
                } else {
                    ToastUtil.showToast(mainGroup, StringUtil.isEmpty(bm.getMessage()) ? getString(R.string.server_error) : bm.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                cancelProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return UrlUtil.get(mainGroup);
            }
        };
        // 30-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * 加载商品
     */
    public void loadProduct() {
        // The text field is the source of the keyword on every call, including paging and refresh.
        kw = searchKey.getText().toString();

        // With neither a keyword nor a category there is nothing to search, so no request is sent.
        if (StringUtil.isEmpty(kw) && StringUtil.isEmpty(cid)) {
            return;
        }
        final URLData urlData = UrlConfigManager.findURL(mainGroup, "ProductSearch");
        //创建请求
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                productRv.hideProgress();
                // The first successful response swaps the quick-search panel for the result list.
                quickSearchContainer.setVisibility(View.GONE);
                productRv.setVisibility(View.VISIBLE);

                //解析数据
                BaseModel bm = ProductParser.productParser(s);
                if (bm.getCode() == 200) {
                    if (bm.getResult() != null) {
                        // The fetched page replaces productList; pageNumber still holds the number
                        // of this page here, because the increment below comes after the refresh.
                        productList = (ArrayList<ProductModel>) bm.getResult();
                        adapter.refresh(productList, pageNumber);
                        // The page number advances, and hasMore turns true again, only when the
                        // server reports more pages. Otherwise hasMore turns false, and onMoreAsked
                        // stops loading.
                        if (bm.getPagination() != null && bm.getPagination().isHasMore()) {
                            hasMore = true;
                            pageNumber++;
                        } else {
                            hasMore = false;
                        }
                        // Only a typed keyword that returned results goes into the history;
                        // searches by category alone are not recorded.
                        if (productList != null && productList.size() > 0 && !StringUtil.isEmpty(kw)) {
                            SearchKeyModel skm = new SearchKeyModel();
                            skm.setSearchKey(kw);
                            //添加到历史搜索
                            SearchUtil.addSearchKeyHistory(skm);
                            //加载所有搜索历史
                            loadSearchHistory();
                            //隐藏软键盘
                            CommonUtil.setHideInputMethod(mainGroup);
                        }
                    }
                } else {
                    // pageNumber is unchanged, so turning hasMore back on lets a later scroll
                    // request the same page again.
                    hasMore = true;
                    ToastUtil.showToast(mainGroup, StringUtil.isEmpty(bm.getMessage()) ? getString(R.string.server_error) : bm.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                // This is set before the detached-fragment check, so the flag reopens even when
                // the view is gone.
                hasMore = true;
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                productRv.hideProgress();
                productRv.setRefreshing(false);
                ToastUtil.showToast(mainGroup, getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the body, so kw, cid and pageNumber are
                // read at send time; an empty category is sent as "0".
                return UrlUtil.getProductSearch(mainGroup, kw, StringUtil.isEmpty(cid) ? "0" : cid, "" + pageNumber);
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //添加到请求队列
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * 加载所有搜索历史
     */
    public void loadSearchHistory() {
        // The history is read again from SearchUtil's cache on each call, so a key just added by a
        // search shows up at once.
        searchKeyModelList = SearchUtil.getSearchKeyCache();
        if (searchKeyModelList != null && searchKeyModelList.size() > 0) {
            if (historySearchTags != null) {
                historySearchTags.clear();
            } else {
                historySearchTags = new ArrayList<>();
            }
            searchHistoryShowTv.setVisibility(View.VISIBLE);
            historyTagV.setVisibility(View.VISIBLE);
            // Tags follow searchKeyModelList order, which the history click handler uses to look
            // up the keyword.
            for (SearchKeyModel skm : searchKeyModelList) {
                Tag tag = new Tag(skm.getSearchKey());
                tag.radius = radius;
                tag.layoutBorderSize = borderSize;
                tag.tagTextColor = Color.parseColor("#666666");
                tag.layoutColor = Color.parseColor("#00000000");
                tag.layoutBorderColor = Color.parseColor("#999999");
                tag.layoutColorPress = Color.parseColor("#999999");
                historySearchTags.add(tag);
            }
            // The old tags are removed first; addTags alone would append a second copy of the
            // history.
            historyTagV.removeAll();
            historyTagV.addTags(historySearchTags);
        } else {
            // An empty or missing history hides both the heading and the tag view.
            searchHistoryShowTv.setVisibility(View.GONE);
            historyTagV.setVisibility(View.GONE);
        }
    }

}

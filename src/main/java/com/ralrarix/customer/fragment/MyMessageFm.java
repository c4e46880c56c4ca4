/*
 * Shows two paged message lists, fetched from the "MessageList" endpoint with list type "1" and
 * "2", behind two tab labels, with one list visible at a time. setData(Object...) stores a type
 * string before setData() runs; "2" opens on the second list and other values on the first.
 * setData() then gives each list its own adapter and requests the first page of both. Each list
 * keeps its own page number and has-more flag, and paging and pull-to-refresh callbacks act on
 * whichever list switchTab tagged true. Volley responses that arrive after the fragment is
 * detached are dropped.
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
import com.melvetix.fragment.BaseFragment;
import com.melvetix.model.BaseModel;
import com.melvetix.net.URLData;
import com.melvetix.net.UrlConfigManager;
import com.melvetix.net.UrlUtil;
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.customer.BaseApplication;
import com.ralrarix.customer.R;
import com.ralrarix.customer.adapter.MyMessageAdapter;
import com.ralrarix.customer.model.MessageModel;
import com.ralrarix.customer.parser.MessageParser;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Map;

public class MyMessageFm extends BaseFragment implements View.OnClickListener, OnMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Tab labels; they are also the click targets that switch lists.
     */
    private TextView userMessage, systemMessage;
    private SuperRecyclerView userRecyclerView, systemRecyclerView;
    private MyMessageAdapter userAdapter, systemAdapter;

    /**
     * Backing lists handed to the two adapters when setData() builds them.
     */
    private ArrayList<MessageModel> userData, systemData;
    /**
     * Set by setData(Object...); setData() calls equals on it, so a null here throws before any
     * list is shown.
     */
    private String type;

    /**
     * Next page to request for each list, starting at 1. It moves up only after a successful,
     * non-empty page that reports more, and onRefresh puts it back to 1.
     */
    private int userPageNum = 1, systemPageNum = 1;
    /**
     * Whether a list may request another page. Cleared when a non-empty page has no pagination
     * info or says there is no more; onMoreAsked loads only while true, and onRefresh sets it true
     * again.
     */
    private boolean userHasMore = true, systemHasMore = true;

    @Override
    protected int initLayoutId() {
    return R.layout.my_message;
    }

    @Override
    protected void initView(View view) {
        userMessage = (TextView) view.findViewById(R.id.user_message);
        systemMessage = (TextView) view.findViewById(R.id.system_message);
        userRecyclerView = (SuperRecyclerView) view.findViewById(R.id.user_recycler);
        userRecyclerView.setLayoutManager(new LinearLayoutManager(mainGroup));
        systemRecyclerView = (SuperRecyclerView) view.findViewById(R.id.system_recycler);
        systemRecyclerView.setLayoutManager(new LinearLayoutManager(mainGroup));
        userMessage.setText(getString(R.string.user_message));
        systemMessage.setText(getString(R.string.system_message));
    }

    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        userMessage.setOnClickListener(this);
        systemMessage.setOnClickListener(this);
        userRecyclerView.setOnMoreListener(this);
        userRecyclerView.setRefreshListener(this);
        systemRecyclerView.setOnMoreListener(this);
        systemRecyclerView.setRefreshListener(this);
    }

    @Override
    protected void setData() {
        // Only the exact string "2" picks the second tab.
        if(type.equals("2")){
            switchTab(R.id.system_message);
        }else{
            switchTab(R.id.user_message);
        }
        // switchTab runs before any request is queued, so the visibility tags exist by the time
        // callbacks arrive.
        userAdapter = new MyMessageAdapter(mainGroup, this, userData);
        userRecyclerView.setAdapter(userAdapter);
        systemAdapter = new MyMessageAdapter(mainGroup, this, systemData);
        systemRecyclerView.setAdapter(systemAdapter);
        // Both lists are loaded up front, so switching tabs shows data without sending a new
        // request.
        loadUserMessage();
        loadSystemMessage();
    }

    @Override
    public void setData(Object... objects) {
        super.setData(objects);
        // The first argument must be a String; an empty array or another type throws here.
        type = (String) objects[0];
    }

    /**
     * OnclickListener实现
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Only the two tab labels reach this listener; the back button has its own.
        switch (v.getId()) {
            case R.id.user_message:
            case R.id.system_message:
                switchTab(v.getId());
                break;
            default:
                break;
        }
    }

    /**
     * Shows one list, hides the other, and stores Boolean tags (true on the visible list) that
     * onMoreAsked and onRefresh read to pick a list. It also swaps the label backgrounds and
     * colours. An id other than the two labels changes nothing.
     */
    private void switchTab(int viewId) {
        switch (viewId) {
            case R.id.user_message:
                userRecyclerView.setVisibility(View.VISIBLE);
                systemRecyclerView.setVisibility(View.GONE);
                userRecyclerView.setTag(true);
                systemRecyclerView.setTag(false);
                userMessage.setBackgroundResource(R.drawable.shape_title_left_background_white);
                userMessage.setTextColor(getResources().getColor(R.color.orange));
                systemMessage.setBackgroundResource(R.drawable.shape_title_right_background_transparent);
                systemMessage.setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.system_message:
                userRecyclerView.setVisibility(View.GONE);
                systemRecyclerView.setVisibility(View.VISIBLE);
                userRecyclerView.setTag(false);
                systemRecyclerView.setTag(true);
                userMessage.setBackgroundResource(R.drawable.shape_title_left_background_transparent);
                userMessage.setTextColor(getResources().getColor(R.color.white));
                systemMessage.setBackgroundResource(R.drawable.shape_title_right_background_white);
                systemMessage.setTextColor(getResources().getColor(R.color.orange));
                break;
        }
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // The tags are the Booleans set in switchTab. Unboxing a tag that switchTab never set
        // throws, so switchTab must run before any paging or refresh callback.
        if ((Boolean) userRecyclerView.getTag() && !(Boolean) systemRecyclerView.getTag()) {
            // The load-more spinner is hidden before any request is sent, so once the has-more
            // flag is false the callback only clears the spinner.
            userRecyclerView.hideMoreProgress();
            if (userHasMore) {
                loadUserMessage();
            }
        } else {
            // Reached whenever the user list is not the only one tagged true; after switchTab that
            // means the system list is showing.
            systemRecyclerView.hideMoreProgress();
            if (systemHasMore) {
                loadSystemMessage();
            }
        }
    }

    /**
     * Restarts the visible list from page 1 and re-enables paging, so the next response passes
     * page 1 to the adapter's refresh.
     */
    @Override
    public void onRefresh() {
        if ((Boolean) userRecyclerView.getTag() && !(Boolean) systemRecyclerView.getTag()) {
            userPageNum = 1;
            userHasMore = true;
            loadUserMessage();
        } else {
            systemPageNum = 1;
            systemHasMore = true;
            loadSystemMessage();
        }
    }

    /**
     * POSTs list type "1" with the current user page number, parses the reply with MessageParser,
     * and on code 200 with a non-empty list hands the rows and that page number to the adapter.
     */
    private void loadUserMessage() {
        URLData urlData = UrlConfigManager.findURL(mainGroup, "MessageList");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply is parsed before the detach check, so a late response is still parsed
                // and then discarded.
                BaseModel baseModel = MessageParser.parser(response);
                // After detach, the views and getString can no longer be used, so nothing is
                // touched.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                userRecyclerView.hideProgress();
                if (baseModel.getCode() == 200) {
                    ArrayList<MessageModel> listData = (ArrayList<MessageModel>) baseModel.getResult();
                    if (listData != null && listData.size() > 0) {
                        // The page number passed is the one this request asked for, because it is
                        // raised only afterwards. For example, page 1 arrives with hasMore true,
                        // userPageNum becomes 2, and the next onMoreAsked requests page 2.
                        userAdapter.refresh(listData, userPageNum);
                        if (baseModel.getPagination() != null && baseModel.getPagination().isHasMore()) {
                            userPageNum++;
                        } else {
                            userHasMore = false;
                        }
                    }
                } else {
                    // For a non-200 code, the server's message is shown, or the generic server
                    // error text when that message is empty.
                    cancelProgressDialog();
                    ToastUtil.showToast(mainGroup, StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                cancelProgressDialog();
                error.printStackTrace();
                userRecyclerView.hideProgress();
                // Stops the pull-to-refresh spinner, which a failed request would otherwise leave
                // running.
                userRecyclerView.setRefreshing(false);
                ToastUtil.showToast(mainGroup, getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the request body, so the page number is
                // read at send time, not when the request is queued.
                return UrlUtil.getMessageList(mainGroup, "1", userPageNum + "");
            }
        };
        // 30-second timeout, one retry, and a backoff multiplier of 1.0, so the retry also waits
        // 30 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }


    /**
     * Same flow as loadUserMessage, but with list type "2" and the system list's page, flag and
     * adapter.
     */
    private void loadSystemMessage() {
        URLData urlData = UrlConfigManager.findURL(mainGroup, "MessageList");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BaseModel baseModel = MessageParser.parser(response);
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                systemRecyclerView.hideProgress();
                if (baseModel.getCode() == 200) {
                    ArrayList<MessageModel> listData = (ArrayList<MessageModel>) baseModel.getResult();
                    if (listData != null && listData.size() > 0) {
                        systemAdapter.refresh(listData, systemPageNum);
                        if (baseModel.getPagination() != null && baseModel.getPagination().isHasMore()) {
                            systemPageNum++;
                        } else {
                            systemHasMore = false;
                        }
                    } else {
                        // An empty successful system page leaves the adapter untouched, so the
                        // pull-to-refresh spinner is stopped here; the refresh listener stays.
                        systemRecyclerView.setRefreshing(false);
                    }
                } else {
                    cancelProgressDialog();
                    ToastUtil.showToast(mainGroup, StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                systemRecyclerView.hideProgress();
                systemRecyclerView.setRefreshing(false);
                cancelProgressDialog();
                error.printStackTrace();
                ToastUtil.showToast(mainGroup, getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // List type "2" selects the second message list on the server.
                return UrlUtil.getMessageList(mainGroup, "2", systemPageNum + "");
            }
        };
        // Same timeout and single retry as the user list request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }
}

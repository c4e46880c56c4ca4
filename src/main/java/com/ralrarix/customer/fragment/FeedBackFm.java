/*
 * Feedback form with a title field and a content field. Submit checks that both are non-empty,
 * then posts them to the "FeedBack" URL and pops the page on a 200 reply. The menu button opens a
 * RongIM private chat with target id "1", titled with the service_line text. Nothing is loaded on
 * entry because setData is empty.
 */
package com.ralrarix.customer.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import com.melvetix.parser.BaseParser;
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.customer.BaseApplication;
import com.ralrarix.customer.R;

import io.rong.imkit.RongIM;

import java.util.Map;

/**
 * 意见反馈
 */

public class FeedBackFm extends BaseFragment implements View.OnClickListener {

    private EditText feedTitle ;
    private EditText feedContent ;
    private TextView menu;
    @Override
    protected int initLayoutId() {
        return R.layout.feed_back;
    }

    @Override
    protected void initView(View rootView) {
        setTitle(rootView.findViewById(R.id.title_tv),getString(R.string.feedback));
        feedTitle = (EditText) rootView.findViewById(R.id.feed_title);
        feedContent = (EditText) rootView.findViewById(R.id.feed_content);
        menu = (TextView) rootView.findViewById(R.id.common_menu_tv);
        // The same service_line string labels the menu button and titles the chat it opens.
        menu.setText(R.string.service_line);
    }

    @Override
    protected void initEvent(View rootView) {
        rootView.findViewById(R.id.common_back).setOnClickListener(this.onClickListenerBack);
        rootView.findViewById(R.id.feed_submit).setOnClickListener(this);
        rootView.findViewById(R.id.common_menu).setOnClickListener(this);
    }

    @Override
    protected void setData() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.common_menu:
                // The chat opens only when RongIM has an instance; otherwise the tap does nothing.
                if(RongIM.getInstance()!=null) {
                    RongIM.getInstance().startPrivateChat(mainGroup, "1", getString(R.string.service_line));
                }
                break;
            case R.id.feed_submit:
                // The title is checked before the content, so when both are empty only the title
                // toast shows and no request is sent.
                if(judgmentString(feedTitle.getText().toString())){
                    ToastUtil.showToast(mainGroup,R.string.title_donot_null);
                }else if(judgmentString(feedContent.getText().toString())){
                    ToastUtil.showToast(mainGroup,R.string.content_donot_null);
                }else{
                    feedBack();
                }
                break;
        }
    }
    /**
     * 判空
     */
    private boolean judgmentString(String value) {
        // True for whatever StringUtil.isEmpty rejects; all submit validation goes through here.
        return StringUtil.isEmpty(value);
    }
    /**
     * 发表意见
     */
    private void feedBack() {
        showProgressDialog("");
        URLData urlData = UrlConfigManager.findURL(mainGroup,"FeedBack");
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST,
                urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                BaseModel baseModel = BaseParser.parser(s);
                // Unlike AddressSwitchFm, the attached check comes before the dialog is cancelled
                // in both listeners.
                if(getActivity() == null || !isAdded()){
                    return;
                }
                cancelProgressDialog();
                if(baseModel.getCode()== 200){
                    cancelProgressDialog();
                    // Success closes the form silently. No toast confirms the submission.
                    getFragmentManager().popBackStackImmediate();
                }else{
                    // On a non-200 reply the form stays open with its text intact, so the user can
                    // submit again.
                    ToastUtil.showToast(mainGroup, StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(getActivity() == null || !isAdded()){
                    return;
                }
                cancelProgressDialog();
                volleyError.printStackTrace();
                ToastUtil.showToast(mainGroup, getString(R.string.server_error));
            }
        }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley reads the fields when it builds the request body, so the text sent is
                // whatever the fields hold at that moment.
                return UrlUtil.sendFeedBack(mainGroup,feedTitle.getText().toString(),feedContent.getText().toString());
            }
        };
        // 30 s timeout with one retry whose timeout doubles to 60 s. A failure can therefore take
        // about 90 s to show.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30*1000,1,1.0f));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }
}

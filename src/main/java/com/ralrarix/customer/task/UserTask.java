/*
 * Fetches a RongIM token from the server and connects the RongIM client with it.
 * getUserRongIMToken posts the params from UrlUtil.getU to the "getRongImToken" URL through the
 * app's Volley queue. On code 200 with a parsed result, it saves the token under
 * "rong_im_token_customer" and calls connectRongIM. connectRongIM connects only in the main app
 * process; on an incorrect token it requests a fresh one, and on success it sets RongIM's current
 * user from saved nickname and photo params.
 */
package com.ralrarix.customer.task;

import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melvetix.model.BaseModel;
import com.melvetix.net.URLData;
import com.melvetix.net.UrlConfigManager;
import com.melvetix.net.UrlUtil;
import com.melvetix.util.AppUtil;
import com.ralrarix.customer.BaseApplication;
import com.ralrarix.customer.activity.MainActivity;
import com.ralrarix.customer.rong.RongCloudEvent;
import com.ralrarix.customer.rong.model.RongIMModel;
import com.ralrarix.customer.rong.parser.RongIMTokenParser;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.Map;

/**
 * 用户
 */
public class UserTask {

    /**
     *获取融云IMToken
     */
    public static void getUserRongIMToken(final MainActivity mainGroup) {
        URLData urlData = UrlConfigManager.findURL(mainGroup, "getRongImToken");
        // Volley delivers both listeners on the main thread.
        StringRequest request = new StringRequest(Request.Method.POST, urlData.getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String strResult) {
                        BaseModel baseModel = RongIMTokenParser.parser(strResult);
                        // Any other code, or a null result, ends silently, with no token saved and
                        // no connect attempt.
                        if (baseModel.getCode() == 200) {
                            if(baseModel.getResult()!=null) {
                                RongIMModel rongIMModel = (RongIMModel) baseModel.getResult();
                                AppUtil.saveParam("rong_im_token_customer", rongIMModel.getToken());
                                connectRongIM(mainGroup, rongIMModel.getToken());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only printed; the retry policy below is the only retry.
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return UrlUtil.getU(mainGroup);
            }

        };
        // Uses a 30-second timeout and one retry. With a backoff multiplier of 1.0, the retry
        // timeout grows by 30 × 1.0 to 60 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(
                1000 * 30,
                1,
                1.0f));
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * 连接Rong云
     */
    public static void connectRongIM(final MainActivity mainGroup, String Token) {
        try {
            // Compares the package name with the current process name, so connect runs only in the
            // process named after the package and not in any other process of the app.
            if (mainGroup.getApplicationInfo().packageName.equals(BaseApplication.getCurProcessName(mainGroup.getApplicationContext()))) {
                RongIM.connect(Token, new RongIMClient.ConnectCallback() {
                    @Override
                    public void onTokenIncorrect() {
                        // Each incorrect token starts a new token request, which connects again if
                        // the server returns a token; nothing here limits how often this repeats.
                        getUserRongIMToken(mainGroup);
                    }
                    @Override
                    public void onSuccess(String userid) {
                        Log.d("--------rong login-----------","success");
                        if (RongIM.getInstance() != null) {
                            RongCloudEvent.getInstance().setOtherListener();
                                // Builds the current user from the id RongIM passes back, plus the
                                // nickname and photo saved in params.
                                RongIM.getInstance().setCurrentUserInfo(new UserInfo(userid, AppUtil.getParam("customer_u_nickname", ""), Uri.parse(AppUtil.getParam("customer_u_profile_photo", ""))));
                                // Asks RongIM to attach the current user info to messages.
                                RongIM.getInstance().setMessageAttachedUserInfo(true);
                        }
                    }
                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Log.d("--------rong login-----------","error");
                    }
                });
            }
        } catch (Exception e) {
            // Any exception from the process check or the connect call is only printed.
            e.printStackTrace();
        }
    }

}

/*
 * Asks the server whether a newer app version exists and reports the answer through a
 * VersionListener. Callers construct it with an activity, and optionally a fragment. They must
 * call setOnVersionListener before getVersion, which posts the params from UrlUtil.get to the
 * "VersionCheck" URL. The listener receives (true, false, model) for a new version, (false, false,
 * null) otherwise, and (false, true, null) on a network error.
 */
package com.ralrarix.customer.task;

import android.support.v4.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melvetix.activity.BaseFragmentActivity;
import com.melvetix.download.VersionListener;
import com.melvetix.model.BaseModel;
import com.melvetix.model.VersionModel;
import com.melvetix.net.URLData;
import com.melvetix.net.UrlConfigManager;
import com.melvetix.net.UrlUtil;
import com.melvetix.parser.VersionParser;
import com.ralrarix.customer.BaseApplication;

import java.util.Map;

/**
 * 检查版本
 */
public class VersionTask {

    private BaseFragmentActivity mainGroup;
    private Fragment fragment;
    private VersionListener versionListener;

    public VersionTask(BaseFragmentActivity mainGroup) {
        this.mainGroup = mainGroup;
    }

    public VersionTask(BaseFragmentActivity mainGroup, Fragment fragment) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
    }

    /**
     * Must be set before a response arrives, because both getVersion callbacks call the listener
     * without a null check.
     */
    public void setOnVersionListener(VersionListener versionListener) {
        this.versionListener = versionListener;
    }


    /**
     * @return void
     * @Description 获取版本
     */
    public void getVersion() {
        URLData urlData = UrlConfigManager.findURL(mainGroup, "VersionCheck");
        StringRequest request = new StringRequest(Request.Method.POST, urlData.getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String strResult) {
                        BaseModel baseModel = VersionParser.parser(strResult);
                        // Needs both a 200 code and hasNew. A 200 response with no new version
                        // takes the same branch as any failure code.
                        if (baseModel.getCode() == 200 && baseModel.isHasNew()) {
                            versionListener.version(true,false,(VersionModel) baseModel.getResult());
                        } else {
                            versionListener.version(false,false,null);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The second argument, true, marks that the request itself failed, which sets it
                // apart from a normal "no new version" answer.
                versionListener.version(false,true,null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return UrlUtil.get(mainGroup);
            }

        };
        // Uses a 30-second timeout with one retry; the multiplier of 1.0 raises the retry timeout
        // to 60 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(
                1000 * 30,
                1,
                1.0f));
        BaseApplication.getInstance().getRequestQueue().add(request);
    }


}

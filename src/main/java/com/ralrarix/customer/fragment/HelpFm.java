/*
 * Help page. setData formats the service phone number into the phone_service text, and tapping
 * that row opens the dialer with the same number filled in. The back button returns through the
 * base class's onClickListenerBack.
 */
package com.ralrarix.customer.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.melvetix.fragment.BaseFragment;
import com.ralrarix.customer.R;

/**
 * 帮助
 */

public class HelpFm extends BaseFragment implements View.OnClickListener {

    private TextView photoNum;

    @Override
    protected int initLayoutId() {
        return R.layout.help;
    }

    @Override
    protected void initView(View rootView) {
        setTitle(rootView.findViewById(R.id.title_tv), getString(R.string.help));
        photoNum = (TextView) rootView.findViewById(R.id.service_photo_num);
    }

    @Override
    protected void initEvent(View rootView) {
        rootView.findViewById(R.id.common_back).setOnClickListener(this.onClickListenerBack);
        rootView.findViewById(R.id.service_photo_num_layout).setOnClickListener(this);
        rootView.findViewById(R.id.common_problem).setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // The same literal is passed to goCallPhoto in onClick, so both must change together.
        photoNum.setText(String.format(getString(R.string.phone_service), "000-55550100"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.service_photo_num_layout:
                // Only the phone row has a case here; any other click falls through the switch.
                goCallPhoto("000-55550100");
                break;
        }
    }

    /**
     * 进入拨号界面
     */
    private void goCallPhoto(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in and places no call, so no
        // call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}

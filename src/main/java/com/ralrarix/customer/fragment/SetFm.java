/*
 * Settings screen whose taps open the about page, run a version check, or log out and return to
 * login. A version check shows a progress dialog and makes the check row unclickable until the
 * VersionTask calls back into version(). That callback either opens the update dialog or shows a
 * toast and re-enables the row.
 */
package com.ralrarix.customer.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melvetix.download.VersionListener;
import com.melvetix.fragment.BaseFragment;
import com.melvetix.model.VersionModel;
import com.melvetix.util.AppUtil;
import com.melvetix.util.CommonUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.customer.R;
import com.ralrarix.customer.activity.LoginActivity;
import com.ralrarix.customer.task.VersionTask;

public class SetFm extends BaseFragment implements View.OnClickListener,VersionListener {

    private TextView memoryNum;
    private TextView versionTv;
    private View uploadVersion;

    @Override
    protected int initLayoutId() {
        return R.layout.set_app;
    }

    @Override
    protected void initView(View view) {
       // The cache-size label starts empty, and no code in this class fills it.
       memoryNum = (TextView) view.findViewById(R.id.cache_num);
        versionTv = (TextView) view.findViewById(R.id.version_tv);
        memoryNum.setText("");
        uploadVersion = view.findViewById(R.id.check_version);
    }

    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        view.findViewById(R.id.about_me).setOnClickListener(this);
        view.findViewById(R.id.clean_memory).setOnClickListener(this);
        view.findViewById(R.id.exit_or_change).setOnClickListener(this);
        view.findViewById(R.id.check_version).setOnClickListener(this);

    }

    @Override
    protected void setData() {
        // Shows whatever CommonUtil.getVersionCode returns for argument 0.
        versionTv.setText(CommonUtil.getVersionCode(mainGroup, 0));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_me:
                mainGroup.addFragment(new AboutMeFm());
                break;
            case R.id.check_version:
                showProgressDialog(getString(R.string.loading));
                VersionTask versionTask = new VersionTask(mainGroup);
                versionTask.setOnVersionListener(this);
                versionTask.getVersion();
                // Blocks repeated checks while one is in flight; version() re-enables the row only
                // when no newer version is found, so after the update dialog the row stays
                // unclickable.
                uploadVersion.setClickable(false);
                break;
            case R.id.exit_or_change:
                // exitApp runs first, then LoginActivity is started from mainGroup, and mainGroup
                // is finished last.
                AppUtil.exitApp();
                startActivity(new Intent(mainGroup, LoginActivity.class));
                mainGroup.finish();
                break;
        }
    }

    @Override
    public void version(boolean isNewVersion, boolean isException, VersionModel versionModel) {
        cancelProgressDialog();
        if (isNewVersion) {
            mainGroup.addUpdateDialog(versionModel);
        } else {
            // Both branches show the same "not new" toast, so a failed check looks like an
            // up-to-date one to the user.
            if (isException) {
                ToastUtil.showToast(mainGroup, getString(R.string.version_not_new));
            } else {
                ToastUtil.showToast(mainGroup, getString(R.string.version_not_new));
            }
            uploadVersion.setClickable(true);
        }


    }
}

/*
 * Edits one saved delivery address. setData(Object...) stores the AddressModel that setData()
 * later uses to fill the form, and setData() also starts loading the city list. Choosing a city
 * scrolls a wheel whose tag holds the index. Confirming the wheel, or matching the saved city
 * name, puts the CityModel in liveCityTv's tag, which both the map picker and submit require. A
 * selected city also triggers a request for that city's districts. The area text and coordinates
 * come back from a map activity started for a result. A successful submit or delete refreshes the
 * address lists and pops this fragment off the back stack.
 */
package com.ralrarix.customer.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.aigestudio.wheelpicker.core.AbstractWheelPicker;
import com.aigestudio.wheelpicker.view.WheelCurvedPicker;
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
import com.melvetix.util.CommonUtil;
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.customer.BaseApplication;
import com.ralrarix.customer.R;
import com.ralrarix.customer.map.SelectLocationMap;
import com.ralrarix.customer.model.AcreModel;
import com.ralrarix.customer.model.AddressModel;
import com.ralrarix.customer.model.CityModel;
import com.ralrarix.customer.parser.AddressParser;
import com.ralrarix.customer.task.RefreshTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 修改地址
 */
public class AddressEditFm extends BaseFragment implements View.OnClickListener {
    /**
     * Request code for the map activity; onActivityResult only reads the extras when the result
     * carries this code.
     */
    private static final int SELECT_ADDRESS = 101;
    private TextView liveCityTv;
    private TextView liveAcreTv;
    private EditText contactPersonEt;
    private EditText contactPhoneEt;
    private EditText addressDescEt;
    private RadioGroup sexRg;
    private RadioButton sexM;
    private RadioButton sexF;
    private Button delete;

    private View cityWheelContainer;
    private View acreWheelContainer;

    private WheelCurvedPicker cityWheel;
    private WheelCurvedPicker acreWheel;

    /**
     * Filled by loadCity's response, in the same order as the city wheel's entries, so a wheel
     * index is also an index into this list.
     */
    private ArrayList<CityModel> cityModelList;
    /**
     * Replaced by each loadAcre response; the district wheel is built from it in the same order,
     * so acreWheel's tag indexes it.
     */
    private ArrayList<AcreModel> acreModelList;

    /**
     * The address being edited. Its id is sent with both the submit and the delete request.
     */
    private AddressModel addressModel;

    /**
     * The edited address's coordinates, set in setData(); the map picker replaces them.
     */
    private String latitude = "0.0";
    private String longitude = "0.0";

    @Override
    protected int initLayoutId() {
        // Reuses the add-address layout; setData() makes the delete button visible for this
        // screen.
        return R.layout.address_add;
    }

    @Override
    protected void initView(View view) {
        setTitle(view.findViewById(R.id.title_tv), getString(R.string.edit_address));//标题

        delete = (Button) view.findViewById(R.id.delete_address);
        contactPersonEt = (EditText) view.findViewById(R.id.contact_personal_et);
        contactPhoneEt = (EditText) view.findViewById(R.id.contact_phone_et);
        liveCityTv = (TextView) view.findViewById(R.id.live_city_tv);
        liveAcreTv = (TextView) view.findViewById(R.id.live_arce_tv);
        addressDescEt = (EditText) view.findViewById(R.id.address_desc_et);
        cityWheelContainer = view.findViewById(R.id.city_wheel_container);
        acreWheelContainer = view.findViewById(R.id.acre_wheel_container);
        sexRg = (RadioGroup) view.findViewById(R.id.sex_rg);
        sexM = (RadioButton) view.findViewById(R.id.sex_m);
        sexF = (RadioButton) view.findViewById(R.id.sex_f);


        // Both wheels stay empty until their server lists arrive; setData() gives them empty lists
        // first.
        cityWheel = (WheelCurvedPicker) view.findViewById(R.id.city_wheel);
        acreWheel = (WheelCurvedPicker) view.findViewById(R.id.acre_wheel);
    }

    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);//返回
        // The title-bar menu button submits the edit through addressEdit() in onClick.
        view.findViewById(R.id.common_menu).setOnClickListener(this);//添加

        view.findViewById(R.id.city_confirm_tv).setOnClickListener(this);
        view.findViewById(R.id.acre_confirm_tv).setOnClickListener(this);
        view.findViewById(R.id.city_cancel_tv).setOnClickListener(this);
        view.findViewById(R.id.acre_cancel_tv).setOnClickListener(this);

        delete.setOnClickListener(this);
        liveCityTv.setOnClickListener(this);
        liveAcreTv.setOnClickListener(this);
        // Tapping outside the wheel closes it without confirming, the same as the cancel buttons.
        cityWheelContainer.setOnClickListener(this);//隐藏
        acreWheelContainer.setOnClickListener(this);//隐藏
        // The wheel tag holds the city index that confirm reads back as an Integer; the confirmed
        // CityModel is kept as the label's tag, which the map picker and submit read.
        cityWheel.setOnWheelChangeListener(new AbstractWheelPicker.SimpleWheelChangeListener() {
            @Override
            public void onWheelScrollStateChanged(int state) {

            }

            @Override
            public void onWheelSelected(int index, String data) {
                cityWheel.setTag(index);
                // Every selection sends a district request for that city, so scrolling across
                // several cities sends several requests; each response overwrites acreModelList,
                // and the last one to arrive wins.
                loadAcre(index);
            }
        });

        acreWheel.setOnWheelChangeListener(new AbstractWheelPicker.SimpleWheelChangeListener() {
            @Override
            public void onWheelScrollStateChanged(int state) {

            }

            @Override
            public void onWheelSelected(int index, String data) {
                // acre_confirm_tv reads this index back.
                acreWheel.setTag(index);
            }
        });
    }

    @Override
    protected void setData() {
        // The wheels get empty data so they have something to show before the city and district
        // lists load.
        cityWheel.setData(new ArrayList<>());
        acreWheel.setData(new ArrayList<>());
        //加载城市列表
        loadCity();

        delete.setVisibility(View.VISIBLE);
        if (addressModel != null) {
            contactPersonEt.setText(addressModel.getContactPerson() == null ? "" : addressModel.getContactPerson());
            contactPhoneEt.setText(addressModel.getPhone() == null ? "" : addressModel.getPhone());
            liveCityTv.setText(addressModel.getCityName() == null ? "" : addressModel.getCityName());
            liveAcreTv.setText(addressModel.getMapArea() == null ? "" : addressModel.getMapArea());
            addressDescEt.setText(addressModel.getDetailAddress() == null ? "" : addressModel.getDetailAddress());
            // These saved coordinates are submitted unchanged unless the map picker returns new
            // ones.
            latitude = addressModel.getLatitude();
            longitude = addressModel.getLongitude();
            // Only "M" or "F" preselects a radio. Any other value, or none, leaves both unchecked,
            // so submit stops with the call_null toast until one is picked.
            if ("M".equals(addressModel.getGender())) {
                sexM.setChecked(true);
            } else if ("F".equals(addressModel.getGender())) {
                sexF.setChecked(true);
            }
        }
    }

    @Override
    public void setData(Object... objects) {
        super.setData(objects);
        // Callers must pass the AddressModel as the first argument; the cast fails on any other
        // type, and only objects[0] is read.
        addressModel = (AddressModel) objects[0];
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_menu://修改
                // Validates the form, then posts the edit.
                addressEdit();
                break;
            case R.id.live_city_tv://选择城市
                // The wheel opens only after the city list has loaded; until then a loading toast
                // is shown. The soft keyboard is hidden before the wheel appears.
                if (cityModelList != null && cityModelList.size() > 0) {
                    if (cityWheelContainer.getVisibility() == View.GONE) {
                        CommonUtil.setHideInputMethod(mainGroup);
                        cityWheelContainer.setVisibility(View.VISIBLE);
                    }
                } else ToastUtil.showToast(mainGroup, getString(R.string.city_loading));
                break;
            case R.id.live_arce_tv://选择区域
                // A confirmed city must exist in the label's tag. It is set either by confirming
                // the wheel or by matching the saved city in loadCitySuccess.
                if (liveCityTv.getTag() != null && cityModelList != null && cityModelList.size() > 0) {
                    // The map activity receives the city name as the "CityName" extra; its result
                    // arrives in onActivityResult under SELECT_ADDRESS.
                    if (StringUtil.isEmpty(liveCityTv.getText().toString()))
                        ToastUtil.showToast(mainGroup, getString(R.string.live_city_null));
                    else {
                        Intent intent = new Intent(mainGroup, SelectLocationMap.class);
                        intent.putExtra("CityName", liveCityTv.getText().toString());
                        startActivityForResult(intent, SELECT_ADDRESS);
                    }
                } else
                    ToastUtil.showToast(mainGroup, getString(R.string.live_city_null));//请先完善以下您的常住城市!
                break;
            case R.id.delete_address:
                // Only the positive button sends the delete request; the negative button just
                // closes the dialog.
                new AlertDialogWrapper.Builder(mainGroup)
                        .setTitle(R.string.title_tip)
                        .setMessage(R.string.address_delete_confirm)
                        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                deleteAddress();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.city_wheel_container:
                cityWheelContainer.setVisibility(View.GONE);
                break;
            case R.id.city_cancel_tv:
                cityWheelContainer.setVisibility(View.GONE);
                break;
            case R.id.city_confirm_tv:
                cityWheelContainer.setVisibility(View.GONE);
                // The tag is the wheel's index: the scrolled one, the matched saved city, or else
                // 0, the first city that the wheel shows.
                if (cityWheel.getTag() != null) {
                    // The index is valid for cityModelList because loadCitySuccess builds the
                    // wheel's entries from that list in order.
                    CityModel cityModel = cityModelList.get((Integer) cityWheel.getTag());
                    liveCityTv.setText(cityModel.getCityName());
                    // The CityModel is stored here so that addressEdit() can read its id and the
                    // area picker knows a city was confirmed.
                    liveCityTv.setTag(cityModel);
                }
                break;
            case R.id.acre_wheel_container:
                acreWheelContainer.setVisibility(View.GONE);
                break;
            case R.id.acre_cancel_tv:
                acreWheelContainer.setVisibility(View.GONE);
                break;
            case R.id.acre_confirm_tv:
                acreWheelContainer.setVisibility(View.GONE);
                if (acreWheel.getTag() != null) {
                    // The district label and tag are updated, but submit sends the label's text,
                    // not this tag.
                    AcreModel acreModel = acreModelList.get((Integer) acreWheel.getTag());
                    liveAcreTv.setText(acreModel.getDistrictName());
                    liveAcreTv.setTag(acreModel);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled map pick leaves the area text and coordinates as they were.
        if (resultCode == getActivity().RESULT_OK) {
            if (requestCode == SELECT_ADDRESS) {
                // positionX becomes latitude and positionY longitude. The returned address
                // replaces the area label, and that text is what submit sends as the area.
                latitude = data.getStringExtra("positionX");
                longitude = data.getStringExtra("positionY");
                String address = data.getStringExtra("address");
                liveAcreTv.setText(address);
            }
        }
    }

    /**
     * 修改地址
     */
    private void addressEdit() {
        // Checks run in order: name, phone present, phone format, confirmed city, area text,
        // detail address, then gender. The first one that fails shows its toast and stops the
        // submit.
        final String contactPerson = contactPersonEt.getText().toString();//联系人

        if (StringUtil.isEmpty(contactPerson))
            ToastUtil.showToast(mainGroup, getString(R.string.receiver_name_null));//收货人姓名不能为空
        else {
            String contactPhone = contactPhoneEt.getText().toString();//联系电话
            if (StringUtil.isEmpty(contactPhone))
                ToastUtil.showToast(mainGroup, getString(R.string.contact_phone_number_null));//联系电话不能为空
            else if (!StringUtil.isMobile(contactPhone))
                ToastUtil.showToast(mainGroup, getString(R.string.mobile_regex));//手机号码格式不正确
            else {
                // A saved city name that is not in the loaded list leaves the tag null, so the
                // user must confirm a city on the wheel before submitting.
                if (liveCityTv.getTag() != null && cityModelList != null && cityModelList.size() > 0) {
                    if (StringUtil.isEmpty(liveAcreTv.getText().toString()))
                        ToastUtil.showToast(mainGroup, getString(R.string.live_acre_null));//请选择居住地址
                    else {
                        // The city id comes from the confirmed city, the liveCityTv label's tag.
                        final String liveCity = ((CityModel) liveCityTv.getTag()).getId();//选择城市
                        final String addressAcre = liveAcreTv.getText().toString();//所在区域
                        final String addressDesc = addressDescEt.getText().toString();//详细地址
                        if (StringUtil.isEmpty(addressDesc))
                            ToastUtil.showToast(mainGroup, getString(R.string.please_address_desc_null));//请输入详细地址
                        else {
                            // When no button is checked, getCheckedRadioButtonId() returns -1 and
                            // findViewById gives null, which the next check catches.
                            final RadioButton radioButton = (RadioButton) sexRg.findViewById(sexRg.getCheckedRadioButtonId());//性别
                            if (radioButton == null)
                                ToastUtil.showToast(mainGroup, getString(R.string.call_null));//请选择您的称谓
                            else {
                                // The dialog is shown here, and both the response and the error
                                // listener cancel it.
                                showProgressDialog(getString(R.string.submiting));
                                URLData urlData = UrlConfigManager.findURL(mainGroup, "AddressSubmit");
                                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                                        urlData.getUrl(),
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String s) {
                                                // Parsing and cancelling the dialog happen before
                                                // the attached check, so the dialog closes even if
                                                // the user has left this screen.
                                                BaseModel baseModel = BaseParser.parser(s);
                                                cancelProgressDialog();
                                                if (getActivity() == null || !isAdded()) {
                                                    return;
                                                }
                                                // Only code 200 counts as success; otherwise the
                                                // server's message is shown, or a generic error when
                                                // the message is empty.
                                                if (baseModel.getCode() == 200) {
                                                    ToastUtil.showToast(mainGroup, getString(R.string.address_change_success));//已成功更新收货信息
                                                    //刷新收货地址
                                                    RefreshTask.refreshAddressFm();
                                                    RefreshTask.refreshAddressSwitchFm();
                                                    getFragmentManager().popBackStackImmediate();
                                                } else
                                                    ToastUtil.showToast(mainGroup, StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        volleyError.printStackTrace();
                                        cancelProgressDialog();
                                        if (getActivity() == null || !isAdded()) {
                                            return;
                                        }
                                        ToastUtil.showToast(mainGroup, getString(R.string.server_error));
                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        // Volley calls this when it builds the request body. The
                                        // finals are fixed at submit time, but latitude and
                                        // longitude are fields read at that moment. The gender
                                        // value sent is the checked radio button's tag, not its
                                        // text.
                                        return UrlUtil.getAddressSubmit(mainGroup, addressModel.getId(), liveCity, addressAcre, radioButton.getTag().toString(), contactPerson, contactPhone, addressDesc,latitude,longitude);
                                    }
                                };
                                // 30000 ms timeout with one retry and backoff multiplier 1.0: the
                                // retry's timeout grows to 30000 + 30000 × 1.0 = 60000 ms.
                                stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
                                // Requests run on the application's shared Volley queue.
                                BaseApplication.getInstance().getRequestQueue().add(stringRequest);
                            }
                        }
                    }
                } else
                    ToastUtil.showToast(mainGroup, getString(R.string.live_city_null));//请先完善以下您的常住城市!
            }
        }
    }

    /**
     * 加载城市列表
     */
    private void loadCity() {
        // No progress dialog is shown here; until this returns, tapping the city label only shows
        // the loading toast.
        URLData urlData = UrlConfigManager.findURL(mainGroup, "CityList");
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                urlData.getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Responses that arrive after the fragment has detached are dropped before
                        // parsing.
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        BaseModel baseModel = AddressParser.cityListParser(s);
                        if (baseModel.getCode() == 200) {
                            // The list is stored before loadCitySuccess, which builds the wheel
                            // from it.
                            cityModelList = (ArrayList<CityModel>) baseModel.getResult();
                            loadCitySuccess();
                        } else
                            ToastUtil.showToast(mainGroup, StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                ToastUtil.showToast(mainGroup, getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return UrlUtil.getCityList(mainGroup, "");
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * 城市加载成功
     */
    private void loadCitySuccess() {
        // An empty or missing list leaves the wheel empty, so the city label keeps showing the
        // loading toast.
        if (cityModelList != null && cityModelList.size() > 0) {
            List<String> cityList = new ArrayList<String>();
            for (CityModel cityModel : cityModelList) {
                cityList.add(cityModel.getCityName());
            }
            cityWheel.setData(cityList);
            cityWheel.setTag(0);
            // Preselects the saved city by name. The first match wins, is the confirmed city, and
            // loads its districts as if the user had scrolled to it.
            for (int i = 0; i < cityList.size(); i++) {
                // A null saved city name never matches, so the wheel tag stays 0 and liveCityTv's
                // tag stays null until the user confirms a city.
                if (addressModel.getCityName() != null && addressModel.getCityName().equals(cityList.get(i))) {
                    cityWheel.setTag(i);
                    liveCityTv.setTag(cityModelList.get(i));
                    loadAcre(i);
                    break;
                }
            }
        }
    }

    /**
     * 加载地区
     */
    private void loadAcre(final int index) {
        // The city index is captured here, and getParams looks up the city id from cityModelList
        // when Volley sends the request.
        URLData urlData = UrlConfigManager.findURL(mainGroup, "ArceList");
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                urlData.getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        BaseModel baseModel = AddressParser.acreListParser(s);
                        if (baseModel.getCode() == 200) {
                            // Each response replaces the previous district list entirely.
                            acreModelList = (ArrayList<AcreModel>) baseModel.getResult();
                            loadAcreSuccess();
                        } else
                            ToastUtil.showToast(mainGroup, StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                ToastUtil.showToast(mainGroup, getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return UrlUtil.getAcreList(mainGroup, cityModelList.get(index).getId());
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * 加载成功
     */
    private void loadAcreSuccess() {
        // An empty or missing list leaves the district wheel with its previous entries.
        if (acreModelList != null && acreModelList.size() > 0) {
            List<String> acreList = new ArrayList<String>();
            for (AcreModel acreModel : acreModelList) {
                acreList.add(acreModel.getDistrictName());
            }
            acreWheel.setData(acreList);
            // Preselects the saved district by name; the first match sets the wheel tag that
            // acre_confirm_tv reads.
            for (int i = 0; i < acreList.size(); i++) {
                if (addressModel.getDistrictName() != null && addressModel.getDistrictName().equals(acreList.get(i))) {
                    acreWheel.setTag(i);
                    break;
                }
            }
        }
    }

    /**
     * 删除地址
     */
    private void deleteAddress() {
        // Runs only from the confirmation dialog's positive button.
        showProgressDialog(getString(R.string.submiting));
        URLData urlData = UrlConfigManager.findURL(mainGroup, "DeleteAddress");
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                urlData.getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The dialog is cancelled before the attached check, so it closes even if
                        // the fragment has gone.
                        BaseModel baseModel = BaseParser.parser(s);
                        cancelProgressDialog();
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        if (baseModel.getCode() == 200) {
                            ToastUtil.showToast(mainGroup, getString(R.string.address_delete_success));//已成功为您删除该地址信息
                            //刷新地址
                            RefreshTask.refreshAddressFm();
                            RefreshTask.refreshAddressSwitchFm();
                            getFragmentManager().popBackStackImmediate();
                        } else
                            ToastUtil.showToast(mainGroup, StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                cancelProgressDialog();
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                ToastUtil.showToast(mainGroup, getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Only the address id is sent for deletion.
                return UrlUtil.deleteAddress(mainGroup, addressModel.getId());
            }
        };
        // Same retry policy as the other requests: a 30000 ms first try and one retry at 60000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }
}

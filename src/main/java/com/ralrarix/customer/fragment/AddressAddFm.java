/*
 * Form for adding a delivery address: contact name, phone, city, district, street details and sex.
 * setData clears both wheels and requests the city list; a successful response fills the city
 * wheel, and each city scrolled to triggers a district list request for that city. Confirming a
 * city stores its CityModel as the tag of the city label. Tapping the district field opens a map
 * picker whose result supplies latitude, longitude and the district text. Submitting validates
 * each field in turn, posts the address, refreshes the address lists and pops the back stack.
 * Wheel indexes and chosen models travel between handlers as view tags.
 */
package com.ralrarix.customer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import com.ralrarix.customer.model.CityModel;
import com.ralrarix.customer.parser.AddressParser;
import com.ralrarix.customer.task.RefreshTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述:添加地址
 */
public class AddressAddFm extends BaseFragment implements View.OnClickListener {

    private EditText contactPersonEt;//联系人
    private EditText contactPhoneEt;//手机
    private TextView liveCityTv;//所在市
    private TextView liveAcreTv;//所在区
    private EditText addressDescEt;//详细地址
    /**
     * Replaced by each successful city response; null until the first one arrives, which the click
     * handlers check before using it.
     */
    private ArrayList<CityModel> cityModelList;//市数据源
    /**
     * Replaced by each successful district response; its indexes match the district wheel's item
     * order.
     */
    private ArrayList<AcreModel> acreModelList;//区数据源
    private WheelCurvedPicker cityWheel;
    private WheelCurvedPicker acreWheel;
    /**
     * Shown while choosing a city; a tap on the container itself hides it without applying the
     * selection.
     */
    private View cityWheelContainer;
    private View acreWheelContainer;
    /**
     * Stays at "0.0" and is sent as such if the map picker never returns a result;
     * onActivityResult overwrites both coordinates.
     */
    private String latitude = "0.0";//纬度
    private String longitude = "0.0";//经度
    /**
     * Request code matched in onActivityResult to recognise the map picker's result.
     */
    private static final int SELECT_ADDRESS = 101;
    /**
     * Each radio button's tag supplies the sex value sent with the address.
     */
    private RadioGroup sexRg;//性别单选框集合


    @Override
    protected int initLayoutId() {
        return R.layout.address_add;
    }

    @Override
    protected void initView(View view) {
        contactPersonEt = (EditText) view.findViewById(R.id.contact_personal_et);
        contactPhoneEt = (EditText) view.findViewById(R.id.contact_phone_et);
        liveCityTv = (TextView) view.findViewById(R.id.live_city_tv);
        liveAcreTv = (TextView) view.findViewById(R.id.live_arce_tv);
        addressDescEt = (EditText) view.findViewById(R.id.address_desc_et);
        cityWheelContainer = view.findViewById(R.id.city_wheel_container);
        acreWheelContainer = view.findViewById(R.id.acre_wheel_container);
        cityWheel = (WheelCurvedPicker) view.findViewById(R.id.city_wheel);
        acreWheel = (WheelCurvedPicker) view.findViewById(R.id.acre_wheel);
        sexRg = (RadioGroup) view.findViewById(R.id.sex_rg);
        setTitle(view.findViewById(R.id.title_tv), getString(R.string.add_address));
    }

    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        // The menu button submits the form.
        view.findViewById(R.id.common_menu).setOnClickListener(this);
        view.findViewById(R.id.city_confirm_tv).setOnClickListener(this);
        view.findViewById(R.id.acre_confirm_tv).setOnClickListener(this);
        view.findViewById(R.id.city_cancel_tv).setOnClickListener(this);
        view.findViewById(R.id.acre_cancel_tv).setOnClickListener(this);
        liveCityTv.setOnClickListener(this);
        liveAcreTv.setOnClickListener(this);
        // Taps on either container close that wheel, the same as its cancel button.
        cityWheelContainer.setOnClickListener(this);
        acreWheelContainer.setOnClickListener(this);
        cityWheel.setOnWheelChangeListener(new AbstractWheelPicker.SimpleWheelChangeListener() {
            @Override
            public void onWheelScrollStateChanged(int state) {
            }

            @Override
            public void onWheelSelected(int position, String data) {
                // The tag holds the index last scrolled to (0 once the list has loaded); confirm
                // reads it. Each selection also reloads the district list for that city.
                cityWheel.setTag(position);
                loadAcre(position);
            }
        });
        acreWheel.setOnWheelChangeListener(new AbstractWheelPicker.SimpleWheelChangeListener() {
            @Override
            public void onWheelScrollStateChanged(int state) {
            }

            @Override
            public void onWheelSelected(int position, String data) {
                // Only set here, when the district wheel is scrolled; no default index is stored
                // when the district list loads, so confirm without a scroll leaves the label
                // unchanged.
                acreWheel.setTag(position);
            }
        });
    }

    @Override
    protected void setData() {
        // Both wheels get empty lists first so they have data before the network replies.
        cityWheel.setData(new ArrayList<String>());
        acreWheel.setData(new ArrayList<String>());
        loadCity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_menu:
                addressAdd();
                break;
            case R.id.live_city_tv:
                // The wheel opens only once a non-empty city list has loaded; the keyboard is
                // hidden first so it does not cover the wheel.
                if (cityModelList != null && cityModelList.size() > 0) {
                    if (cityWheelContainer.getVisibility() == View.GONE) {
                        CommonUtil.setHideInputMethod(mainGroup);
                        cityWheelContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtil.showToast(mainGroup, getString(R.string.city_loading));
                }
                break;
            case R.id.live_arce_tv:
                // Tapping the district field opens the map picker, not the district wheel. It
                // needs a confirmed city and non-empty city text, and the city name is sent as
                // "CityName".
                if (liveCityTv.getTag() != null && cityModelList != null && cityModelList.size() > 0) {
                    if (StringUtil.isEmpty(liveCityTv.getText().toString())) {
                        ToastUtil.showToast(mainGroup, getString(R.string.live_city_null));
                    } else {
                        Intent intent = new Intent(mainGroup, SelectLocationMap.class);
                        intent.putExtra("CityName", liveCityTv.getText().toString());
                        startActivityForResult(intent, SELECT_ADDRESS);
                    }
                } else {
                    ToastUtil.showToast(mainGroup, getString(R.string.live_city_null));
                }
                break;
            case R.id.city_wheel_container:
                cityWheelContainer.setVisibility(View.GONE);
                break;
            case R.id.city_cancel_tv:
                cityWheelContainer.setVisibility(View.GONE);
                break;
            case R.id.city_confirm_tv:
                // The wheel is hidden before the choice is applied, so it closes even when no
                // index tag exists.
                cityWheelContainer.setVisibility(View.GONE);
                if (cityWheel.getTag() != null) {
                    // The chosen CityModel is kept as the text view's tag; the map picker and
                    // submit read it.
                    CityModel cityModel = cityModelList.get((int) cityWheel.getTag());
                    liveCityTv.setText(cityModel.getCityName());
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
                    // The tag is an index into acreModelList, matching the order of names given to
                    // the wheel.
                    AcreModel acreModel = acreModelList.get((int) acreWheel.getTag());
                    liveAcreTv.setText(acreModel.getDistrictName());
                    liveAcreTv.setTag(acreModel);
                }
                break;
        }
    }

    /**
     * 添加地址提交
     */
    private void addressAdd() {
        // Fields are checked in order: name, phone present, phone format, confirmed city, district
        // text, street details, sex. The first failure shows its toast and nothing is sent.
        final String contactPerson = contactPersonEt.getText().toString();
        if (StringUtil.isEmpty(contactPerson)) {
            ToastUtil.showToast(mainGroup, getString(R.string.receiver_name_null));//收货人姓名为空
        } else {
            final String contactPhone = contactPhoneEt.getText().toString();
            if (StringUtil.isEmpty(contactPhone)) {
                ToastUtil.showToast(mainGroup, getString(R.string.contact_phone_number_null));//联系电话为空
            } else {
                if (!StringUtil.isMobile(contactPhone)){
                    ToastUtil.showToast(mainGroup, getString(R.string.mobile_regex));//请检查手机号码是否有误

                }else {
                    if (liveCityTv.getTag() != null && cityModelList != null && cityModelList.size() > 0) {
                        // District text may come from the map picker's address as well as from the
                        // district wheel.
                        if (StringUtil.isEmpty(liveAcreTv.getText().toString())) {
                            ToastUtil.showToast(mainGroup, getString(R.string.live_acre_null));//居住区域为空
                        } else {
                            // The city id comes from the confirmed city, the label's tag.
                            final String liveCity = ((CityModel) liveCityTv.getTag()).getId();
                            final String addressAcre = liveAcreTv.getText().toString();
                            final String addressDesc = addressDescEt.getText().toString();
                            if (StringUtil.isEmpty(addressDesc)) {
                                ToastUtil.showToast(mainGroup, getString(R.string.please_address_desc_null));//详细地址为空
                            } else {
                                // With no button checked the lookup yields null and the sex toast
                                // is shown.
                                final RadioButton radioButton = (RadioButton) sexRg.findViewById(sexRg.getCheckedRadioButtonId());
                                if (radioButton == null) {
                                    ToastUtil.showToast(mainGroup, getString(R.string.call_null));//性别未选择
                                } else {
                                    // Both callbacks cancel this dialog before their lifecycle
                                    // check, so it is dismissed even if the fragment has been
                                    // detached.
                                    showProgressDialog(getString(R.string.submiting));
                                    URLData urlData = UrlConfigManager.findURL(mainGroup, "AddressSubmit");
                                    StringRequest stringRequest = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            BaseModel baseModel = BaseParser.parser(response);
                                            cancelProgressDialog();
                                            if (getActivity() == null || !isAdded()) {
                                                return;
                                            }
                                            // Code 200 is success: both address lists are
                                            // refreshed, then this fragment is popped at once.
                                            // Otherwise the server's message is shown, or a
                                            // generic error when it is empty.
                                            if (baseModel.getCode() == 200) {
                                                ToastUtil.showToast(mainGroup, getString(R.string.address_add_success));
                                                RefreshTask.refreshAddressFm();//刷新地址列表
                                                RefreshTask.refreshAddressSwitchFm();//刷新我的地址列表
                                                getFragmentManager().popBackStackImmediate();
                                            } else {
                                                ToastUtil.showToast(mainGroup, StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                                            }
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
                                            // Volley calls this when building the body. Form
                                            // values were captured as finals when submit was
                                            // tapped, while latitude and longitude are read from
                                            // the fields at send time.
                                            return UrlUtil.getAddressSubmit(mainGroup, "0", liveCity, addressAcre, radioButton.getTag().toString(), contactPerson, contactPhone, addressDesc, latitude, longitude);
                                        }
                                    };
                                    // 30 s timeout and one retry; with multiplier 1.0 Volley grows
                                    // the timeout by its own length, so the retry waits 60 s.
                                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
                                    BaseApplication.getInstance().getRequestQueue().add(stringRequest);
                                }
                            }
                        }
                    } else {
                        ToastUtil.showToast(mainGroup, getString(R.string.live_city_null));//居住城市为空
                    }
                }

            }

        }
    }

    /**
     * 加载居住城市列表数据
     */
    private void loadCity() {
        // Sends the CityList request; its response fills cityModelList and the city wheel.
        URLData urlData = UrlConfigManager.findURL(mainGroup, "CityList");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Returns before parsing or touching views when the fragment is no longer
                // attached.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                BaseModel baseModel = AddressParser.cityListParser(response);
                if (baseModel.getCode() == 200) {
                    // The parser's result is cast to the city list; an empty list is handled in
                    // loadCitySuccess.
                    cityModelList = (ArrayList<CityModel>) baseModel.getResult();//市数据集
                    loadCitySuccess();
                } else {
                    ToastUtil.showToast(mainGroup, StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                }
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
        // Same timeout and retry policy as the submit request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * 加载居住城市列表数据成功，兼容空数据
     */
    private void loadCitySuccess() {
        // A null or empty list leaves the wheel with the empty data set in setData. The city field
        // then keeps showing the loading toast. Otherwise the wheel shows the first city until
        // scrolled.
        if (cityModelList != null && cityModelList.size() > 0) {
            // Names are added in cityModelList order, so a wheel index is also an index into that
            // list.
            List<String> cityList = new ArrayList<>();
            for (CityModel cityModel : cityModelList) {
                cityList.add(cityModel.getCityName());//市名称列表
            }
            cityWheel.setData(cityList);
            cityWheel.setTag(0);
        }
    }

    /**
     * 加载居住区域列表
     *
     * @param position 城市数据下标
     */
    private void loadAcre(final int position) {
        // position is captured for getParams, which looks up the city id in the current
        // cityModelList when the request is sent.
        URLData urlData = UrlConfigManager.findURL(mainGroup, "ArceList");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                BaseModel baseModel = AddressParser.acreListParser(response);
                if (baseModel.getCode() == 200) {
                    // Replaces the previous city's districts only when the request succeeds.
                    acreModelList = (ArrayList<AcreModel>) baseModel.getResult();//区域数据集
                    loadAcreSuccess();
                } else {
                    ToastUtil.showToast(mainGroup, StringUtil.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                }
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
                return UrlUtil.getAcreList(mainGroup, cityModelList.get(position).getId());
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * 加载居住区域成功列表，兼容空数据
     */
    private void loadAcreSuccess() {
        // A null or empty result leaves the district wheel showing whatever it held before.
        if (acreModelList != null && acreModelList.size() > 0) {
            List<String> acreList = new ArrayList<>();
            for (AcreModel acreModel : acreModelList) {
                acreList.add(acreModel.getDistrictName());//区名称列表
            }
            acreWheel.setData(acreList);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results leave the coordinates and district text unchanged.
        if (resultCode == Activity.RESULT_OK) {//返回结果：码值正确
            switch (requestCode) {
                case SELECT_ADDRESS://地图选点返回，填入坐标和地址
                    // positionX becomes latitude and positionY longitude; the map's address
                    // replaces the district text that submit sends as the area.
                    latitude = data.getStringExtra("positionX");
                    longitude = data.getStringExtra("positionY");
                    String address = data.getStringExtra("address");
                    liveAcreTv.setText(address);
                    break;

            }
        }
    }
}

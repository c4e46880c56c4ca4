/*
 * Shows a product's detail page in a web view, with plus and minus buttons that change how many of
 * that product are in the cart. productModel stays null until setData(Object...) assigns it, and
 * setData(), onClick, refreshCardCount and onPause all dereference it. Each tap updates the
 * model's selectNum, writes the new count to the cart cache through CartUtil and redraws both
 * count labels. On pause, the same ProductModel instance is passed to ShopFm, if that fragment is
 * on the stack, so its list can reflect the change.
 */
package com.ralrarix.customer.fragment;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.melvetix.AppFragmentManager;
import com.melvetix.fragment.BaseFragment;
import com.melvetix.util.ToastUtil;
import com.melvetix.view.HWebView;
import com.ralrarix.customer.CartUtil;
import com.ralrarix.customer.R;
import com.ralrarix.customer.model.CartModel;
import com.ralrarix.customer.model.ProductModel;

public class ProductDetailFm extends BaseFragment implements View.OnClickListener {

    private ProductModel productModel;

    private HWebView hWebView;

    private TextView shopCardPopTv;
    private TextView selectNumTv;

    @Override
    protected int initLayoutId() {
        return R.layout.product_detail;
    }

    @Override
    protected void initView(View view) {
        hWebView = (HWebView) view.findViewById(R.id.product_detail_hwv);
        shopCardPopTv = (TextView) view.findViewById(R.id.pop_tv);
        selectNumTv = (TextView) view.findViewById(R.id.select_num_tv);
    }

    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        view.findViewById(R.id.sub_iv).setOnClickListener(this);
        view.findViewById(R.id.add_iv).setOnClickListener(this);
    }

    @Override
    protected void setData() {
        hWebView.getWebView().loadUrl(productModel.getProductDetail());
        if(productModel.getSelectNum()>0){
            shopCardPopTv.setVisibility(View.VISIBLE);
            shopCardPopTv.setText(productModel.getSelectNum() + "");
            selectNumTv.setText(productModel.getSelectNum() + "");
        }else{
            shopCardPopTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void setData(Object... objects) {
        super.setData(objects);
        if(objects!=null && objects.length>0){
            // Only the first argument is used, and the cast throws if it is not a ProductModel;
            // with no arguments the field keeps its previous value.
            productModel = (ProductModel) objects[0];
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_iv:
                // The count is capped at stock on hand: with stock 3 and 3 selected, 3+1 > 3 shows
                // a toast and nothing changes.
                if(productModel.getSelectNum()+1  > productModel.getStockOnHand()){
                    ToastUtil.showToast(mainGroup,getString(R.string.stock_on_hand));
                    return;
                }
                // The cart entry carries the new total count for the product, not the increment:
                // going from 2 to 3 sends 3.
                CartModel cardModel = new CartModel();
                cardModel.setId(productModel.getId());
                productModel.setSelectNum(productModel.getSelectNum() + 1);
                cardModel.setSelectNum(productModel.getSelectNum());
                CartUtil.addCardCache(cardModel);
                refreshCardCount();
                break;
            case R.id.sub_iv:
                // The count never drops below zero; at zero a minus tap is ignored.
                if (productModel.getSelectNum() <= 0) {
                    return;
                }
                CartModel cardModelSub = new CartModel();
                cardModelSub.setId(productModel.getId());
                productModel.setSelectNum(productModel.getSelectNum() - 1);
                cardModelSub.setSelectNum(productModel.getSelectNum());
                CartUtil.subCardCache(cardModelSub);
                refreshCardCount();
                break;
        }
    }



    public void refreshCardCount(){
        selectNumTv.setText(productModel.getSelectNum() + "");
        shopCardPopTv.setText(productModel.getSelectNum() + "");
        // Shrinks the badge from 1.3x to normal size around its center over 300 ms; it plays only
        // when the count is positive, otherwise the badge is hidden.
        Animation animation = new ScaleAnimation(1.3F, 1.0F, 1.3F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setDuration(300L);
        if(productModel.getSelectNum()>0){
            shopCardPopTv.setText(productModel.getSelectNum() + "");
            shopCardPopTv.setVisibility(View.VISIBLE);
            shopCardPopTv.setAnimation(animation);
            animation.startNow();
        }else{
            shopCardPopTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ShopFm shopFm = (ShopFm) AppFragmentManager.getAppManager().getStrackFragment(ShopFm.class);
        if(shopFm!=null){
            // The model passed here is the one mutated by the taps above, so ShopFm receives the
            // latest selectNum.
            shopFm.refreshDataByProductId(productModel);
        }
    }






}

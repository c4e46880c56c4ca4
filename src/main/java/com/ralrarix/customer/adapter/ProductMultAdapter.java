/*
 * Shows a paged product list with image, prices and an add button, and puts one more unit into the
 * cart per tap. Page 1 replaces the list, while later pages append to it. Each bind reads the
 * product's count from CartUtil by id. The add button's tag is the row's image view, whose own tag
 * is the position, so one click yields both the row and the view handed to
 * CartUtil.refreshBarCardCount along with the image URL and a 150dp size. Tapping the image opens
 * product detail only when the owning fragment is a ShopSearchFm.
 */
package com.ralrarix.customer.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melvetix.activity.BaseFragmentActivity;
import com.melvetix.fragment.BaseFragment;
import com.melvetix.util.BigDecimalUtil;
import com.melvetix.util.CommonUtil;
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.customer.CartUtil;
import com.ralrarix.customer.R;
import com.ralrarix.customer.fragment.ShopSearchFm;
import com.ralrarix.customer.model.CartModel;
import com.ralrarix.customer.model.ProductModel;

import java.util.ArrayList;

public class ProductMultAdapter extends RecyclerView.Adapter<ProductMultAdapter.ViewHolder> implements View.OnClickListener {

    public ArrayList<ProductModel> data;
    public int lastSelectedPosition = 0;
    private BaseFragmentActivity mainGroup;
    private BaseFragment fragment;

    public ProductMultAdapter(BaseFragmentActivity activity, BaseFragment fragment, ArrayList<ProductModel> data) {
        this.mainGroup = activity;
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_mult_list_item, parent, false);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (null == viewHolder) {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    /**
     * A null list or page 1 replaces the reference, and any other page number appends to the
     * current list. For example, page 2 with 10 items grows a 10-item list to 20.
     */
    public void refresh(ArrayList<ProductModel> tempList, int pageNumber) {
        if (null == data || pageNumber == 1) {
            this.data = tempList;
        } else {
            this.data.addAll(tempList);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ProductModel productModel = data.get(position);
        // The cart cache, not the loaded data, decides the count on every bind.
        final int selectNum = CartUtil.getProductSelectNumById(productModel.getId());

        productModel.setSelectNum(selectNum);
        data.get(position).setSelectNum(selectNum);

        // The image is only set when the URL is non-empty, so a reused row keeps whatever image it
        // showed before in that case.
        if (!StringUtil.isEmpty(productModel.getImgUrl())) {
            holder.productSdv.setImageURI(Uri.parse(productModel.getImgUrl() + "?imageView2/2/w/" + 240));
        }
        holder.productNameTv.setText(productModel.getName());
        holder.specificationTv.setText(productModel.getSpecification());
        holder.actualPriceTv.setText("￥" + BigDecimalUtil.formatPrice(productModel.getActualPrice()));

        // The original price is shown only when it does not equal the actual price, compared with
        // equals. getActualPrice must therefore be non-null here.
        if (productModel.getActualPrice().equals(productModel.getOriginalPrice())) {
            holder.originalPriceTv.setVisibility(View.GONE);
        } else {
            holder.originalPriceTv.setVisibility(View.VISIBLE);
            holder.originalPriceTv.setText("￥" + BigDecimalUtil.formatPrice(productModel.getOriginalPrice()));
        }

        if (productModel.isChoice()) {
            holder.isChoiceTv.setVisibility(View.VISIBLE);
        } else {
            holder.isChoiceTv.setVisibility(View.GONE);
        }

        // isCanBuy alone chooses between the add control and the cannot-buy text. Stock is checked
        // only when the user adds.
        if (productModel.isCanBuy()) {
            holder.actionNumberContainer.setVisibility(View.VISIBLE);
            holder.canBuyFalseTv.setVisibility(View.GONE);
        } else {
            holder.actionNumberContainer.setVisibility(View.GONE);
            holder.canBuyFalseTv.setVisibility(View.VISIBLE);
        }

        // The position goes on the image view and the image view goes on the add button, so both
        // clicks can reach the position.
        holder.productSdv.setTag(position);
        holder.addIv.setTag(holder.productSdv);
        holder.addIv.setOnClickListener(this);
        holder.productSdv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_iv:
                if (null != v.getTag()) {
                    // Reads the tag in two steps: the add button's tag is the image view, and the
                    // image view's tag is the position.
                    View productIv = (View) v.getTag();
                    int aPosition = (int) productIv.getTag();
                    ProductModel aPM = data.get(aPosition);
                    int aSelectNum = aPM.getSelectNum();
                    aSelectNum = aSelectNum + 1;
                    // With stockOnHand 5 and count 5, the next tap gives 6 > 5, so a toast is
                    // shown and nothing is saved.
                    if (aSelectNum > aPM.getStockOnHand()) {
                        ToastUtil.showToast(mainGroup, mainGroup.getString(R.string.stock_on_hand));
                        break;
                    }

                    data.get(aPosition).setSelectNum(aSelectNum);
                    notifyItemChanged(aPosition);

                    CartModel cardModel = new CartModel();
                    cardModel.setId(aPM.getId());
                    cardModel.setSelectNum(aSelectNum);
                    // The cache receives the new total count. This adapter has no path that lowers
                    // it.
                    CartUtil.addCardCache(cardModel);

                    // Converts 150dp to pixels for the current screen density before handing the
                    // size to CartUtil with the tapped image view.
                    int widthOrHeight = CommonUtil.dip2px(mainGroup, 150.0F);
                    CartUtil.refreshBarCardCount(productIv, aPM.getImgUrl(), widthOrHeight);
                }
                break;
            case R.id.product_sdv:
                if (null != v.getTag()) {
                    int position = (int) v.getTag();
                    // With any other fragment type, image taps do nothing.
                    if (fragment instanceof ShopSearchFm) {
                        ((ShopSearchFm) fragment).goProductDetail(data.get(position));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView productSdv;
        private TextView isChoiceTv;
        private ImageView addIv;
        private View actionNumberContainer;
        private TextView originalPriceTv;
        private TextView actualPriceTv;
        private TextView productNameTv;
        private TextView specificationTv;
        private TextView canBuyFalseTv;
        private View itemContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            productSdv = (SimpleDraweeView) itemView.findViewById(R.id.product_sdv);
            isChoiceTv = (TextView) itemView.findViewById(R.id.is_choice_tv);
            productNameTv = (TextView) itemView.findViewById(R.id.product_name_tv);
            specificationTv = (TextView) itemView.findViewById(R.id.specification_tv);
            actualPriceTv = (TextView) itemView.findViewById(R.id.actual_price_tv);
            originalPriceTv = (TextView) itemView.findViewById(R.id.original_price_tv);
            canBuyFalseTv = (TextView) itemView.findViewById(R.id.can_buy_false_tv);
            addIv = (ImageView) itemView.findViewById(R.id.add_iv);
            itemContainer = itemView.findViewById(R.id.item_container);
            actionNumberContainer = itemView.findViewById(R.id.action_number_container);
        }
    }

}

/*
 * Binds products into home_product_list_item rows and lets the user add them to the cart. Each
 * bind pulls the product's current count from CartUtil into the model, so the cart cache, not the
 * model, decides the count shown. Tapping the add icon raises the count by one within stock,
 * writes it to the cart cache and calls CartUtil.refreshBarCardCount with the product image view.
 * Tapping the image asks a HomeFm host to open the product detail. refresh either appends a page
 * or replaces the list.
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
import com.ralrarix.customer.fragment.HomeFm;
import com.ralrarix.customer.model.CartModel;
import com.ralrarix.customer.model.ProductModel;

import java.util.ArrayList;

public class HomeProductAdapter extends RecyclerView.Adapter<HomeProductAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Public and held by reference, so refresh appends into the same list object the caller passed
     * in.
     */
    public ArrayList<ProductModel> data;
    private BaseFragmentActivity mainGroup;
    private BaseFragment fragment;
    public int lastSelectedPosition=0;
    public HomeProductAdapter(BaseFragmentActivity mainGroup, BaseFragment fragment, ArrayList<ProductModel> data) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.data = data;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_product_list_item, parent, false);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    /**
     * Page 1, or no list yet, replaces the data, and any other page number appends. For example,
     * page 1 with 20 items then page 2 with 20 items leaves 40 rows. Either way the whole list is
     * redrawn.
     */
    public void refresh(ArrayList<ProductModel> tempList, int pageNumber) {
        if (data != null && pageNumber != 1) {
            data.addAll(tempList);
        } else {
            data = tempList;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ProductModel productModel = data.get(position);
        // The cart-cache count overwrites the model on every bind, so a count set only on the
        // model is lost at the next rebind.
        int selectNum = CartUtil.getProductSelectNumById(productModel.getId());
        productModel.setSelectNum(selectNum);
        data.get(position).setSelectNum(selectNum);
        // With an empty URL no image is requested, and the view keeps its current content.
        if (!StringUtil.isEmpty(productModel.getImgUrl())) {
            holder.productSdv.setImageURI(Uri.parse(productModel.getImgUrl()+"?imageView2/2/w/414"));
        }
        holder.productNameTv.setText(productModel.getName());
        holder.specificationTv.setText(productModel.getSpecification());
        holder.actualPriceTv.setText("￥" + BigDecimalUtil.formatPrice(productModel.getActualPrice()));
        // The original price shows only when it differs from the actual price by equals; GONE
        // removes it from the layout entirely.
        if (productModel.getActualPrice().equals(productModel.getOriginalPrice())) {
            holder.originalPriceTv.setVisibility(View.GONE);
        } else {
            holder.originalPriceTv.setVisibility(View.VISIBLE);
            holder.originalPriceTv.setText("￥" + BigDecimalUtil.formatPrice(productModel.getOriginalPrice()));
        }
        // The badges use INVISIBLE rather than GONE, so their space is kept and the row layout
        // does not shift between products.
        if (productModel.isBogo()) {
            holder.isBogoBt.setVisibility(View.VISIBLE);
        } else {
            holder.isBogoBt.setVisibility(View.INVISIBLE);
        }
        if (productModel.isChoice()) {
            holder.isChoiceTv.setVisibility(View.VISIBLE);
        } else {
            holder.isChoiceTv.setVisibility(View.INVISIBLE);
        }
        // Products that cannot be bought hide the add controls and show the can_buy_false text
        // instead.
        if (productModel.isCanBuy()) {//可购买
            holder.actionNumberContainer.setVisibility(View.VISIBLE);
            holder.canBuyFalseTv.setVisibility(View.GONE);
        } else {
            holder.actionNumberContainer.setVisibility(View.GONE);
            holder.canBuyFalseTv.setVisibility(View.VISIBLE);
        }
        // The image view carries the position and the add icon carries the image view. onClick
        // reaches the position from either view, and the add handler also has the view to pass to
        // CartUtil.
        holder.productSdv.setTag(position);
        holder.addIv.setTag(holder.productSdv);
        holder.addIv.setOnClickListener(this);
        holder.productSdv.setOnClickListener(this);
        // The divider is hidden only under the last row.
        if(position==getItemCount()-1){
            holder.lineView.setVisibility(View.GONE);
        }else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_iv:
                if (v.getTag() == null) {
                    return;
                }
                View productIv = (View)v.getTag();
                int aPosition = (int) productIv.getTag();
                ProductModel aPM = data.get(aPosition);
                // For example, with 5 on hand a count of 4 becomes 5 and is accepted. A count of 5
                // becomes 6, exceeds stock, shows the stock toast and changes nothing.
                int aSelectNum = aPM.getSelectNum() + 1;
                if(aSelectNum>aPM.getStockOnHand()){
                    ToastUtil.showToast(mainGroup,mainGroup.getString(R.string.stock_on_hand));
                    return;
                }
                data.get(aPosition).setSelectNum(aSelectNum);
                // The rebind this requests reads the count back from CartUtil, so the cache write
                // below is what keeps the displayed count at aSelectNum.
                notifyItemChanged(aPosition);
                // The cart entry holds only the product id and the new total count, not an
                // increment.
                CartModel cardModel = new CartModel();
                cardModel.setId(aPM.getId());
                cardModel.setSelectNum(aSelectNum);
                CartUtil.addCardCache(cardModel);
                // refreshBarCardCount gets the tapped image view, the image URL and the pixel size
                // dip2px returns for 138.
                int widthOrHeight = CommonUtil.dip2px(mainGroup, 138f);
                CartUtil.refreshBarCardCount(productIv, aPM.getImgUrl(), widthOrHeight);
                break;
            case R.id.product_sdv:
                if (v.getTag()==null) {
                    return;
                }
                int position = (int)v.getTag();
                // Hosts other than HomeFm get no response to image taps.
                if (fragment instanceof HomeFm) {
                    ((HomeFm) fragment).goProductDetail(data.get(position));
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
        private TextView productNameTv, specificationTv, actualPriceTv, originalPriceTv, canBuyFalseTv,isChoiceTv;
        private ImageView addIv;
        private TextView isBogoBt;
        private View itemContainer, actionNumberContainer,lineView;

        public ViewHolder(View itemView) {
            super(itemView);
            productSdv = (SimpleDraweeView) itemView.findViewById(R.id.product_sdv);
            isChoiceTv = (TextView) itemView.findViewById(R.id.is_choice_tv);
            productNameTv = (TextView) itemView.findViewById(R.id.product_name_tv);
            specificationTv = (TextView) itemView.findViewById(R.id.specification_tv);
            actualPriceTv = (TextView) itemView.findViewById(R.id.actual_price_tv);
            originalPriceTv = (TextView) itemView.findViewById(R.id.original_price_tv);
            canBuyFalseTv = (TextView) itemView.findViewById(R.id.can_buy_false_tv);
            isBogoBt = (TextView) itemView.findViewById(R.id.is_bogo_bt);
            addIv = (ImageView) itemView.findViewById(R.id.add_iv);
            itemContainer = itemView.findViewById(R.id.item_container);
            actionNumberContainer = itemView.findViewById(R.id.action_number_container);
            lineView = itemView.findViewById(R.id.line_view);
        }
    }
}

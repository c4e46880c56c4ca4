/*
 * Shows the cart's products as RecyclerView rows and lets the user raise, lower or delete each
 * product's selected count. Each bind reads the count back from CartUtil by product id and writes
 * it onto the ProductModel, so between binds the count lives in the cart cache. Plus, minus and
 * delete clicks find their row through the integer position stored as the view's tag. Each click
 * updates the list and CartUtil together, and plus and minus then ask the owning ShopCartFm to
 * recompute the total from the list. The fragment passed in must be a ShopCartFm, because plus and
 * minus cast it without a check.
 */
package com.ralrarix.customer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvetix.activity.BaseFragmentActivity;
import com.melvetix.fragment.BaseFragment;
import com.melvetix.util.BigDecimalUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.customer.CartUtil;
import com.ralrarix.customer.R;
import com.ralrarix.customer.fragment.ShopCartFm;
import com.ralrarix.customer.model.CartModel;
import com.ralrarix.customer.model.ProductModel;

import java.util.ArrayList;

/**
 * One adapter instance is the click listener for the plus, minus and delete views of every row,
 * and onClick tells them apart by view id.
 */
public class ProductCartAdapter extends RecyclerView.Adapter<ProductCartAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Holds the same list object that the constructor or refresh received, so removals made by
     * minus and delete are also seen by whoever passed the list in.
     */
    public ArrayList<ProductModel> data;
    /**
     * Used here only to resolve strings and to show toasts.
     */
    private BaseFragmentActivity mainGroup;
    /**
     * Cast to ShopCartFm after a count change so the total can be recomputed from the list.
     */
    private BaseFragment fragment;

    public ProductCartAdapter(BaseFragmentActivity activity, BaseFragment fragment, ArrayList<ProductModel> data) {
        this.mainGroup = activity;
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_cart_product_list_item, parent, false);
        // The holder is stored as the view's tag, so a view that already carries one reuses it
        // instead of looking up its children again.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (null == viewHolder) {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    /**
     * Swaps in the new list reference instead of copying into the old one, then redraws every row,
     * so later edits act on tempList.
     */
    public void refresh(ArrayList<ProductModel> tempList) {
        this.data = tempList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ProductModel productModel = data.get(position);
        // The count comes from the cart cache on every bind and overrides any count set on the
        // model earlier.
        final int selectNum = CartUtil.getProductSelectNumById(productModel.getId());

        productModel.setSelectNum(selectNum);
        data.get(position).setSelectNum(selectNum);
        holder.productNameTv.setText(productModel.getName());
        holder.actualPriceTv.setText("￥" + BigDecimalUtil.formatPrice(productModel.getActualPrice()));

        if (productModel.isBogo()) {
            holder.bogoTv.setVisibility(View.VISIBLE);
        } else {
            holder.bogoTv.setVisibility(View.GONE);
        }

        if (productModel.isChoice()) {
            holder.choiceTv.setVisibility(View.VISIBLE);
        } else {
            holder.choiceTv.setVisibility(View.GONE);
        }

        // The minus button and the count show only from 1 up, so a product with count 0 shows just
        // the plus button.
        if (productModel.getSelectNum() > 0) {
            holder.subIv.setVisibility(View.VISIBLE);
            holder.selectNumTv.setVisibility(View.VISIBLE);
            holder.selectNumTv.setText("" + productModel.getSelectNum());
        } else {
            holder.subIv.setVisibility(View.GONE);
            holder.selectNumTv.setVisibility(View.GONE);
        }

        // The three checks run in order, so a product that has stock 0 and also belongs to another
        // store shows only the sold-out text. In each blocking case the quantity controls are
        // hidden with INVISIBLE, so they keep their space, and the delete link gets this row's
        // position.
        if (productModel.getStockOnHand() <= 0) {
            holder.canBuyFalseTv.setText(mainGroup.getString(R.string.lay_sold_out));
            holder.canBuyFalseContainer.setVisibility(View.VISIBLE);
            holder.actionNumberContainer.setVisibility(View.INVISIBLE);
            holder.deleteProductTv.setTag(position);
            holder.deleteProductTv.setOnClickListener(this);
        } else if (!productModel.isHasStock()) {
            holder.canBuyFalseTv.setText(mainGroup.getString(R.string.not_has_stock));
            holder.canBuyFalseContainer.setVisibility(View.VISIBLE);
            holder.actionNumberContainer.setVisibility(View.INVISIBLE);
            holder.deleteProductTv.setTag(position);
            holder.deleteProductTv.setOnClickListener(this);
        } else if (!productModel.isOfStore()) {
            holder.canBuyFalseTv.setText(mainGroup.getString(R.string.not_curr_store));
            holder.canBuyFalseContainer.setVisibility(View.VISIBLE);
            holder.actionNumberContainer.setVisibility(View.INVISIBLE);
            holder.deleteProductTv.setTag(position);
            holder.deleteProductTv.setOnClickListener(this);
        } else {
            holder.canBuyFalseContainer.setVisibility(View.INVISIBLE);
            holder.actionNumberContainer.setVisibility(View.VISIBLE);
        }

        // Written after the branches no matter which one ran, so even a hidden count view holds
        // the current number.
        holder.selectNumTv.setText("" + selectNum);
        // Positions are fixed into tags at bind time, so any removal must be followed by a redraw
        // of every row to rewrite them.
        holder.subIv.setTag(position);
        holder.addIv.setTag(position);
        holder.subIv.setOnClickListener(this);
        holder.addIv.setOnClickListener(this);

        // Only the last row hides its divider line.
        if (position == data.size() - 1) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_iv:
                if (null != v.getTag()) {
                    // Unboxes the Integer position set as the tag in onBindViewHolder.
                    int aPosition = (int) v.getTag();
                    ProductModel aPM = data.get(aPosition);
                    int aSelectNum = aPM.getSelectNum();
                    aSelectNum = aSelectNum + 1;
                    // Plus stops at the stock level. With stockOnHand 3 and count 3, the next tap
                    // gives 4 > 3, shows the stock toast and leaves both the list and the cache
                    // unchanged.
                    if (aSelectNum > aPM.getStockOnHand()) {
                        ToastUtil.showToast(mainGroup, mainGroup.getString(R.string.stock_on_hand));
                        break;
                    }

                    data.get(aPosition).setSelectNum(aSelectNum);
                    // notifyItemChanged only schedules a rebind for a later layout pass. That
                    // rebind re-reads the count from CartUtil, and the cache write below finishes
                    // first within this click, so the row shows the new count.
                    notifyItemChanged(aPosition);

                    CartModel cardModel = new CartModel();
                    cardModel.setId(aPM.getId());
                    // The cache receives the new total count, not the step. For example, a tap
                    // from 2 sends 3.
                    cardModel.setSelectNum(aSelectNum);
                    CartUtil.addCardCache(cardModel);
                    CartUtil.refreshBarCardCount();
                    ((ShopCartFm) fragment).calTotalCost(data);
                }
                break;
            case R.id.sub_iv:
                if (null != v.getTag()) {
                    int sPosition = (int) v.getTag();
                    ProductModel sPM = data.get(sPosition);
                    int sSelectNum = sPM.getSelectNum();
                    // Subtracting does nothing at 0, so the count never goes negative. From 1, a
                    // tap drops it to 0 and the row leaves the list; the full redraw shifts the
                    // remaining rows' position tags, as for delete.
                    if (sPM.getSelectNum() > 0) {
                        sSelectNum = sSelectNum - 1;
                        data.get(sPosition).setSelectNum(sSelectNum);
                        notifyItemChanged(sPosition);
                        CartModel cardModel = new CartModel();
                        cardModel.setId(sPM.getId());
                        cardModel.setSelectNum(sSelectNum);
                        // subCardCache also gets the new total, for example 1 after a tap from 2.
                        CartUtil.subCardCache(cardModel);
                        CartUtil.refreshBarCardCount();
                        // When the count reaches 0, the row is removed before calTotalCost runs,
                        // so the recomputed total no longer includes it.
                        if (sSelectNum <= 0) {
                            data.remove(sPosition);
                            notifyDataSetChanged();
                        }
                        ((ShopCartFm) fragment).calTotalCost(data);
                    }
                }
                break;
            case R.id.delete_product_tv:
                //移除缓存数据
                int position = (int) v.getTag();
                // The id is read before the remove on the next line, which would shift the indexes
                // after this one.
                CartUtil.removeProductByProductId(data.get(position).getId());
                data.remove(position);
                // A full redraw rewrites the position tags of every remaining row. Updating only
                // the removed row would leave the later rows pointing one index too far.
                notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up each child view once per inflated row, so later binds only set values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View itemContainer;
        private TextView actualPriceTv;
        private TextView productNameTv;
        private TextView bogoTv;
        private TextView choiceTv;
        private TextView selectNumTv;
        private TextView canBuyFalseTv;
        private TextView deleteProductTv;
        private View bottomLine;
        private ImageView subIv;
        private ImageView addIv;
        private View actionNumberContainer;
        private View canBuyFalseContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            bogoTv = (TextView) itemView.findViewById(R.id.bogo_tv);
            choiceTv = (TextView) itemView.findViewById(R.id.choice_tv);
            productNameTv = (TextView) itemView.findViewById(R.id.product_name_tv);
            actualPriceTv = (TextView) itemView.findViewById(R.id.actual_price_tv);
            selectNumTv = (TextView) itemView.findViewById(R.id.select_num_tv);
            canBuyFalseTv = (TextView) itemView.findViewById(R.id.can_buy_false_tv);
            deleteProductTv = (TextView) itemView.findViewById(R.id.delete_product_tv);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            subIv = (ImageView) itemView.findViewById(R.id.sub_iv);
            addIv = (ImageView) itemView.findViewById(R.id.add_iv);
            itemContainer = itemView.findViewById(R.id.item_container);
            actionNumberContainer = itemView.findViewById(R.id.action_number_container);
            canBuyFalseContainer = itemView.findViewById(R.id.can_buy_false_container);
        }
    }

}

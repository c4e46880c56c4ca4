/*
 * Lists product subtypes as tappable labels, showing selected ones on an orange background and the
 * rest on gray. A tap passes the row's position to switchProductType. That method clears the
 * previous choice, marks the new one, and then tells the owning ShopFm to reset to page 1, switch
 * its subtype view and load products for the chosen type id. The selection flag lives on each
 * ProductTypeModel, and lastSelectedPosition records which index to clear on the next switch.
 */
package com.ralrarix.customer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvetix.fragment.BaseFragment;
import com.ralrarix.customer.R;
import com.ralrarix.customer.fragment.ShopFm;
import com.ralrarix.customer.model.ProductTypeModel;

import java.util.ArrayList;

public class ProductChildTypeAdapter extends RecyclerView.Adapter<ProductChildTypeAdapter.ViewHolder> implements View.OnClickListener {

    public ArrayList<ProductTypeModel> data;
    /**
     * -1 means nothing has been chosen yet. The range check in switchProductType also skips an
     * index that no longer exists after refresh supplies a shorter list.
     */
    public int lastSelectedPosition = -1;
    private BaseFragment fragment;

    public ProductChildTypeAdapter(BaseFragment fragment, ArrayList<ProductTypeModel> data) {
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_product_child_type_list_item, parent, false);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (null == viewHolder) {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    /**
     * lastSelectedPosition is kept as it is, so after a refresh it refers to the same index in the
     * new list.
     */
    public void refresh(ArrayList<ProductTypeModel> tempList) {
        this.data = tempList;
        notifyDataSetChanged();
    }

    /**
     * currentPosition is used without a range check, so it must be a valid index. Tapping the row
     * that is already chosen clears it, sets it again and reloads page 1.
     */
    public void switchProductType(int currentPosition) {
        // 取消上次选择
        if (lastSelectedPosition > -1 && lastSelectedPosition < data.size()) {
            data.get(lastSelectedPosition).setIsSelected(false);
            notifyItemChanged(lastSelectedPosition);
        }
        // 当前选中
        data.get(currentPosition).setIsSelected(true);
        notifyItemChanged(currentPosition);
        // 记录上次
        lastSelectedPosition = currentPosition;
        // 调用刷新方法
        ((ShopFm) fragment).setPageNumber(1);
        ((ShopFm) fragment).switchProductChildTypeView();
        ((ShopFm) fragment).loadProduct(data.get(currentPosition).getId());
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ProductTypeModel productTypeModel = data.get(position);
        holder.productChildTypeTv.setText(productTypeModel.getName());

        if (productTypeModel.isSelected()) {
            holder.productChildTypeTv.setBackgroundResource(R.drawable.shape_orange_btn);
        } else {
            holder.productChildTypeTv.setBackgroundResource(R.drawable.shape_gray_btn);
        }

        // Read back in onClick to find which subtype was tapped.
        holder.itemContainer.setTag(position);
        holder.itemContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_container:
                if (null != v.getTag()) {
                    int position = (int) v.getTag();
                    // 切换产品类型方法
                    switchProductType(position);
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
        private TextView productChildTypeTv;
        private View itemContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            productChildTypeTv = (TextView) itemView.findViewById(R.id.product_child_type_tv);
            itemContainer = itemView.findViewById(R.id.item_container);
        }
    }

}

/*
 * Drives the left-hand category column of a shop screen: each row shows a category name, a
 * selection marker and a background that depends on the model's selected flag. A row tap goes
 * through onClick to switchProductType, which moves the selected flag from the previously selected
 * row to the tapped one and redraws only those two rows. It then hands control to the hosting
 * fragment, which must be a ShopFm, to scroll the right-hand list, reset paging and reload
 * products and child types for that category's id. The selected flags in the models and
 * lastSelectedPosition together hold the selection state between taps.
 */
package com.ralrarix.customer.adapter;

import android.graphics.Color;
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

/**
 * 描述:商城列表数据适配器
 */
public class ProductTypeAdapter extends RecyclerView.Adapter<ProductTypeAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Declared as BaseFragment, but switchProductType casts it to ShopFm, so any other fragment
     * type would throw ClassCastException on the first tap.
     */
    private BaseFragment fragment;
    public ArrayList<ProductTypeModel> data;//商城分类列表数据集
    /**
     * Starts at 0, so the first switch clears whatever flag index 0 has before setting the new
     * one.
     */
    public int lastSelectedPosition = 0;//上一次选中的item位置

    public ProductTypeAdapter(BaseFragment fragment, ArrayList<ProductTypeModel> data) {
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_product_type_list_item, parent, false);
        // A view whose tag already holds a ViewHolder reuses it; otherwise a new holder is built
        // and stored as the tag.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    /**
     * 刷新适配器
     *
     * @param tempList 数据源
     */
    public void refresh(ArrayList<ProductTypeModel> tempList) {
        // The adapter takes the caller's list itself rather than a copy, and lastSelectedPosition
        // is not reset, so it may now point into the new list.
        data = tempList;
        notifyDataSetChanged();
    }

    /**
     * 切换左侧商城分类列表数据
     *
     * @param currentPosition 商城分类列表当前选中的下标
     */
    public void switchProductType(int currentPosition) {
        // Guards only the old index: with 3 items and lastSelectedPosition 5 nothing is cleared.
        // currentPosition is not checked and must be in range.
        if (lastSelectedPosition > -1 && lastSelectedPosition < data.size()) {
            data.get(lastSelectedPosition).setIsSelected(false);
            notifyItemChanged(lastSelectedPosition);
        }
        // Clearing runs before setting, so tapping the already selected row leaves it selected.
        data.get(currentPosition).setIsSelected(true);
        notifyItemChanged(currentPosition);
        // Updated before calling the fragment. Page number is set to 1 before loadProduct so the
        // reloaded product list starts from its first page.
        lastSelectedPosition = currentPosition;
        ((ShopFm) fragment).scrollToPosition(currentPosition);//滑动至右边指定下标位置
        //刷新右侧商品分类列表相关数据
        ((ShopFm) fragment).setPageNumber(1);
        ((ShopFm) fragment).loadProduct(data.get(currentPosition).getId());
        ((ShopFm) fragment).loadProductChildType(data.get(currentPosition).getId());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProductTypeModel productTypeModel = data.get(position);
        holder.productTypeTv.setText(productTypeModel.getName());//商城分类名
        // INVISIBLE rather than GONE keeps the marker's space, so selected and unselected rows
        // keep the same layout width.
        if (productTypeModel.isSelected()) {
            holder.selectedV.setVisibility(View.VISIBLE);
            holder.itemContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.selectedV.setVisibility(View.INVISIBLE);
            holder.itemContainer.setBackgroundColor(Color.parseColor("#F8F8F8"));
        }
        // The bound position is stored as the tag so the single shared listener, this adapter, can
        // tell which row was tapped.
        holder.itemContainer.setTag(position);
        holder.itemContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_container://点击左侧商城分类列表切换右侧的具体的商品分类列表
                // Views that were never bound carry no tag and are ignored.
                if (v.getTag() != null) {
                    int position = (int) v.getTag();
                    switchProductType(position);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // data must not be null; refresh(null) would make this throw.
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView productTypeTv;//商城分类名
        private View selectedV;//当前选中状态标记
        private View itemContainer;//item容器

        public ViewHolder(View itemView) {
            super(itemView);
            productTypeTv = (TextView) itemView.findViewById(R.id.product_type_tv);
            selectedV = itemView.findViewById(R.id.selected_v);
            itemContainer = itemView.findViewById(R.id.item_container);
        }
    }
}

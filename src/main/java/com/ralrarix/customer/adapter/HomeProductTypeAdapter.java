/*
 * Lists product types, each row showing the type's getCname text above a three-column grid of that
 * type's products. The grid is served by a new HomeProductAdapter. The same activity and fragment
 * are handed down, so product taps in the grid reach the fragment as HomeProductAdapter handles
 * them. Tapping a row's more_tv passes that type to RefreshTask.goShopFm.
 */
package com.ralrarix.customer.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvetix.activity.BaseFragmentActivity;
import com.melvetix.fragment.BaseFragment;
import com.ralrarix.customer.R;
import com.ralrarix.customer.model.ProductTypeModel;
import com.ralrarix.customer.task.RefreshTask;

import java.util.ArrayList;

public class HomeProductTypeAdapter extends RecyclerView.Adapter<HomeProductTypeAdapter.ViewHolder> implements View.OnClickListener {

    public ArrayList<ProductTypeModel> data;
    private BaseFragmentActivity mainGroup;
    private BaseFragment fragment;

    public HomeProductTypeAdapter(BaseFragmentActivity mainGroup, BaseFragment fragment, ArrayList<ProductTypeModel> data) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.data = data;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_product_type_list_item, parent, false);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProductTypeModel productTypeModel = data.get(position);
        holder.productTypeTv.setText(productTypeModel.getCname());
        // A new layout manager and inner adapter are created on every bind, so a recycled row
        // always shows the products of the type at its current position. The inner adapter holds
        // getProducts() by reference.
        holder.productRv.setLayoutManager(new GridLayoutManager(mainGroup, 3));
        HomeProductAdapter homeProductAdapter = new HomeProductAdapter(mainGroup, fragment, productTypeModel.getProducts());
        holder.productRv.setAdapter(homeProductAdapter);
        // The tag holds the whole type model, so onClick needs no position lookup and passes on
        // the object bound here.
        holder.moreTv.setTag(productTypeModel);
        holder.moreTv.setOnClickListener(this);
    }

    /**
     * Replaces the list reference and rebinds every row, which also rebuilds every nested grid.
     */
    public void refresh(ArrayList<ProductTypeModel> tempList) {
        data = tempList;
        notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_tv:
                // The cast relies on the tag set in onBindViewHolder, and goShopFm receives that
                // model unchanged.
                ProductTypeModel productTypeModel = (ProductTypeModel)v.getTag();
                RefreshTask.goShopFm(productTypeModel);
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
        private RecyclerView productRv;
        private TextView productTypeTv, moreTv;
        private View itemContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            productTypeTv = (TextView) itemView.findViewById(R.id.product_type_tv);
            itemContainer = itemView.findViewById(R.id.item_container);
            productRv = (RecyclerView) itemView.findViewById(R.id.product_rv);
            moreTv = (TextView) itemView.findViewById(R.id.more_tv);
        }
    }
}

/*
 * Deprecated holder for the home screen's product types. It keeps a type list set through
 * setProductTypeModelList. When a row is bound, it fills that row's nested RecyclerView with a
 * vertical LinearLayoutManager and a HomeProductTypeAdapter over the whole list. The nested list's
 * height is set explicitly from the number of types.
 */
package com.ralrarix.customer.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvetix.activity.BaseFragmentActivity;
import com.melvetix.fragment.BaseFragment;
import com.melvetix.util.CommonUtil;
import com.ralrarix.customer.R;
import com.ralrarix.customer.model.ProductTypeModel;

import java.util.ArrayList;

@Deprecated
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> implements View.OnClickListener {

    private ArrayList<ProductTypeModel> productTypeModelList;

    private BaseFragmentActivity mainGroup;
    private BaseFragment fragment;

    public HomeAdapter(BaseFragmentActivity mainGroup, BaseFragment fragment) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
    }

    /**
     * Setting the list triggers a full redraw. onBindViewHolder reads this field, so with a null
     * list a bound row is left untouched.
     */
    public void setProductTypeModelList(ArrayList<ProductTypeModel> productTypeModelList) {
        this.productTypeModelList = productTypeModelList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (productTypeModelList != null && !productTypeModelList.isEmpty()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_recycler_view, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (productTypeModelList != null) {
            //为每个RecyclerView配一个layoutManager
            holder.homeProductRv.setLayoutManager(new LinearLayoutManager(mainGroup));
            // Each bind builds a new layout manager and a new HomeProductTypeAdapter over the
            // whole type list, so the nested list always reflects the current field.
            HomeProductTypeAdapter homeProductTypeAdapter = new HomeProductTypeAdapter(mainGroup, fragment, productTypeModelList);
            // The height is the value dip2px returns for 288, times the type count. For example,
            // three types give three times that pixel value, one fixed slot per type row.
            int viewHeight = CommonUtil.dip2px(mainGroup, 288f) * productTypeModelList.size();
            holder.homeProductRv.getLayoutParams().height = viewHeight;
            holder.homeProductRv.setAdapter(homeProductTypeAdapter);
        }
    }

    @Override
    public int getItemCount() {
        return 0;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView homeProductRv;

        public ViewHolder(View itemView) {
            super(itemView);
            homeProductRv = (RecyclerView) itemView.findViewById(R.id.home_product_rv);
        }
    }
}

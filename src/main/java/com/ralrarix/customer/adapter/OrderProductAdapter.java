/*
 * Shows one product image per item in a Fresco SimpleDraweeView, loaded from the product's image
 * URL with a fixed query suffix appended.
 */
package com.ralrarix.customer.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melvetix.util.StringUtil;
import com.ralrarix.customer.R;
import com.ralrarix.customer.model.ProductModel;

import java.util.ArrayList;

/**
 * 订单列表中的商品图片（横向）
 */
public class OrderProductAdapter extends RecyclerView.Adapter<OrderProductAdapter.ViewHolder> {

    private ArrayList<ProductModel> data;

    public OrderProductAdapter(ArrayList<ProductModel> data) {
        // The list is used as given, and getItemCount calls size() on it, so it must not be null.
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_product_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProductModel model = data.get(position);
        // setImageURI is skipped when the product has no image URL, so a null or empty string is
        // never parsed.
        if (!StringUtil.isEmpty(model.getImgUrl())) {
            holder.productSdv.setImageURI(Uri.parse(model.getImgUrl() + "?imageView2/2/w/240"));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView productSdv;

        public ViewHolder(View itemView) {
            super(itemView);
            productSdv = (SimpleDraweeView) itemView.findViewById(R.id.order_product_sdv);
        }
    }
}

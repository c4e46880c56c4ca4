/*
 * Shows the products of an order preview as read-only rows: name, price, bogo and choice labels,
 * and the quantity written as "x" followed by a number. The number comes from the model's quantity
 * string when that is non-empty, and otherwise from the selected count already on the model.
 * Clicks are not handled: onClick has only a default branch, and no view is given this adapter as
 * its listener.
 */
package com.ralrarix.customer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvetix.activity.BaseFragmentActivity;
import com.melvetix.util.BigDecimalUtil;
import com.melvetix.util.StringUtil;
import com.ralrarix.customer.R;
import com.ralrarix.customer.model.ProductModel;

import java.util.ArrayList;

public class ProductOrderPreAdapter extends RecyclerView.Adapter<ProductOrderPreAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Replaced as a whole by refresh, never merged.
     */
    public ArrayList<ProductModel> data;
    private BaseFragmentActivity mainGroup;

    public ProductOrderPreAdapter(BaseFragmentActivity activity, ArrayList<ProductModel> data) {
        this.mainGroup = activity;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_pre_product_list_item, parent, false);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (null == viewHolder) {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    public void refresh(ArrayList<ProductModel> tempList) {
        this.data = tempList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ProductModel productModel = data.get(position);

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

        // A non-empty quantity overwrites selectNum on the model itself, so the value outlasts
        // this bind. parseInt throws NumberFormatException if the text is not a plain integer.
        if (!StringUtil.isEmpty(productModel.getQuantity())) {
            productModel.setSelectNum(Integer.parseInt(productModel.getQuantity()));
        }

        // With quantity "3", selectNum becomes 3 and the row reads "x3". The else branch runs only
        // when quantity is empty and no positive count was set before, and it appends the quantity
        // text unchanged.
        if (productModel.getSelectNum() > 0) {
            holder.selectNumTv.setText("x" + productModel.getSelectNum());
        } else {
            holder.selectNumTv.setText("x" + productModel.getQuantity());
        }

        // Only the last row hides its divider line.
        if (position == data.size() - 1) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * No view registers this listener, so this switch never does anything.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView actualPriceTv;
        private TextView productNameTv;
        private TextView bogoTv;
        private TextView choiceTv;
        private TextView selectNumTv;
        private View bottomLine;

        public ViewHolder(View itemView) {
            super(itemView);
            bogoTv = (TextView) itemView.findViewById(R.id.bogo_tv);
            choiceTv = (TextView) itemView.findViewById(R.id.choice_tv);
            productNameTv = (TextView) itemView.findViewById(R.id.product_name_tv);
            actualPriceTv = (TextView) itemView.findViewById(R.id.actual_price_tv);
            selectNumTv = (TextView) itemView.findViewById(R.id.select_num_tv);
            bottomLine = itemView.findViewById(R.id.bottom_line);
        }
    }

}

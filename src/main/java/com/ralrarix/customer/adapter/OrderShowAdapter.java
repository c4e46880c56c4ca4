/*
 * Shows an order's product lines in a RecyclerView over the product list passed in at
 * construction. Each row shows quantity, name and actual price, two optional badges, and a divider
 * below every row but the last. There is no click handling, and the adapter only reads the list.
 */
package com.ralrarix.customer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrarix.customer.R;
import com.ralrarix.customer.model.ProductModel;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 订单详情展示列表适配器
 */

public class OrderShowAdapter extends RecyclerView.Adapter<OrderShowAdapter.ViewHolder> {

    private ArrayList<ProductModel> orderListData;

    public OrderShowAdapter(ArrayList<ProductModel> orderListData){
        this.orderListData=orderListData;
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_cart_product_list_item, parent, false);
        // A freshly inflated view has no tag, so a new holder is built and stored as the tag.
        ViewHolder viewHolder =(ViewHolder)convertView.getTag();
        if(viewHolder == null){
            viewHolder =new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProductModel model=orderListData.get(position);
        if(model!=null){

            // A quantity of 3 shows as "x3".
            holder.number.setText("x"+model.getQuantity());//数量
            holder.product_name_tv.setText(model.getName());

            // "#.00" always gives two decimals: an actual price of "8" shows as ￥8.00.
            DecimalFormat df=new DecimalFormat("#.00");
            holder.unit_price.setText("￥"+df.format(Double.valueOf(model.getActualPrice())));
            // Both badges are set in both branches, so a recycled row never keeps another
            // product's badge.
            if(model.isBogo()){
                holder.bogo_tv.setVisibility(View.VISIBLE);
            }else{
                holder.bogo_tv.setVisibility(View.GONE);
            }
            if(model.isChoice()){
                holder.choice_tv.setVisibility(View.VISIBLE);
            }else{
                holder.choice_tv.setVisibility(View.GONE);
            }
            // Only the last row, at position size-1, hides its divider: with 3 products, rows 0
            // and 1 show it and row 2 does not.
            if(position==orderListData.size()-1){
                holder.bottom_line.setVisibility(View.GONE);
            }else{
                holder.bottom_line.setVisibility(View.VISIBLE);
            }
        }


    }

    @Override
    public int getItemCount() {
        return orderListData.size();
    }

    public  class  ViewHolder extends RecyclerView.ViewHolder  {
        public TextView number,product_name_tv,unit_price,bogo_tv,choice_tv;
        public View bottom_line;

        public ViewHolder(View itemView) {
            super(itemView);
            number=(TextView)itemView.findViewById(R.id.order_number);
            product_name_tv=(TextView)itemView.findViewById(R.id.product_name_tv);
            unit_price=(TextView)itemView.findViewById(R.id.unit_price);
            bogo_tv=(TextView)itemView.findViewById(R.id.bogo_tv);
            choice_tv=(TextView)itemView.findViewById(R.id.choice_tv);
            bottom_line=itemView.findViewById(R.id.bottom_line);


        }
    }
}

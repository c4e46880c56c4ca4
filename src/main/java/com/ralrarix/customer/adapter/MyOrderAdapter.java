/*
 * Lists the user's orders in a RecyclerView, binding each OrderModel's date, status text, item
 * count and total, plus a horizontal nested list of its products. The order's status string
 * decides which action buttons appear. One onClick serves the detail area and two of the buttons.
 * It reads the row position from the clicked view's tag, then either opens MyOrderDetailFm through
 * the activity or calls cancelPay or orderDetail on the fragment cast to MyOrderItem. Pages arrive
 * through refresh, which appends to or replaces the list depending on the page number.
 */
package com.ralrarix.customer.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvetix.activity.BaseFragmentActivity;
import com.ralrarix.customer.R;
import com.ralrarix.customer.fragment.MyOrderDetailFm;
import com.ralrarix.customer.fragment.MyOrderItem;
import com.ralrarix.customer.model.OrderModel;
import com.ralrarix.customer.model.ProductModel;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 *  我的订单适配器
 */
public class MyOrderAdapter extends RecyclerView.Adapter<MyOrderAdapter.ViewHolder> implements View .OnClickListener{
    private Fragment fragment;
    private ArrayList<OrderModel> data;
    private BaseFragmentActivity mainGroup;

    public MyOrderAdapter(BaseFragmentActivity mainGroup,Fragment fragment,ArrayList<OrderModel> data){
        this.mainGroup=mainGroup;
        this.fragment=fragment;
        this.data=data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mine_order_all, parent, false);
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        return viewHolder;
    }

    /**
     *  刷新列表
     */
    public void refresh(ArrayList<OrderModel> tempList,int pageNumber){
        // Page 1, or no list yet, makes tempList itself the adapter's list. Any later page is
        // appended: 10 rows plus a 10-row page 2 gives 20 rows.
        if(data!=null&&pageNumber!=1){
            data.addAll(tempList);
        }else{
            data=tempList;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OrderModel model=data.get(position);
        if(model!=null){
            holder.time.setText(model.getCreateDate());
            holder.state.setText(model.getStatusDesc());
            // The quantity is inserted into a format string resource, so its wording comes from
            // the string resources.
            holder.commodityNum.setText(String.format(mainGroup.getString(R.string.have_some_commodity),model.getTotalQuantity()));
            // "#.00" keeps exactly two decimals, so a total of "12.5" shows as ¥12.50.
            // Double.valueOf throws NumberFormatException if the total is not numeric text.
            DecimalFormat df=new DecimalFormat("#.00");
            holder.money.setText("¥"+df.format(Double.valueOf(model.getTotalAmount())));

            ArrayList<ProductModel> commodityData=model.getProducts();
            if(commodityData!=null&&commodityData.size()>0){

                // Each bind builds a fresh OrderProductAdapter over this order's products. With no
                // products the adapter is cleared, so a recycled row does not keep an earlier
                // order's items.
                OrderProductAdapter adapter=new OrderProductAdapter(commodityData);
                holder.recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }else{
                holder.recyclerView.setAdapter(null);
            }
            // Status "-2" hides the whole function layout; all other statuses make it visible
            // first, then the branches below adjust it.
            if(model.getStatus().equals("-2")){
                holder.functionLayout.setVisibility(View.GONE);
            }else{
                holder.functionLayout.setVisibility(View.VISIBLE);

                // Statuses "4" and "10" each put a single label on function1 and hide the other
                // two buttons.
                if(model.getStatus().equals("4")){//确认收货
                    holder.functionLayout.setVisibility(View.GONE);
                    holder.function1.setVisibility(View.VISIBLE);
                    holder.function2.setVisibility(View.GONE);
                    holder.function3.setVisibility(View.GONE);
                    holder.function1.setText(mainGroup.getString(R.string.confirm_receipt));

                }else if(model.getStatus().equals("10")){//去评价
                    holder.functionLayout.setVisibility(View.GONE);
                    holder.function1.setVisibility(View.VISIBLE);
                    holder.function2.setVisibility(View.GONE);
                    holder.function3.setVisibility(View.GONE);
                    holder.function1.setText(mainGroup.getString(R.string.go_evaluate));

                }else if(model.getStatus().equals("1")){//待支付 取消支付 去支付
                    holder.function1.setVisibility(View.VISIBLE);
                    holder.function2.setVisibility(View.VISIBLE);
                    holder.function3.setVisibility(View.GONE);

                    holder.function1.setText(mainGroup.getString(R.string.go_pay));
                    holder.function2.setText(mainGroup.getString(R.string.cancel_pay));

                }else{
                    holder.functionLayout.setVisibility(View.GONE);
                }

            }

            // Each clickable view gets the position tag, because onClick reads the tag before it
            // switches on the id.
            holder.function1.setTag(position);
            holder.function2.setTag(position);
            holder.function3.setTag(position);
            holder.forDetail.setTag(position);

            holder.function1.setOnClickListener(this);
            holder.function2.setOnClickListener(this);
            holder.function3.setOnClickListener(this);
            holder.forDetail.setOnClickListener(this);
        }

    }

    @Override
    public int getItemCount() {
        return data==null?0:data.size();
    }

    @Override
    public void onClick(View v) {
        // This cast runs for every view registered with this listener, so each must carry an
        // Integer tag.
        int position=(Integer)v.getTag();
        switch (v.getId()){

            case R.id.item_for_detail://查看详情
                if(fragment!=null){
                    // The detail screen receives the order id through the activity's addFragment;
                    // the fragment reference is only null-checked here.
                    mainGroup.addFragment(new MyOrderDetailFm(), data.get(position).getId());
                }

               break;
            case R.id.function2://取消支付
                Button bt=(Button)v;
                // The action depends on the label as well as the id, so function2 showing any text
                // other than the cancel label does nothing.
                if(bt.getText().equals(mainGroup.getString(R.string.cancel_pay))){

                    if(fragment!=null){
                        ((MyOrderItem)fragment).cancelPay(data.get(position).getId());
                    }
                }
                break;
            case R.id.function1://去支付
                Button bt1=(Button)v;
                // Likewise function1 only acts while it shows the pay label, and passes the order
                // id to the fragment's orderDetail.
                if(bt1.getText().equals(mainGroup.getString(R.string.go_pay))){

                    if(fragment!=null){
                        ((MyOrderItem)fragment).orderDetail(data.get(position).getId());
                    }
                }
                break;
        }
    }

    public class ViewHolder extends  RecyclerView.ViewHolder{

        public TextView time,state,commodityNum,money;
        public Button function3,function2,function1;//功能键1、2、3
        public LinearLayout functionLayout;
        public LinearLayout forDetail;
        public RecyclerView recyclerView;

        public ViewHolder(View itemView) {
            super(itemView);
            time=(TextView)itemView.findViewById(R.id.order_time);
            state=(TextView)itemView.findViewById(R.id.order_state);
            commodityNum=(TextView)itemView.findViewById(R.id.order_commodity_num);
            money=(TextView)itemView.findViewById(R.id.order_money_num);
            function3=(Button) itemView.findViewById(R.id.function3);
            function2=(Button)itemView.findViewById(R.id.function2);
            function1=(Button)itemView.findViewById(R.id.function1);
            functionLayout=(LinearLayout)itemView.findViewById(R.id.function_layout);
            forDetail=(LinearLayout)itemView.findViewById(R.id.item_for_detail);
            recyclerView=(RecyclerView) itemView.findViewById(R.id.order_recyclerView);
            // Each holder gets its horizontal LinearLayoutManager once, at creation, so binds only
            // swap the nested list's adapter.
            LinearLayoutManager layoutManager=new LinearLayoutManager(mainGroup,LinearLayoutManager.HORIZONTAL,false);
            recyclerView.setLayoutManager(layoutManager);
        }
    }
}

/*
 * Shows the user's saved shops in a RecyclerView, one row per MyCollectionShopsModel, with an edit
 * mode in which each row also shows a selection button. Row taps are routed to the hosting
 * fragment, cast to MyCollectionShops. In edit mode a tap toggles that shop's selected flag and
 * reports whether every shop is now selected. Otherwise the tapped shop is handed to the fragment.
 * Selection lives on the model objects themselves, so setAllSelect, getSelectedId and row taps all
 * read and write the same list the caller passed in.
 */
package com.ralrarix.customer.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvetix.activity.BaseFragmentActivity;
import com.ralrarix.customer.R;
import com.ralrarix.customer.fragment.MyCollectionShops;
import com.ralrarix.customer.model.MyCollectionShopsModel;

import java.util.ArrayList;

/**
 * 我的收藏店铺列表适配器
 *
 */
public class MyCollectionShopsAdapter extends RecyclerView.Adapter<MyCollectionShopsAdapter.ViewHolder> implements View.OnClickListener{
    private BaseFragmentActivity mainGroup;
    private ArrayList<MyCollectionShopsModel> data;
    private Fragment fragment;
    /**
     * Decides in onBindViewHolder whether each row's selection button is shown; it changes only
     * through setIsEdit, which rebinds every row.
     */
    private boolean isEdit;//是否为编辑状态



    public MyCollectionShopsAdapter(BaseFragmentActivity mainGroup,Fragment fragment,ArrayList<MyCollectionShopsModel> data){
        this.data = data;
        this.fragment = fragment;
        this.mainGroup = mainGroup;

    }



    public void setIsEdit(boolean isEdit){
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    /**
     *  设置全选或者全不选
     */
    public void setAllSelect(boolean isAllSelect){
        // Writes the flag onto each model, so getSelectedId and isAllSelected see the change at
        // once; an empty list leaves nothing to do.
        for(MyCollectionShopsModel model:data){
            model.setIsSelected(isAllSelect);
        }
        notifyDataSetChanged();
    }

    public String getSelectedId(){
        // Builds a comma-separated id string. Selected ids 3 and 7 give "3,7," and the trailing
        // comma is then dropped to give "3,7". With nothing selected the result is the empty
        // string.
        StringBuffer buffer=new StringBuffer();
        for(MyCollectionShopsModel model:data){
            if(model.isSelected()){
                buffer.append(model.getId()+",");
            }
        }
        if(buffer.length()>0){
            buffer.deleteCharAt(buffer.length()-1);
        }
        return buffer.toString();
    }

    public void refreshData(ArrayList<MyCollectionShopsModel> data){
        // Keeps the caller's list rather than copying it, so selection flags set later land on the
        // caller's own model objects.
        this.data=data;
        notifyDataSetChanged();
    }





    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_collection_shops_list_item, parent, false);
        // A freshly inflated view carries no tag, so a new holder is created here and stored as
        // the view's tag.
        MyCollectionShopsAdapter.ViewHolder viewHolder =(MyCollectionShopsAdapter.ViewHolder)convertView.getTag();
        if(viewHolder == null){
            viewHolder =new MyCollectionShopsAdapter.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyCollectionShopsAdapter.ViewHolder holder, int position) {
        MyCollectionShopsModel model=data.get(position);
        if(model!=null){
            holder.name.setText(model.getShowName());
            holder.address.setText(model.getDetailAddress());
            holder.time.setText(mainGroup.getString(R.string.opening_hours) +": "+model.getBhTimes());

            if(isEdit){//显示编辑按钮
                holder.selectedButton.setVisibility(View.VISIBLE);
                if(model.isSelected()){
                    holder.selectedButton.setBackgroundResource(R.drawable.shape_orange_selected_btn);
                }else{
                    holder.selectedButton.setBackgroundResource(R.drawable.shape_orange_no_select_btn);
                }
            }else{
                holder.selectedButton.setVisibility(View.GONE);
            }
            // The row position goes into the tag so the single shared onClick can find which model
            // was tapped.
            holder.item.setTag(position);
            holder.item.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.my_collection_shop_list_item://列表项
                int position=(Integer) v.getTag();
                if(isEdit){//编辑状态下，点击为选中
                    // Toggles the flag and redraws only this row so its button background
                    // switches. The fragment then learns whether all shops are selected, so its
                    // select-all control can follow.
                    data.get(position).setIsSelected(!data.get(position).isSelected());
                    notifyItemChanged(position);
                    ((MyCollectionShops)fragment).setAllSelectButton(isAllSelected());
                }else{//非编辑状态，进入到店铺详情页面 触发
                    ((MyCollectionShops)fragment).collectionShopItemClicked(data.get(position));
                }
               break;
        }
    }

    /**
     *  列表项是否已经全选
     */
    private boolean isAllSelected(){
        // Returns false at the first unselected shop; an empty list yields true.
        for(MyCollectionShopsModel model:data){
            if(!model.isSelected()){
                return false;
            }
        }
        return true;
    }


    public  class  ViewHolder extends RecyclerView.ViewHolder  {

        public LinearLayout item;
        public Button selectedButton;
        public TextView name,address,time;

        public ViewHolder(View itemView) {
            super(itemView);
            item=(LinearLayout)itemView.findViewById(R.id.my_collection_shop_list_item);
            selectedButton=(Button)itemView.findViewById(R.id.select_item_button);
            name=(TextView)itemView.findViewById(R.id.shop_name);
            time=(TextView)itemView.findViewById(R.id.shop_times);
            address=(TextView)itemView.findViewById(R.id.shop_address);
        }
    }






}

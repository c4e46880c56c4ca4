/*
 * Shows stores as store_list_item rows with name, address, getBhTimes text, distance and a
 * collection button. The button's colour and text follow the store's collected flag. Tapping the
 * button on an uncollected store passes the store id and row position to the hosting StoresAddFm's
 * createStore. The list is held by reference, so refresh swaps it and redraws every row.
 */
package com.ralrarix.customer.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melvetix.activity.BaseFragmentActivity;
import com.ralrarix.customer.R;
import com.ralrarix.customer.fragment.StoresAddFm;
import com.ralrarix.customer.model.StoreModel;

import java.util.ArrayList;

public class AddStoreAdapter extends RecyclerView.Adapter<AddStoreAdapter.ViewHolder> implements View.OnClickListener{
    /**
     * Holds the caller's list itself, not a copy; the constructor replaces the initial empty list.
     */
    private ArrayList<StoreModel> data = new ArrayList<StoreModel>();
    private BaseFragmentActivity mainGroup;
    /**
     * Must be a StoresAddFm, because onClick casts it to that type to call createStore.
     */
    private Fragment fragment;

    public AddStoreAdapter(BaseFragmentActivity mainGroup, Fragment fragment, ArrayList<StoreModel> data) {
        this.data = data;
        this.fragment = fragment;
        this.mainGroup = mainGroup;
    }

    /**
     * Replaces the list reference and redraws all rows, which also resets the positions stored in
     * the button tags.
     */
    public void refresh(ArrayList<StoreModel> data){
        this.data =data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_list_item, parent, false);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder == null){
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StoreModel model = data.get(position);
        // A null entry skips binding, so a recycled holder keeps whatever its previous bind put in
        // its views and tags.
        if(model != null) {
            holder.name.setText(model.getShowName());
            holder.address.setText(model.getDetailAddress());
            holder.time.setText(model.getBhTimes());
            holder.distance.setText(model.getDistanceKm());
            if(model.isHasCollected()) {
                holder.collection.setBackgroundResource(R.color.gray1);
                holder.collection.setText(mainGroup.getString(R.string.collectioned));
            } else {
                holder.collection.setBackgroundResource(R.color.orange);
                holder.collection.setText(mainGroup.getString(R.string.add_collection));
            }
            // The row position goes into the button's tag so the shared onClick can find the
            // store; this adapter is the one listener for every row.
            holder.collection.setTag(position);
            holder.collection.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.store_collection:
                // The tag holds the Integer set in onBindViewHolder and is unboxed here. A store
                // that is already collected makes no call.
                int position = (int)v.getTag();
                if(!data.get(position).isHasCollected()) {
                    ((StoresAddFm) fragment).createStore(data.get(position).getId(), position);
                }
                break;
            default:
                break;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView name, address, distance, time;
        public Button collection;
        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView)itemView.findViewById(R.id.store_name);
            address = (TextView)itemView.findViewById(R.id.store_address);
            distance = (TextView)itemView.findViewById(R.id.store_distance);
            time = (TextView)itemView.findViewById(R.id.store_time);
            collection = (Button)itemView.findViewById(R.id.store_collection);
        }
    }
}

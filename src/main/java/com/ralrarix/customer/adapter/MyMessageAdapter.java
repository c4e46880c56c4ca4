/*
 * Binds message models to list rows showing title, content and time. refresh replaces or extends
 * the backing list depending on the page number and then redraws every row. Until the first
 * non-null list arrives, the list shows no rows.
 */
package com.ralrarix.customer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvetix.activity.BaseFragmentActivity;
import com.melvetix.fragment.BaseFragment;
import com.ralrarix.customer.R;
import com.ralrarix.customer.model.MessageModel;

import java.util.ArrayList;

/**
 * 我的消息列表适配器
 */
public class MyMessageAdapter extends RecyclerView.Adapter<MyMessageAdapter.ViewHolder> {
    private ArrayList<MessageModel> data;

    /**
     * The data may be null; getItemCount then reports zero.
     */
    public MyMessageAdapter(BaseFragmentActivity mainGroup, BaseFragment fragment, ArrayList<MessageModel> data) {
        this.data = data;
    }

    /**
     *  刷新列表
     */
    public void refresh(ArrayList<MessageModel> tempList, int pageNumber) {
        // Page 1, or a null list, replaces the list; any other page appends to it.
        if (data != null && pageNumber != 1) {
            // Appending assumes tempList is non-null; addAll(null) throws.
            data.addAll(tempList);
        } else {
            // Keeps a reference to the caller's list rather than a copy, so a page-1 call adopts
            // tempList itself.
            data = tempList;
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_message_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position is always below getItemCount, which is 0 while data is null, so data is
        // non-null here.
        MessageModel model = data.get(position);
        holder.title.setText(model.getTitle());
        holder.content.setText(model.getContent());
        holder.time.setText(model.getTime());
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Looks up the three text views once for each inflated row, so binding never calls
     * findViewById again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title, content, time;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.message_title_tv);
            content = (TextView) itemView.findViewById(R.id.message_content_tv);
            time = (TextView) itemView.findViewById(R.id.message_time_tv);
        }
    }
}

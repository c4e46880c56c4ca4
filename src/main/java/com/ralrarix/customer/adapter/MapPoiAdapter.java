/*
 * Shows location entries with their title and snippet and keeps a single selection among them. A
 * tap clears every entry's selected flag, reports the tapped entry to the SelectLocationMap
 * activity, then marks it selected and redraws. This moves the grey background to the tapped row.
 * addData appends further entries to the same list.
 */
package com.ralrarix.customer.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvetix.activity.BaseFragmentActivity;
import com.ralrarix.customer.R;
import com.ralrarix.customer.map.SelectLocationMap;
import com.ralrarix.customer.model.SelectLocationModel;

import java.util.List;

public class MapPoiAdapter extends RecyclerView.Adapter<MapPoiAdapter.ViewHolder> implements View.OnClickListener {

    private List<SelectLocationModel> dataList;
    /**
     * Must be a SelectLocationMap, because onClick casts it to call itemClick.
     */
    private BaseFragmentActivity mainGroup;

    public MapPoiAdapter(BaseFragmentActivity mainGroup, List<SelectLocationModel> list) {
        this.mainGroup = mainGroup;
        this.dataList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_poi_item, parent, false);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        SelectLocationModel model = dataList.get(position);
        holder.titleShow.setText(model.getTitle());
        holder.snippetShow.setText(model.getSnippet());
        holder.poiContainer.setTag(position);
        holder.poiContainer.setOnClickListener(this);
        // Selected rows get a grey background and the others white. Both branches set the colour,
        // so a recycled row never keeps another row's colour.
        if (model.isSelected()) {
            holder.poiContainer.setBackgroundColor(Color.parseColor("#cccccc"));
        } else {
            holder.poiContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
    }

    public int getBasicItemCount() {
        // A null list is reported as zero rows.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemCount() {
        return getBasicItemCount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.poi_container:
                int position = (int)v.getTag();
                // Every flag is cleared first, so exactly one entry is selected once the tap is
                // handled.
                for(int i = 0; i < getItemCount(); i ++) {
                    dataList.get(i).setIsSelected(false);
                }
                ((SelectLocationMap) mainGroup).itemClick(dataList.get(position));
                // The tapped entry is flagged only after itemClick returns, so during that call no
                // entry is marked selected.
                dataList.get(position).setIsSelected(true);
                notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    public void addData(List<SelectLocationModel> tempList) {
        // Appends into the list passed to the constructor, so that list must not be null, and the
        // caller's list grows too.
        dataList.addAll(tempList);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleShow, snippetShow;
        private View poiContainer;
        public ViewHolder(View itemView) {
            super(itemView);
            titleShow = (TextView)itemView.findViewById(R.id.title_show);
            snippetShow = (TextView)itemView.findViewById(R.id.snippet_show);
            poiContainer = itemView.findViewById(R.id.poi_container);
        }
    }
}

package com.ralrarix.customer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvetix.activity.BaseFragmentActivity;
import com.melvetix.fragment.BaseFragment;
import com.melvetix.util.StringUtil;
import com.ralrarix.customer.R;
import com.ralrarix.customer.fragment.AddressEditFm;
import com.ralrarix.customer.fragment.AddressFm;
import com.ralrarix.customer.fragment.AddressSwitchFm;
import com.ralrarix.customer.model.AddressModel;

import java.util.ArrayList;

/**
 * Works in two modes, chosen by toPage. When toPage is empty, the edit icon opens the address
 * editor. When it is set, tapping a row hands the address back to the screen named by toPage, and
 * a shown edit icon still opens the editor.
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> implements View.OnClickListener {

    public ArrayList<AddressModel> data;
    private BaseFragmentActivity mainGroup;
    private BaseFragment fragment;
    private String toPage;//来自那个页面

    public AddressAdapter(BaseFragmentActivity mainGroup, BaseFragment fragment,
                          ArrayList<AddressModel> data) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.data = data;
    }

    /**
     * toPage names the calling screen. onClick acts only on "ShopCartFm" and "AddressSwitchFm".
     * toPage is assigned only in this constructor, so one adapter instance never switches modes.
     */
    public AddressAdapter(BaseFragmentActivity mainGroup, BaseFragment fragment,
                          ArrayList<AddressModel> data,String toPage) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.data = data;
        this.toPage = toPage;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_list_item, parent, false);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    public void refresh(ArrayList<AddressModel> tempList) {
        data = tempList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AddressModel addressModel = data.get(position);
        holder.nameTv.setText(addressModel.getContactPerson());
        holder.mobileTv.setText(addressModel.getPhone());
        holder.addressDescTv.setText(addressModel.getDetailAddress());
        // Pick mode attaches the listener to the row container (and to a shown edit icon); edit
        // mode attaches it to the edit icon. A holder keeps the mode of the adapter that created it.
        if(!StringUtil.isEmpty(toPage)){
            holder.itemContainer.setTag(position);
            holder.itemContainer.setOnClickListener(this);
            // Coming from ShopCartFm the edit icon is hidden; any other non-empty toPage shows it
            // and it opens the editor.
            if("ShopCartFm".equals(toPage)){
                holder.editAddress.setVisibility(View.GONE);
            }else{
                holder.editAddress.setVisibility(View.VISIBLE);
                holder.editAddress.setTag(position);
                holder.editAddress.setOnClickListener(this);
            }
        }else {
            holder.editAddress.setTag(position);
            holder.editAddress.setOnClickListener(this);
        }
    }


    @Override
    public int getItemCount() {
        return data.size();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_container:
                if(!StringUtil.isEmpty(toPage)) {
                    // Each toPage value needs a matching fragment type. ShopCartFm requires an
                    // AddressFm, and AddressSwitchFm requires an AddressSwitchFm, or the cast
                    // throws. Any other value ignores the tap.
                    if ("ShopCartFm".equals(toPage)) {
                        ((AddressFm) fragment).returnSelectedAddress(data.get((Integer) v.getTag()));
                    }else if("AddressSwitchFm".equals(toPage)){
                        ((AddressSwitchFm) fragment).addressItemClicked(data.get((Integer) v.getTag()));
                    }
                }
                break;
            case R.id.edit_address:
                int position = (int) v.getTag();
                // Opens the editor and passes it the model of the tapped row.
                mainGroup.addFragment(new AddressEditFm(), data.get(position));
                break;
            default:
                break;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nameTv, mobileTv, addressDescTv;
        private ImageView editAddress;
        private View itemContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            mobileTv = (TextView) itemView.findViewById(R.id.mobile_tv);
            addressDescTv = (TextView) itemView.findViewById(R.id.address_desc_tv);
            editAddress = (ImageView) itemView.findViewById(R.id.edit_address);
            itemContainer = itemView.findViewById(R.id.item_container);
        }
    }
}

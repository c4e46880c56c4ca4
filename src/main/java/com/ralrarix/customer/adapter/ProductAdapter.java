/*
 * Lists a shop's products in a RecyclerView and lets the user change how many of each go in the
 * cart. Each bind reads the product's current count from CartUtil and writes it into the model, so
 * rows follow the cart even when it changes elsewhere. The plus and minus buttons update the
 * model, rebind the row, push a CartModel with the new count to CartUtil's add or subtract cache,
 * and refresh the cart count bar. The plus path also passes the product image view and URL to
 * refreshBarCardCount. Tapping the image asks the fragment, when it is a ShopFm, to open the
 * product's details.
 */
package com.ralrarix.customer.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melvetix.activity.BaseFragmentActivity;
import com.melvetix.fragment.BaseFragment;
import com.melvetix.util.BigDecimalUtil;
import com.melvetix.util.CommonUtil;
import com.melvetix.util.StringUtil;
import com.melvetix.util.ToastUtil;
import com.ralrarix.customer.CartUtil;
import com.ralrarix.customer.R;
import com.ralrarix.customer.fragment.ShopFm;
import com.ralrarix.customer.model.CartModel;
import com.ralrarix.customer.model.ProductModel;

import java.util.ArrayList;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Public and filled in place by refresh, so anyone holding this reference sees each new page.
     */
    public ArrayList<ProductModel> data;
    private BaseFragmentActivity mainGroup;
    public int lastSelectedPosition = 0;

    public ProductAdapter(BaseFragmentActivity mainGroup, BaseFragment fragment, ArrayList<ProductModel> data){
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.data = data;


    }

    /**
     * Only used in onClick, where it must be a ShopFm for image taps to do anything.
     */
    private BaseFragment fragment;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_product_list_item, parent, false);
        ViewHolder viewHolder =(ViewHolder)convertView.getTag();
        if(viewHolder == null){
            viewHolder =new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        return viewHolder;
    }

    /**
     * Page 1 clears and refills the same list object rather than replacing it, and later pages
     * append. A null list is replaced by a new one whatever the page number.
     */
    public void refresh(ArrayList<ProductModel> tempList,int pageNumber){
        if(data!=null&&pageNumber!=1){
            data.addAll(tempList);
        }else{
            if(data!=null) {
                data.clear();
            } else {
                data = new ArrayList<>();
            }
            data.addAll(tempList);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProductModel productModel = data.get(position);
        // The cart, not the model, is the source of the count: a count changed on another screen
        // shows here on the next bind.
        int selectNum = CartUtil.getProductSelectNumById(productModel.getId());
        productModel.setSelectNum(selectNum);
        data.get(position).setSelectNum(selectNum);

        if (!StringUtil.isEmpty(productModel.getImgUrl())) {
            // A fixed size query is appended to the image URL before loading.
            holder.productSdv.setImageURI(Uri.parse(productModel.getImgUrl()+"?imageView2/2/w/240"));
        } else {
            // Without a URL the row's image is cleared, so a recycled row shows no other product's.
            holder.productSdv.setImageURI((Uri) null);
        }

        holder.productNameTv.setText(productModel.getName());
        holder.specificationTv.setText(productModel.getSpecification());
        holder.actualPriceTv.setText("￥"+ BigDecimalUtil.formatPrice(productModel.getActualPrice()));
        // When the actual price equals the original, only one price is shown; otherwise the
        // original price appears beside it.
        if(productModel.getActualPrice().equals(productModel.getOriginalPrice())){
            holder.originalPriceTv.setVisibility(View.GONE);
        }else{
            holder.originalPriceTv.setVisibility(View.VISIBLE);
            holder.originalPriceTv.setText("￥"+BigDecimalUtil.formatPrice(productModel.getOriginalPrice()));
        }

        if(productModel.isBogo()){
            holder.isBogoBt.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the badge's space, unlike the GONE used for the choice badge, so the
            // row layout doesn't shift.
            holder.isBogoBt.setVisibility(View.INVISIBLE);
        }

        if(productModel.isChoice()){
            holder.isChoiceTv.setVisibility(View.VISIBLE);
        }else{
            holder.isChoiceTv.setVisibility(View.GONE);
        }

        // The minus button and count appear only once at least one unit is in the cart.
        if(productModel.getSelectNum() > 0){
            holder.subIv.setVisibility(View.VISIBLE);
            holder.selectNumTv.setVisibility(View.VISIBLE);
            holder.selectNumTv.setText(productModel.getSelectNum()+"");
        }else{
            holder.subIv.setVisibility(View.GONE);
            holder.selectNumTv.setVisibility(View.GONE);
        }

        if(productModel.isCanBuy()){
            holder.actionNumberContainer.setVisibility(View.VISIBLE);
            holder.canBuyFalseTv.setVisibility(View.GONE);
        }else{
            holder.actionNumberContainer.setVisibility(View.GONE);
            holder.canBuyFalseTv.setVisibility(View.VISIBLE);
        }

        holder.selectNumTv.setText(selectNum + "");

        //设置Tag
        holder.productSdv.setTag(position);
        // The image and minus views carry the position, but the plus view carries the image view
        // itself. That way onClick reaches the position through the image's tag and also has the
        // view to pass to refreshBarCardCount.
        holder.subIv.setTag(position);
        holder.addIv.setTag(holder.productSdv);

        //绑定事件
        holder.subIv.setOnClickListener(this);
        holder.addIv.setOnClickListener(this);
        holder.productSdv.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.add_iv:

                if(v.getTag() != null){
                    View aProductIv = (View)v.getTag();
                    // The position is two tags deep: plus view to image view, image view to
                    // Integer.
                    int aPosition = (Integer)aProductIv.getTag();
                    ProductModel aPM = data.get(aPosition);
                    int aSelectNum = aPM.getSelectNum();
                    // aSelectNum is the count after this tap. With 5 in stock and 5 selected it
                    // becomes 6, which exceeds stock, so a toast is shown and the switch is left
                    // before anything changes.
                    aSelectNum++;

                    //当选择数量大于商品库存，显示提示
                    if(aSelectNum > aPM.getStockOnHand()){
                        ToastUtil.showToast(mainGroup, mainGroup.getString(R.string.stock_on_hand));
                        break;
                    }

                    // The model is updated and the row rebound before the cart cache, so the count
                    // shows at once.
                    data.get(aPosition).setSelectNum(aSelectNum);
                    notifyItemChanged(aPosition);
                    CartModel cardModel = new CartModel();
                    cardModel.setId(aPM.getId());
                    cardModel.setSelectNum(aSelectNum);
                    CartUtil.addCardCache(cardModel);

                    // 80dp is converted to pixels for this screen and passed with the image view
                    // and URL.
                    int aWidthOrHeight = CommonUtil.dip2px(mainGroup, 80.0F);
                    CartUtil.refreshBarCardCount(aProductIv, aPM.getImgUrl(), aWidthOrHeight);
                }

                break;
            case R.id.product_sdv:

                if(v.getTag() != null){

                    int position = (Integer)v.getTag();
                    if(fragment instanceof ShopFm){
                        ((ShopFm) fragment).goProductDetail(data.get(position));
                    }
                }


                break;
            case R.id.sub_iv:

                if(v.getTag() != null){
                    int aPosition = (Integer)v.getTag();
                    ProductModel aPM = data.get(aPosition);
                    int aSelectNum = aPM.getSelectNum();

                    // At zero the tap does nothing, so the count never goes below zero from here.
                    if(aPM.getSelectNum() > 0){
                        aSelectNum--;
                        data.get(aPosition).setSelectNum(aSelectNum);
                        notifyItemChanged(aPosition);
                        CartModel cardModel = new CartModel();
                        cardModel.setId(aPM.getId());
                        cardModel.setSelectNum(aSelectNum);
                        CartUtil.subCardCache(cardModel);
                        // Unlike the plus path, the bar is refreshed with the no-argument variant,
                        // without an image view or URL.
                        CartUtil.refreshBarCardCount();

                    }
                }

                break;

        }


    }

    /**
     * Static, so holders keep no reference to the adapter; its private fields are still reachable
     * from the outer class.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView productSdv;
        private TextView isChoiceTv;
        private TextView productNameTv;
        private TextView specificationTv;
        private TextView actualPriceTv;
        private TextView originalPriceTv;
        private ImageView subIv;
        private TextView selectNumTv;
        private ImageView addIv;
        private Button isBogoBt;
        private View itemContainer;
        private View actionNumberContainer;
        private TextView canBuyFalseTv;

        public ViewHolder(View itemView) {
            super(itemView);
            productSdv = (SimpleDraweeView) itemView.findViewById(R.id.product_sdv);
            isChoiceTv = (TextView) itemView.findViewById(R.id.is_choice_tv);
            productNameTv = (TextView) itemView.findViewById(R.id.product_name_tv);
            specificationTv = (TextView) itemView.findViewById(R.id.specification_tv);
            actualPriceTv = (TextView) itemView.findViewById(R.id.actual_price_tv);
            originalPriceTv = (TextView) itemView.findViewById(R.id.original_price_tv);
            selectNumTv = (TextView) itemView.findViewById(R.id.select_num_tv);
            canBuyFalseTv = (TextView) itemView.findViewById(R.id.can_buy_false_tv);

            isBogoBt = (Button)itemView.findViewById(R.id.is_bogo_bt);
            subIv = (ImageView) itemView.findViewById(R.id.sub_iv);
            addIv = (ImageView) itemView.findViewById(R.id.add_iv);
            itemContainer = itemView.findViewById(R.id.item_container);
            actionNumberContainer = itemView.findViewById(R.id.action_number_container);

        }
    }
}

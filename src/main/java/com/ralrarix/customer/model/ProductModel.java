/*
 * Holds one product's display and purchase fields and carries them between Android components as a
 * Parcel. Every field has a plain getter and setter with no checks or conversions. Quantity and
 * both prices therefore stay as whatever strings were stored. writeToParcel and the protected
 * Parcel constructor form a pair: the constructor reads the fields back in exactly the order they
 * are written. CREATOR is how the platform reaches that constructor, and ProductParser fills
 * instances from JSON lists.
 */
package com.ralrarix.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductModel implements Parcelable {

    private String id;
    private String name;

    /**
     * Quantity and both prices are kept as strings, not numbers, so callers must parse them before
     * any arithmetic; nothing here rejects an empty or malformed value.
     */
    private String quantity;
    private String actualPrice;
    private String originalPrice;
    private String specification;
	/**
	 * 是否可以购买
	 */
    private boolean isCanBuy;
    private boolean isBogo;
    private boolean isChoice;
    private String imgUrl;
    private String productDetail;

    /** 选择该商品的数量；默认就是0 */
    private int selectNum;
    /** 该商品库存 */
    private int stockOnHand;

    /** 是否可转仓处理，true可转仓 */
    private boolean ofStore;
    /** 是否有库存 */
    private boolean hasStock;

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(String actualPrice) {
        this.actualPrice = actualPrice;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public boolean isCanBuy() {
        return isCanBuy;
    }

    public void setIsCanBuy(boolean isCanBuy) {
        this.isCanBuy = isCanBuy;
    }

    public boolean isBogo() {
        return isBogo;
    }

    public void setIsBogo(boolean isBogo) {
        this.isBogo = isBogo;
    }

    public boolean isChoice() {
        return isChoice;
    }

    public void setIsChoice(boolean isChoice) {
        this.isChoice = isChoice;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getProductDetail() {
        return productDetail;
    }

    public void setProductDetail(String productDetail) {
        this.productDetail = productDetail;
    }

    public int getSelectNum() {
        return selectNum;
    }

    public void setSelectNum(int selectNum) {
        this.selectNum = selectNum;
    }

    public int getStockOnHand() {
        return stockOnHand;
    }

    public void setStockOnHand(int stockOnHand) {
        this.stockOnHand = stockOnHand;
    }

    public boolean isOfStore() {
        return ofStore;
    }

    public void setOfStore(boolean ofStore) {
        this.ofStore = ofStore;
    }

    public boolean isHasStock() {
        return hasStock;
    }

    public void setHasStock(boolean hasStock) {
        this.hasStock = hasStock;
    }

    /**
     * Leaves every String null, every int 0 and every boolean false; the Parcel constructor is
     * protected and is reached from outside through CREATOR.
     */
    public ProductModel() {}

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings, ints and bytes, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the parcel format, and the Parcel constructor must read the same
        // fields in the same order. Adding, removing or reordering a field needs the same change
        // in both places, or every later field is read from the wrong position.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.quantity);
        dest.writeString(this.actualPrice);
        dest.writeString(this.originalPrice);
        dest.writeString(this.specification);
        // Each boolean is written as one byte, 1 for true and 0 for false, to match the readByte
        // calls on the read side.
        dest.writeByte(this.isCanBuy ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isBogo ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isChoice ? (byte) 1 : (byte) 0);
        dest.writeString(this.imgUrl);
        dest.writeString(this.productDetail);
        // The two counts are written as ints after productDetail; a selectNum of 3 and a
        // stockOnHand of 10 come back as 3 and 10 only because the constructor reads them at this
        // same point.
        dest.writeInt(this.selectNum);
        dest.writeInt(this.stockOnHand);
        dest.writeByte(this.ofStore ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasStock ? (byte) 1 : (byte) 0);
    }

    protected ProductModel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.quantity = in.readString();
        this.actualPrice = in.readString();
        this.originalPrice = in.readString();
        this.specification = in.readString();
        // Any nonzero byte reads as true, so the 1 written for true and the 0 for false round-trip
        // exactly.
        this.isCanBuy = in.readByte() != 0;
        this.isBogo = in.readByte() != 0;
        this.isChoice = in.readByte() != 0;
        this.imgUrl = in.readString();
        this.productDetail = in.readString();
        this.selectNum = in.readInt();
        this.stockOnHand = in.readInt();
        this.ofStore = in.readByte() != 0;
        this.hasStock = in.readByte() != 0;
    }

    /**
     * Factory the platform uses to unparcel this type; newArray only allocates, so each slot
     * starts as null.
     */
    public static final Creator<ProductModel> CREATOR = new Creator<ProductModel>() {
        @Override
        public ProductModel createFromParcel(Parcel source) {
            return new ProductModel(source);
        }

        @Override
        public ProductModel[] newArray(int size) {
            return new ProductModel[size];
        }
    };
}

/*
 * Lets code outside the screens update whichever fragments or main activity are on the app's
 * stacks. Each static method looks the screen up by class through AppFragmentManager or
 * AppManager, casts it, and calls its load or update method only when one is found. Nothing is
 * cached, so each call sees the stacks as they are at that moment, and a screen not on the stack
 * simply misses the update.
 */
package com.ralrarix.customer.task;

import com.melvetix.AppFragmentManager;
import com.melvetix.AppManager;
import com.ralrarix.customer.activity.MainActivity;
import com.ralrarix.customer.fragment.AddressFm;
import com.ralrarix.customer.fragment.AddressSwitchFm;
import com.ralrarix.customer.fragment.HomeFm;
import com.ralrarix.customer.fragment.ShopCartFm;
import com.ralrarix.customer.fragment.ShopFm;
import com.ralrarix.customer.model.ProductTypeModel;

/**
 * 刷新
 */
public class RefreshTask {

    /**
     * A null lookup means no AddressFm is on the stack, and the call does nothing.
     */
    public static void refreshAddressFm() {
        AddressFm addressFm = (AddressFm) AppFragmentManager.getAppManager().getStrackFragment(AddressFm.class);
        if (addressFm != null) {
            addressFm.loadData();
        }
    }

    public static void refreshAddressSwitchFm() {
        AddressSwitchFm addressSwitchFm = (AddressSwitchFm) AppFragmentManager.getAppManager().getStrackFragment(AddressSwitchFm.class);
        if (addressSwitchFm != null) {
            addressSwitchFm.loadData();
        }
    }

    /**
     * Pushes the same title to both HomeFm and ShopFm. Each lookup is checked on its own, so a
     * missing HomeFm does not stop ShopFm from being updated.
     */
    public static void refreshLocationTitle(String location_title) {
        HomeFm homeFm = (HomeFm) AppFragmentManager.getAppManager().getStrackFragment(HomeFm.class);
        if (homeFm != null) {
            homeFm.setLocationTitle(location_title);
        }
        ShopFm shopFm = (ShopFm) AppFragmentManager.getAppManager().getStrackFragment(ShopFm.class);
        if (shopFm != null) {
            shopFm.setLocationTitle(location_title);
        }
    }

    public static void refreshHomeFm() {
        HomeFm homeFm = (HomeFm) AppFragmentManager.getAppManager().getStrackFragment(HomeFm.class);
        if (homeFm != null) {
            homeFm.loadData();
        }
    }
    /**
     * Unlike the other refresh methods, this one calls reloadData rather than loadData.
     */
    public static void refreshShopFm() {
        ShopFm shopFm = (ShopFm) AppFragmentManager.getAppManager().getStrackFragment(ShopFm.class);
        if (shopFm != null) {
            shopFm.reloadData();
        }
    }
    /**
     * Calls nearNotService on HomeFm and then on ShopFm, each only if it is on the stack.
     */
    public static void nearNoService() {
        HomeFm homeFm = (HomeFm) AppFragmentManager.getAppManager().getStrackFragment(HomeFm.class);
        if (homeFm != null) {
          homeFm.nearNotService();
        }
        ShopFm shopFm = (ShopFm) AppFragmentManager.getAppManager().getStrackFragment(ShopFm.class);
        if (shopFm != null) {
            shopFm.nearNotService();
        }
    }

    /**
     * Looks MainActivity up on the activity stack, not the fragment stack, then calls getNearStore
     * on it.
     */
    public static void refreshMainActivity() {
        MainActivity mainActivity = (MainActivity) AppManager.getAppManager().getStrackActivity(MainActivity.class);
        if (mainActivity != null) {
            mainActivity.getNearStore();
        }
    }
    /**
     * 刷新购物车
     * */
    public static void refreshShopCartFm() {
        ShopCartFm shopCartFm = (ShopCartFm) AppFragmentManager.getAppManager().getStrackFragment(ShopCartFm.class);
        if (shopCartFm != null) {
            shopCartFm.loadData();
        }
    }

    /**
     * Forwards the empty flag to ShopCartFm when it is on the stack; otherwise the flag is
     * dropped.
     */
    public static void shoppingCartEmtpy(boolean isEmpty){
        ShopCartFm shopCartFm = (ShopCartFm) AppFragmentManager.getAppManager().getStrackFragment(ShopCartFm.class);
        if (shopCartFm != null) {
          shopCartFm.shoppingCartEmpty(isEmpty);
        }
    }
    /**
     * 去购买
     * */
    public static void goShopFm(ProductTypeModel productTypeModel){
        // Switches MainActivity to tab index 1 first, then switches ShopFm's product type. The tab
        // switch is skipped when the activity or its tabHost is null, but the ShopFm step still
        // runs whenever ShopFm is found.
        MainActivity mainActivity = (MainActivity) AppManager.getAppManager().getStrackActivity(MainActivity.class);
        if (mainActivity != null&&mainActivity.tabHost!=null) {
            mainActivity.tabHost.setCurrentTab(1);
        }
        ShopFm shopFm = (ShopFm) AppFragmentManager.getAppManager().getStrackFragment(ShopFm.class);
        if (shopFm != null) {
            shopFm.switchProductType(productTypeModel);
        }
    }

    /**
     * Switches to tab 1 only, leaving ShopFm's current product type unchanged.
     */
    public static void goShopFm(){
        MainActivity mainActivity = (MainActivity) AppManager.getAppManager().getStrackActivity(MainActivity.class);
        if (mainActivity != null&&mainActivity.tabHost!=null) {
            mainActivity.tabHost.setCurrentTab(1);
        }
    }

}

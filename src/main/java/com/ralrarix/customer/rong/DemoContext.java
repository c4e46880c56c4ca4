/*
 * Holds one process-wide instance carrying the application context, its default shared
 * preferences, a stored location callback, and lazily created maps of groups and users keyed by
 * string. init builds that instance from a context and registers a location provider with RongIM.
 * getInstance then hands back whatever instance the static field holds.
 */
package com.ralrarix.customer.rong;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIM.LocationProvider.LocationCallback;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;

public class DemoContext {
	public Context mContext;
	private static DemoContext mDemoContext;
	private SharedPreferences mPreferences;

	private LocationCallback mLastLocationCallback;

	private DemoContext(){

	}

	/**
	 * Returns the current shared instance. If init has not run yet, it creates one through the
	 * no-arg constructor, which leaves mContext and mPreferences null, so getSharedPreferences
	 * would return null.
	 */
	public static DemoContext getInstance(){
		if(mDemoContext==null){
			mDemoContext = new DemoContext();
		}
		return mDemoContext;
	}

	/**
	 * Assigns the static field itself, so the instance is reachable before
	 * RongIM.setLocationProvider runs; init then stores the same object again.
	 */
	private DemoContext(Context context){
		mContext = context;
		mDemoContext = this;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		RongIM.setLocationProvider(new LocationProvider());
	}
	
	
	/**
	 * Call this before getInstance to get an instance with preferences. Calling it again replaces
	 * the instance and drops any stored callback and maps.
	 */
	public static void init(Context context){
		mDemoContext = new DemoContext(context);
	}
	
	public SharedPreferences getSharedPreferences(){
		return mPreferences;
	}
	
	
	public LocationCallback getLastLocationCallback() {
		return mLastLocationCallback;
	}

	public void setLastLocationCallback(LocationCallback mLastLocationCallback) {
		this.mLastLocationCallback = mLastLocationCallback;
	}

	/**
	 * An inner, non-static provider, handed to RongIM by the context constructor.
	 */
	class LocationProvider implements RongIM.LocationProvider{

        @Override
        public void onStartLocation(Context context, LocationCallback locationCallback) {
        	
        }
    }
	
	private HashMap<String, Group> groupMap ;  
	public void setGroupMap(HashMap<String, Group> groupMap) {  
	    this.groupMap = groupMap;  
	}  
	/**
	 * Creates the map on the first put, so getGroupMap returns null until either setter has run; a
	 * duplicate key replaces the earlier group.
	 */
	public void setGroupMap(String key, Group value) {  
		if(groupMap==null){
			groupMap = new HashMap<String, Group>();
		}
	    groupMap.put(key, value);  
	}  
	public HashMap<String, Group> getGroupMap() {  
	    return groupMap;  
	}
	
	
	private HashMap<String, UserInfo> userMap ;  
	public void setUserMapMap(HashMap<String, UserInfo> userMap ) {  
	    this.userMap = userMap ;  
	}  
	/**
	 * Lazily creates the user map like the group setter; a duplicate key replaces the earlier
	 * UserInfo.
	 */
	public void setUserMap(String key, UserInfo value) {  
		if(userMap==null){
			userMap = new HashMap<String, UserInfo>();
		}
	    userMap.put(key, value);  
	}  
	public HashMap<String, UserInfo> getUserMap() {  
	    return userMap;  
	}


}

/*
 * Keeps the app's store list, the selected store and alert bookkeeping in static fields, backed by
 * the private SharedPreferences file "stores.archive". initializeStores must run first: it sets
 * the context that every save uses and creates the restaurant and hotel lists that processStores
 * fills. addStore and setAllStores rebuild those two lists by splitting allStores on isHotel, so
 * getRestaurants, getHotels and getDefaultStore only reflect stores passed through them.
 * setCurrentStore writes the store list, the current store and the timestamps, while
 * setNumberOfAlerts and saveTimestamps each write only their own keys.
 */
package com.dalvaren.inmotion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dalvaren.inmotion.Api.Response.AlertListResponse;
import com.dalvaren.inmotion.Api.Response.Store;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  Class to handle all stores
 *
 */
public class Stores {

    /**
     * Derived views of allStores, rebuilt only by processStores, so both are empty right after
     * initializeStores even when a saved list was read.
     */
    private static List<Store> restaurants, hotels;
    @SerializedName("allStores")
    private static List<Store> allStores;
    static @SerializedName("currentStore")
    Store currentStore;
    @SerializedName("latestAlertTimeStamp")
    static long latestAlertTimeStamp;
    @SerializedName("latestIndicatorTimeStamp")
    static long latestIndicatorTimeStamp;
    @SerializedName("numberOfAlerts")
    private static int numberOfAlerts;
    public static boolean showAlertBadge;
    private static Activity activity;
    public static List<AlertListResponse.Alert> alertsList = null;
    
    private static Context context;

    /**
     * Reads the saved store list and counters, or starts an empty list when none was saved. A
     * missing currentStore becomes a placeholder named "null" with location id zero, so
     * currentStore() is non-null afterwards.
     */
    public static void initializeStores(Context inContext, Activity activity) {
        context = inContext;
        Stores.activity = activity;
        Stores.restaurants = new ArrayList<Store>();
        Stores.hotels = new ArrayList<Store>();
        SharedPreferences sharedPref = context.getSharedPreferences("stores.archive", Context.MODE_PRIVATE);
        String allStoresString = sharedPref.getString("allStores",null);
        if (allStoresString!=null) {
            Gson gson = new Gson();
            allStores = gson.fromJson(allStoresString, new TypeToken<List<Store>>() {}.getType());
            if (currentStore==null) {
                currentStore = new Store("null", BigInteger.ZERO, null);
            }
        } else {
            allStores = new ArrayList<Store>();
            currentStore = new Store("null", BigInteger.ZERO, null);
        }

        // Absent keys read as 0, so a fresh install starts with zero timestamps and zero alerts.
        latestAlertTimeStamp = sharedPref.getLong("latestAlertTimeStamp",0);
        latestIndicatorTimeStamp = sharedPref.getLong("latestIndicatorTimeStamp",0);
        numberOfAlerts = sharedPref.getInt("numberOfAlerts",0);
    }

    public static Store addStore(String name, BigInteger locationId, BigInteger revenueCenterId) {
        Store s = new Store(name,locationId,revenueCenterId);
        allStores.add(s);
        processStores();
        return s;
    }

    public static Store addStore(Store store) {
        allStores.add(store);
        processStores();
        return store;
    }

    /**
     * With exactly one store, that store is returned whatever rvcId is. Otherwise the result is
     * the first store whose non-null revenue centre id equals rvcId, or null; rvcId itself must be
     * non-null for the loop.
     */
    public static Store storeByRevenueCenterId(BigInteger rvcId) {
        if (allStores.size()==1) {
            return allStores.get(0);
        }
        for (Store store : allStores) {
            if ((store.getRevenueCentreId() != null) && rvcId.equals(store.getRevenueCentreId())) {
                return store;
            }
        }
        return null;
    }

    /**
     * Same single-store shortcut as storeByRevenueCenterId. The loop calls equals on each store's
     * location id, so every stored store needs one.
     */
    public static Store storeByLocationId(BigInteger locationId) {
        if (allStores.size()==1) {
            return allStores.get(0);
        }
        for (Store store : allStores) {
            if (store.getLocationId().equals(locationId)) {
                return store;
            }
        }
        return null;
    }

    public static boolean hasMultipleLocations() {
        return (Stores.allStores.size() > 1);
    }

    public static Store currentStore() { return currentStore; }

    public static void setLatestAlertTimeStamp(long t) {
        latestAlertTimeStamp = t;
    }

    public static long getLatestAlertTimeStamp() {
        return latestAlertTimeStamp;
    }

    public static void setLatestIndicatorTimeStamp(long t) {
        latestIndicatorTimeStamp = t;
    }

    public static long getLatestIndicatorTimeStamp() {
        return latestIndicatorTimeStamp;
    }

    public static int getNumberOfAlerts() { return  numberOfAlerts; }

    /**
     * Ignores null and the store that is already current; any other store becomes current, and
     * save() then persists the list, that store and the timestamps. currentStore must be non-null
     * here, which initializeStores ensures.
     */
    public static void setCurrentStore(Store s) {
        if (s!=null && currentStore!=s) {
            if (!currentStore.getLocationId().equals(s.getLocationId()) && !s.getLocationId().equals(BigInteger.ZERO)) {
                currentStore = s;
            } else {
                currentStore = s;
            }
            save();
        }
    }

    private static boolean save() {
        Gson gson = new Gson();
        SharedPreferences sharedPref  = context.getSharedPreferences("stores.archive", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        String json = gson.toJson(allStores);
        editor.putString("allStores",json);
        json = gson.toJson(currentStore);
        editor.putString("currentStore",json);
        // The timestamps are committed first through their own editor. Because of &&, this editor
        // is committed only if that succeeds, and the result is true only when both commits
        // succeed.
        return saveTimestamps() && editor.commit();
    }
    public static boolean saveTimestamps() {
        SharedPreferences sharedPref  = context.getSharedPreferences("stores.archive", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("latestAlertTimeStamp", latestAlertTimeStamp);
        editor.putLong("latestIndicatorTimeStamp", latestIndicatorTimeStamp);
        return editor.commit();
    }

    /**
     * Updates the count, refreshes MainActivity's badges before persisting, and returns whether
     * the commit succeeded.
     */
    public static boolean setNumberOfAlerts(int n) {
        numberOfAlerts = n;

        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).updateAllAlertTopBarBadges();
        }

        SharedPreferences sharedPref  = context.getSharedPreferences("stores.archive", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("numberOfAlerts", numberOfAlerts);
        return editor.commit();
    }

    public static List<Store> getAllStores() { return allStores; }

    public static void setAllStores(List<Store> stores) {
        allStores = stores;
        processStores();
    }

    /**
     * Stamps each store's type to match isHotel, so every store lands in exactly one of the two
     * lists.
     */
    private static void processStores() {
        hotels.clear();
        restaurants.clear();
        for (Store s : allStores) {
            if (s.isHotel()) {
                s.setType(Store.Type.HOTEL);
                hotels.add(s);
            } else {
                s.setType(Store.Type.FOOD_BEV);
                restaurants.add(s);
            }
        }
    }

    public static List<Store> getRestaurants() { return restaurants; }

    public static List<Store> getHotels() {
        return hotels;
    }
    
    public static boolean isHotelsAvailable() {
        return !hotels.isEmpty();
    }

    /**
     * Empties the three lists but leaves currentStore, the timestamps and the alert count
     * unchanged; nothing is saved.
     */
    public static void clear() {
        allStores.clear();
        hotels.clear();
        restaurants.clear();
    }

    /**
     * Prefers the first restaurant, then the first hotel, and returns null when processStores has
     * filled neither list.
     */
    public static Store getDefaultStore() {
        if (restaurants.size()>0) {
            return restaurants.get(0);
        } else if (hotels.size()>0) {
            return hotels.get(0);
        } else {
            return null;
        }
    }
    
}

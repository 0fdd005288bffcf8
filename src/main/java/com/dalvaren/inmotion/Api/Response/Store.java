/*
 * Holds one store from the API as Gson maps it from snake_case JSON keys, with getters and setters
 * for the rest of the app. A store built in code runs defaultValues and then gets its name and two
 * ids. Gson fills instances from JSON without calling that constructor, because there is no
 * no-argument one. getId combines the two ids into one int, and getSalesDirection overrides the
 * stored direction for hotels.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;
import com.dalvaren.inmotion.Utilities.Utils;

import java.math.BigInteger;

public class Store {
    //Sub objects
    public enum Type implements Utils.IEnumerator {
        FOOD_BEV(),
        HOTEL();

        @Override
        public int valueOf() {
            return (this == Type.FOOD_BEV) ? 1 : 2;
        }
    }

    @SerializedName("location_id")
    private BigInteger locationId;
    @SerializedName("revenue_center_id")
    private final BigInteger revenueCentreId;
    @SerializedName("name")
    private String name;
    @SerializedName("sales_today")
    private String salesToday;
    @SerializedName("sales_direction")
    private Integer salesDirection;
    @SerializedName("rank")
    private Integer rank;
    @SerializedName("has_hourly_labor")
    private boolean hasHourlyLabor;
    @SerializedName("is_hotel")
    private boolean isHotel;
    @SerializedName("has_alert")
    private boolean hasAlert;
    @SerializedName("has_indicator")
    private boolean hasIndicator;
    @SerializedName("hide_labor_control")
    private boolean hideLaborControl;
    private int hashCode;
    private Type mType;

    @SerializedName("has_kds")
    private boolean hasKds;
    @SerializedName("is_qsr")
    private boolean isQsr;
    @SerializedName("has_labor")
    private boolean hasLabor;
    @SerializedName("has_support")
    private boolean hasSupport;

    /**
     * defaultValues runs first so the flags, counters and sales text have values, and the name and
     * ids are then assigned over them.
     */
    public Store(String name, BigInteger mLocationId, BigInteger mRevenueCenterId) {
        defaultValues();
        this.name = name;
        this.locationId = mLocationId;
        this.revenueCentreId = mRevenueCenterId;

        hashCode = 0;
    }

    /**
     * Overwrites the store's sales, rank and feature flags with fixed sample values, such as sales
     * text YES and rank 2. Name, ids, isHotel, hasAlert and hasIndicator are left as they were.
     */
    public static void testStore(Store store) {
        store.salesToday = "YES";
        store.salesDirection = 1;
        store.rank = 2;
        store.hasKds = true;
        store.isQsr = false;
        store.hasLabor = true;
        store.hasHourlyLabor = true;
        store.hasSupport = true;
    }

    /**
     * Sets sales text to empty, counters to 0 and most flags to false. hasAlert, hasIndicator and
     * hideLaborControl are not touched here.
     */
    void defaultValues() {
        salesToday = "";
        salesDirection = 0;
        rank = 0;
        hasKds = false;
        isQsr = false;
        hasLabor = false;
        hasHourlyLabor = false;
        hasSupport = false;
        isHotel = false;
    }

    public String getName() {
        return name;
    }

    public void setName(String mName) {
        this.name = mName;
    }

    public BigInteger getLocationId() {
        return locationId;
    }

    public BigInteger getRevenueCentreId() {
        return revenueCentreId;
    }

    public String getSalesToday() {
        return salesToday;
    }

    public Integer getRank() {
        return rank;
    }

    public Integer getSalesDirection() {
        // Hotels always report direction 2 whatever is stored. Other stores return the stored
        // value, which is null if the JSON omitted the key or sent null.
        return isHotel() ? Integer.valueOf(2) : salesDirection;
    }

    public boolean isHasKds() {
        return hasKds;
    }

    public boolean isQsr() {
        return isQsr;
    }

    public boolean isHasLabor() {
        return hasLabor;
    }

    public boolean isHasSupport() {
        return hasSupport;
    }

    public boolean isHasHourlyLabor() {
        return hasHourlyLabor;
    }

    public boolean isHotel() {
        return isHotel;
    }

    public void setLocationId(BigInteger locationId) {
        this.locationId = locationId;
    }

    public void setSalesToday(String sales_today) {
        this.salesToday = sales_today;
    }

    public void setSalesDirection(Integer sales_direction) {
        this.salesDirection = sales_direction;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public void setHasKds(boolean has_kds) {
        this.hasKds = has_kds;
    }

    public void setQsr(boolean qsr) {
        this.isQsr = qsr;
    }

    public void setHasLabor(boolean hasLabor) {
        this.hasLabor = hasLabor;
    }

    public void setHasHourlyLabor(boolean hasHourlyLabor) {
        this.hasHourlyLabor = hasHourlyLabor;
    }

    public void setHasSupport(boolean hasSupport) {
        this.hasSupport = hasSupport;
    }

    public boolean isHasAlert() {
        return hasAlert;
    }

    public void setHasAlert(boolean hasAlert) {
        this.hasAlert = hasAlert;
    }

    public boolean isHasIndicator() {
        return hasIndicator;
    }

    public void setHasIndicator(boolean hasIndicator) {
        this.hasIndicator = hasIndicator;
    }

    public void setHotel(boolean hotel) {
        isHotel = hotel;
    }

    //---- Helper

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        mType = type;
    }

    public boolean isHideLaborControl() {
        return hideLaborControl;
    }

    public void setHideLaborControl(boolean hideLaborControl) {
        this.hideLaborControl = hideLaborControl;
    }

    /**
     * One id per location and revenue centre, so that archives named by it are per store (the
     * hashCode field is never set).
     */
    public int getId() {
        // The ids are joined as text before hashing, so 12 and 3 give the hash of "12-3", and a
        // null id appears as "null" in that text.
        return (locationId + "-" + revenueCentreId).hashCode();
    }
}

/*
 * Defines the common data of a location menu entry and a generic builder that fills it in steps
 * before a subclass's build creates the item. Builder fields start with defaults: no alert or
 * direction icon, an empty current text and not a hotel. setupItem takes ids from a shared Index
 * whose two counters number hotels and restaurants separately. For hotels it also clears both
 * icons and makes sure the current text ends in a percent sign.
 */
package com.dalvaren.inmotion.SlideMenu;

import com.dalvaren.inmotion.SlideMenu.LocationSlideMenu.AlertIcon;
import com.dalvaren.inmotion.SlideMenu.LocationSlideMenu.DirectionIcon;

import java.math.BigInteger;

public abstract class LocationMenuItem {
    private int id;
    private BigInteger locationID;
    private AlertIcon alertIcon;
    private DirectionIcon salesDirectionIcon;
    private String name;
    private String current;
    private boolean isHotel;

    protected LocationMenuItem (int id, BigInteger locationID, AlertIcon alertIcon, DirectionIcon salesDirectionIcon, String name, String current, boolean isHotel) {
        this.id = id;
        this.locationID = locationID;
        this.alertIcon = alertIcon;
        this.salesDirectionIcon = salesDirectionIcon;
        this.name = name;
        this.current = current;
        this.isHotel = isHotel;
    }

    public int getId() {
        return id;
    }

    public BigInteger getLocationId() {
        return locationID;
    }

    public String getName() {
        return name;
    }

    public LocationSlideMenu.AlertIcon getAlertIcon() {
        return alertIcon;
    }

    public LocationSlideMenu.DirectionIcon getDirectionIcon() {
        return salesDirectionIcon;
    }

    public String getCurrent() {
        return current;
    }

    public boolean isHotel() {
        return isHotel;
    }

    /**
     * Each setter returns the raw Builder so calls can be chained. Subclasses pick the concrete
     * item type through T.
     */
    public static abstract class Builder<T extends LocationMenuItem> {
        protected int id;
        protected BigInteger locationId;
        protected String name;
        /**
         * These defaults apply to any value a subclass leaves unset before building.
         */
        protected AlertIcon alertIcon = AlertIcon.NONE;
        protected DirectionIcon directionIcon = DirectionIcon.NONE;
        protected String current = "";
        protected boolean isHotel = false;

        protected Builder setId(int id) {
            this.id = id;
            return this;
        }

        protected Builder setLocationId(BigInteger locationId) {
            this.locationId = locationId;
            return this;
        }

        protected Builder setName(String name) {
            this.name = name;
            return this;
        }

        protected Builder setCurrent(String current) {
            this.current = current;
            return this;
        }

        protected Builder setAlertIcon(AlertIcon alertIcon) {
            this.alertIcon = alertIcon;
            return this;
        }

        protected Builder setDirectionIcon(DirectionIcon directionIcon) {
            this.directionIcon = directionIcon;
            return this;
        }

        protected Builder setHotel(boolean isHotel) {
            this.isHotel = isHotel;
            return this;
        }

        /**
         * setupItem overwrites any id set earlier, and for hotels any icons as well. Example: with
         * hotelId at 3, a hotel whose current is "85" gets id 3 and current "85%", and hotelId
         * becomes 4. A current of "85%" is kept as is.
         */
        protected void setupItem(Index idx) {
            if (isHotel) {
                setId(idx.hotelId++);
                setDirectionIcon(DirectionIcon.NONE).setAlertIcon(AlertIcon.NONE)
                        .setCurrent(current.endsWith("%") ? current : current + "%");
            } else {
                setId(idx.restaurantId++);
            }
        }

        public abstract T build(Index idx);
    }

    /**
     * One Index passed to several builds gives each kind its own run of ids from 0: hotels 0, 1, 2
     * and restaurants 0, 1 apart.
     */
    static class Index {
        int restaurantId = 0;
        int hotelId = 0;
    }

}

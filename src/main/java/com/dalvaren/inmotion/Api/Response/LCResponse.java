/*
 * Maps a reply whose "LC" key holds a list of per-employee entries. Each entry has an id, a name,
 * a location, day and week hours as strings, and three Boolean flags. Gson fills the inner LC
 * class by the serialized names, and the getters and setters only pass field values through.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;
import java.util.List;

public class LCResponse extends Response {

    @SerializedName("LC")
    private List<LC> lcList;

    public List<LC> getLc() {
        return lcList;
    }

    public void setLc(List<LC> lcList) {
        this.lcList = lcList;
    }

    /**
     * Non-static inner class, so each LC instance is tied to an enclosing LCResponse.
     */
    public class LC {

        @SerializedName("emp_id")
        String empId;

        @SerializedName("emp_name")
        String empName;

        /**
         * Boxed Boolean, so it is null when the key is missing, and unboxing that null throws
         * NullPointerException.
         */
        @SerializedName("is_on_clock")
        Boolean isOnClock;

        public BigInteger getLocationID() {
            return locationID;
        }

        public void setLocationID(BigInteger locationID) {
            this.locationID = locationID;
        }

        /**
         * Held as BigInteger, so the JSON number is read without long overflow.
         */
        @SerializedName("location_id")
        BigInteger locationID;

        /**
         * These two keys are camel case, unlike the snake-case keys around them, and must match
         * the JSON exactly.
         */
        @SerializedName("hrsDay")
        String hoursDay;

        @SerializedName("hrsWeek")
        String hoursWeek;

        @SerializedName("is_near_ot")
        Boolean isNearOt;

        @SerializedName("is_in_ot")
        Boolean isInOt;

        public Boolean getOnClock() {
            return isOnClock;
        }

        public void setOnClock(Boolean onClock) {
            isOnClock = onClock;
        }

        public String getEmpName() {
            return empName;
        }

        public void setEmpName(String empName) {
            this.empName = empName;
        }

        public String getEmpId() {
            return empId;
        }

        public void setEmpId(String empId) {
            this.empId = empId;
        }

        public String getHoursDay() {
            return hoursDay;
        }

        public void setHoursDay(String hoursDay) {
            this.hoursDay = hoursDay;
        }

        public String getHoursWeek() {
            return hoursWeek;
        }

        public void setHoursWeek(String hoursWeek) {
            this.hoursWeek = hoursWeek;
        }

        public Boolean getNearOt() {
            return isNearOt;
        }

        public void setNearOt(Boolean nearOt) {
            isNearOt = nearOt;
        }

        public Boolean getInOt() {
            return isInOt;
        }

        public void setInOt(Boolean inOt) {
            isInOt = inOt;
        }
    }
}

/*
 * Holds a Gson-mapped list of alerts, each mapping JSON keys such as alert_id, currentday and
 * is_alert onto fields and defining its own equality and sort order. equals and hashCode both rely
 * on isAlert, alertType, alertTime and timeStamp only, so two alerts that differ only in id,
 * location, description, day or revenue center count as equal. compareTo orders by currentDay
 * descending, then alerts before non-alerts.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;
import java.util.List;

public class AlertListResponse extends Response {

    @SerializedName("alertList")
    private List<Alert> alertList;

    public List<Alert> getAlertList() {
        return alertList;
    }

    public void setAlertList(List<Alert> alertList) {
        this.alertList = alertList;
    }

    public static class Alert implements Comparable<Alert>{
        @SerializedName("alert_id")
        Integer alertId;

        /**
         * BigInteger, so ids larger than a long still parse.
         */
        @SerializedName("location_id")
        BigInteger locationId;

        @SerializedName("alert_descr")
        String alertDescription;

        @SerializedName("currentday")
        Integer currentDay;

        @SerializedName("alert_time")
        String alertTime;

        @SerializedName("alert_type")
        Integer alertType;

        /**
         * Boxed, so it is null when the key is absent; hashCode, equals and compareTo all read it
         * as a boolean value.
         */
        @SerializedName("is_alert")
        Boolean isAlert;

        @SerializedName("time_stamp")
        String timeStamp;

        @SerializedName("revenue_center_id")
        BigInteger revenueCenterId;

        public Integer getAlertId() {
            return alertId;
        }

        public void setAlertId(Integer alertId) {
            this.alertId = alertId;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
        }

        public BigInteger getLocationId() {
            return locationId;
        }

        public void setLocationId(BigInteger locationId) {
            this.locationId = locationId;
        }

        public String getAlertDescription() {
            return alertDescription;
        }

        public void setAlertDescription(String alertDescription) {
            this.alertDescription = alertDescription;
        }

        public Integer getCurrentDay() {
            return currentDay;
        }

        public String getAlertTime() {
            return alertTime;
        }

        public Integer getAlertType() {
            return alertType;
        }

        public Boolean getIsAlert(){
            return isAlert;
        }

        public BigInteger getRevenueCenterId() {
            return revenueCenterId;
        }

        public void setRevenueCenterId(BigInteger revenueCenterId) {
            this.revenueCenterId = revenueCenterId;
        }

        /**
         * Sums 14, 1 when isAlert is true, the alertType value, the hash codes of alertTime and
         * timeStamp, and 37; all four fields must be non-null, otherwise unboxing or hashing
         * throws NullPointerException.
         */
        @Override
        public int hashCode(){
            int ret = 7*2;
            ret += isAlert ? 1 : 0;
            ret += alertType;
            ret += alertTime.hashCode();
            ret += timeStamp.hashCode();
            ret += 37;
            return ret;
        }

        @Override
        public boolean equals (Object object)
        {
            boolean retVal = false;

            // A non-Alert or null argument leaves retVal false, since instanceof is false for
            // null.
            if (object instanceof Alert){
                Alert alert = (Alert) object;
                retVal = alert.isAlert == isAlert &&
                        alert.alertType.intValue() == alertType.intValue() &&
                        alert.alertTime.equals(alertTime) &&
                        alert.timeStamp.equals(timeStamp);
            }

            return retVal;
        }

        /**
         * Example: day 5 against day 3 returns -1, so the day-5 alert sorts first; on equal days
         * an alert with isAlert true returns -1 against one with false, and equal flags return 0.
         * getCurrentDay and getIsAlert must be non-null on both sides.
         */
        @Override
        public int compareTo(Alert another) {
            int ret = -1;
            if(getCurrentDay().intValue() == another.getCurrentDay().intValue()){
                if(getIsAlert().equals(another.getIsAlert())){
                    ret = 0;
                }
                else if(getIsAlert() && !another.getIsAlert()){
                    ret = -1;
                }
                else{
                    ret = 1;
                }
            }
            else if(getCurrentDay().intValue() < another.getCurrentDay().intValue()){
                ret = 1;
            }
            return ret;
        }
    }
}

/*
 * Maps the JSON detail of one check. Gson fills checkDetail from the checkDetail object, and its
 * header fields, its auth_emp strings and its array of lines become CheckDetail and the inner
 * OrderItem entries. The getters only read. Gson parses the location id and guest count to
 * numbers, and every other value is kept as the string sent.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;
import java.util.List;

public class CheckDetailsResponse extends Response {

    @SerializedName("checkDetail")
    private CheckDetail checkDetail;

    /**
     * Null when the reply had no checkDetail object.
     */
    public CheckDetail getCheckDetail() {
        return checkDetail;
    }

    public void setCheckDetail(CheckDetail checkDetail) {
        this.checkDetail = checkDetail;
    }

    /**
     * time_stamp is when the check was opened, as yyyy-MM-dd'T'HH:mm:ss; time is how long it was
     * open. Amounts stay the strings received.
     */
    public class CheckDetail {
        /**
         * A BigInteger, so an id of any length parses without overflow. A non-numeric location_id
         * makes the Gson parse fail.
         */
        @SerializedName("location_id")
        BigInteger locationId;

        @SerializedName("time_stamp")
        String timeStamp;

        @SerializedName("time")
        String time;

        /**
         * An Integer rather than an int, so a missing guest_count stays null instead of 0. Callers
         * that unbox it must check for null first.
         */
        @SerializedName("guest_count")
        Integer guestCount;

        @SerializedName("sub_total")
        String subTotal;

        @SerializedName("tax")
        String tax;

        @SerializedName("svc_chg")
        String svcChg;

        @SerializedName("total")
        String total;

        @SerializedName("name")
        String name;

        /**
         * Both lists are null when their key is absent and empty when the JSON array is empty, so
         * callers must check for null before iterating.
         */
        @SerializedName("auth_emp")
        List<String> authEmp;

        @SerializedName("items")
        List<OrderItem> orderItems;

        public BigInteger getLocationId() {
            return locationId;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getTime() {
            return time;
        }

        public Integer getGuestCount() {
            return guestCount;
        }

        public String getSubTotal() {
            return subTotal;
        }

        public String getTax() {
            return tax;
        }

        public String getSvcChg() {
            return svcChg;
        }

        public String getTotal() {
            return total;
        }

        public String getName() {
            return name;
        }

        public List<String> getAuthEmp() {
            return authEmp;
        }

        public List<OrderItem> getOrderItems() {
            return orderItems;
        }

        /**
         * One line of the check: getAmount is the quantity ordered ("count").
         */
        public class OrderItem {
            /**
             * count is kept as a String, like price, so a quantity that is not a whole number
             * passes through unchanged.
             */
            @SerializedName("count")
            String amount;

            @SerializedName("name")
            String name;

            @SerializedName("price")
            String price;

            public String getAmount() {
                return amount;
            }

            public String getName() {
                return name;
            }

            public String getPrice() {
                return price;
            }
        }
    }
}

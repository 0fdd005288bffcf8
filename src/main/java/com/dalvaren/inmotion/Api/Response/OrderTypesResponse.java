/*
 * Maps the order-type totals. Gson reads the array under orderTypes into OrderType entries, each a
 * type name and id with its amount and percentage kept as the strings sent.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderTypesResponse extends Response {

    @SerializedName("orderTypes")
    private List<OrderType> orderTypeList;

    /**
     * Null when the orderTypes key is absent.
     */
    public List<OrderType> getOrderTypeList() {
        return orderTypeList;
    }

    public void setOrderTypeList(List<OrderType> orderTypeList) {
        this.orderTypeList = orderTypeList;
    }

    /**
     * The percentage stays the string received and is shown as it is.
     */
    public class OrderType {
        @SerializedName("type")
        String type;

        @SerializedName("amt")
        String amount;

        /**
         * Kept as a String, unlike the Float pct of DiscountsResponse, so a value that is not a
         * number still parses here.
         */
        @SerializedName("pct")
        String percentage;

        @SerializedName("type_id")
        String typeId;

        public String getType() {
            return type;
        }

        public String getAmount() {
            return amount;
        }

        public String getPercentage() {
            return percentage;
        }

        public String getTypeId() {
            return typeId;
        }
    }
}

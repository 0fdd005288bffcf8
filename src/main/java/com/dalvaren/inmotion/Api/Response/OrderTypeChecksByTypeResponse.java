/*
 * Holds the checks found under the key "orderTypeByType" and exposes them through its own
 * getOrderTypeChecks getter.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderTypeChecksByTypeResponse extends ChecksListResponse {
    @SerializedName("orderTypeByType")
    private List<Check> orderTypeChecksByTypeList;

    public List<Check> getOrderTypeChecks() {
        return orderTypeChecksByTypeList;
    }
}

/*
 * Gson target whose storeList array becomes a list of Store objects.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoreResponse extends Response {

    @SerializedName("storeList")
    public List<Store> storeList;
}

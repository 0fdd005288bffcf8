/*
 * Backs the inherited check-list accessors with the tenderByType JSON array, so callers read
 * tenders the same way they read checks.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TenderByTypeResponse extends ChecksListResponse {
    @SerializedName("tenderByType")
    private List<Check> tenderByTypeList;

    @Override
    public List<Check> getChecks() {
        return tenderByTypeList;
    }

    @Override
    public void setChecks(List<Check> checks) {
        this.tenderByTypeList = checks;
    }


}

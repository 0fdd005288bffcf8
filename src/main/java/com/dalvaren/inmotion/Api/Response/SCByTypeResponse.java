/*
 * Stores the checks under the key "SCByType" and overrides getChecks and setChecks, so the
 * inherited list accessors read and write this field.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SCByTypeResponse extends ChecksListResponse {
    @SerializedName("SCByType")
    private List<Check> scByTypeList;

    @Override
    public List<Check> getChecks() {
        return scByTypeList;
    }

    @Override
    public void setChecks(List<Check> scByTypeList) {
        this.scByTypeList = scByTypeList;
    }
}

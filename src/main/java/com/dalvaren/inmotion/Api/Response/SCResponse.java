/*
 * Maps the reply under the JSON key SC. Gson reads that array into SC entries, each a type name
 * and id with an amount kept as the string sent.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SCResponse extends Response {

    @SerializedName("SC")
    private List<SC> scList;

    /**
     * Null when the SC key is absent, so check for null before iterating.
     */
    public List<SC> getScList() {
        return scList;
    }

    public void setScList(List<SC> scList) {
        this.scList = scList;
    }

    public class SC {
        @SerializedName("type_name")
        String typeName;

        @SerializedName("amt")
        String amount;

        @SerializedName("type_id")
        String typeId;

        public String getTypeName() {
            return typeName;
        }

        public String getAmount() {
            return amount;
        }

        public String getTypeId() {
            return typeId;
        }
    }
}

/*
 * Maps the tenders list. Gson reads the array under tenders into Tender entries, each a tender
 * type and its id with the amount as sent.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TendersResponse extends Response {

    @SerializedName("tenders")
    private List<Tender> tendersList;

    public List<Tender> getTendersList() {
        return tendersList;
    }

    public void setTendersList(List<Tender> tendersList) {
        this.tendersList = tendersList;
    }

    public class Tender {
        @SerializedName("type")
        String type;

        /**
         * amt stays a String, so no number format is applied here. Unlike several sibling replies,
         * Tender has no percentage field.
         */
        @SerializedName("amt")
        String amount;

        @SerializedName("type_id")
        String typeId;

        public String getType() {
            return type;
        }

        public String getAmount() {
            return amount;
        }

        public String getTypeId() {
            return typeId;
        }
    }
}

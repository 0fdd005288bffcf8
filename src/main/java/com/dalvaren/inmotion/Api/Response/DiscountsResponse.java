/*
 * Maps the discounts reply. Gson turns the JSON array under discounts into Discount entries, each
 * a discount type with its description, id and amount.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DiscountsResponse extends Response {

    @SerializedName("discounts")
    private List<Discount> discounts;

    public List<Discount> getDiscounts() {
        return discounts;
    }

    public void setDiscounts(List<Discount> discounts) {
        this.discounts = discounts;
    }

    /**
     * "pct" is parsed to a Float that is null when missing.
     */
    public class Discount {
        @SerializedName("type_descr")
        String typeDescription;

        @SerializedName("amt")
        String amount;

        /**
         * Unlike the amount, pct is parsed as a number. A quoted value that is not numeric makes
         * Gson's parse fail for the whole reply.
         */
        @SerializedName("pct")
        Float percentage;

        @SerializedName("type_id")
        String typeId;

        public String getTypeDescription() {
            return typeDescription;
        }

        public String getAmount() {
            return amount;
        }

        public Float getPercentage() {
            return percentage;
        }

        public String getTypeId() {
            return typeId;
        }
    }
}

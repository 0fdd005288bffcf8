/*
 * Maps a list reply. Gson reads the JSON array under discountByType into Discount entries, one per
 * discounted check, each holding the check's id and number with the amount and percentage.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DiscountByTypeResponse extends Response {

    @SerializedName("discountByType")
    private List<Discount> discounts;

    /**
     * Null when the discountByType key is missing, and empty when the array is empty.
     */
    public List<Discount> getDiscounts() {
        return discounts;
    }

    public void setDiscounts(List<Discount> discounts) {
        this.discounts = discounts;
    }

    /**
     * One discounted check. Amount and percentage stay the strings received.
     */
    public class Discount {
        /**
         * check_id and check_num are both Strings, so each keeps the exact form in which it was
         * sent.
         */
        @SerializedName("check_id")
        String checkId;

        @SerializedName("check_num")
        String checkNum;

        @SerializedName("amt")
        String amount;

        @SerializedName("pct")
        String percentage;

        public String getCheckId() {
            return checkId;
        }

        public String getCheckNum() {
            return checkNum;
        }

        public String getAmount() {
            return amount;
        }

        public String getPercentage() {
            return percentage;
        }
    }
}

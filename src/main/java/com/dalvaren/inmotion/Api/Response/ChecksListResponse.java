/*
 * Maps the empChecks array into Check entries with id, number, amount, tip percentage, tip and a
 * history flag, keeping every amount as the server's string. Gson fills the fields through their
 * SerializedName keys, and the setters let the list and its entries be changed after parsing.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChecksListResponse extends Response{

    @SerializedName("empChecks")
    private List<Check> empChecks;

    /**
     * Null when empChecks is absent from the response.
     */
    public List<Check> getChecks() {
        return empChecks;
    }

    public void setChecks(List<Check> checks) {
        this.empChecks = checks;
    }

    public class Check{
        @SerializedName("check_id")
        String checkId;

        @SerializedName("check_num")
        String checkNum;

        @SerializedName("amt")
        String amount;

        /**
         * tip_pct and tip stay strings; no numeric check is made on them when parsing.
         */
        @SerializedName("tip_pct")
        String tipPercent;

        @SerializedName("tip")
        String tip;

        /**
         * Boxed Boolean: null when is_hist is missing, so unboxing the result of getHist without a
         * null check throws.
         */
        @SerializedName("is_hist")
        Boolean isHist;

        public String getCheckId() {
            return checkId;
        }

        public void setCheckId(String checkId) {
            this.checkId = checkId;
        }

        public String getCheckNum() {
            return checkNum;
        }

        public void setCheckNum(String checkNum) {
            this.checkNum = checkNum;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getTipPercent() {
            return tipPercent;
        }

        public void setTipPercent(String tipPercent) {
            this.tipPercent = tipPercent;
        }

        public String getTip() {
            return tip;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }

        public Boolean getHist() {
            return isHist;
        }

        public void setHist(Boolean hist) {
            isHist = hist;
        }


    }
}

/*
 * Maps the checkList array of a lookup result into Check objects carrying id, number, amount, open
 * time and a history flag; only getters exist, so the values come solely from Gson parsing.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckLookupResponse  extends Response{
    @SerializedName("checkList")
    private List<Check> lookupChecks;

    /**
     * Returns null, not an empty list, when the response has no checkList key.
     */
    public List<Check> getChecks() {
        return lookupChecks;
    }

    public class Check{
        @SerializedName("check_id")
        String checkId;

        @SerializedName("check_num")
        String checkNum;

        @SerializedName("amt")
        String amount;

        @SerializedName("open_time")
        String openTime;

        @SerializedName("is_hist")
        Boolean isHist;

        public String getCheckId() {
            return checkId;
        }

        public String getCheckNum() {
            return checkNum;
        }

        public String getAmount() {
            return amount;
        }

        public String getOpenTime(){
            return openTime;
        }

        public Boolean getIsHist() {
            return isHist;
        }
    }
}

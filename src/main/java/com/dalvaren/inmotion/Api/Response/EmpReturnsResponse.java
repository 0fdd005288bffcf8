package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EmpReturnsResponse extends Response {

    @SerializedName("empReturns")
    private List<Return> returnList;

    public List<Return> getReturnList() {
        return returnList;
    }

    public void setReturnList(List<Return> returnList) {
        this.returnList = returnList;
    }

    /**
     * One returned check of the employee. "amt" stays a String as sent, while "pct" is parsed
     * to a Float that is null when missing.
     */
    public class Return {
        @SerializedName("check_id")
        String checkId;

        @SerializedName("check_num")
        String checkNum;

        @SerializedName("amt")
        String amount;

        @SerializedName("pct")
        Float percentage;

        public String getCheckId() {
            return checkId;
        }

        public String getCheckNum() {
            return checkNum;
        }

        public String getAmount() {
            return amount;
        }

        public Float getPercentage() {
            return percentage;
        }
    }
}

package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EmpVoidsResponse extends Response {

    @SerializedName("empVoids")
    private List<EmpVoid> empVoidsList;

    public List<EmpVoid> getEmpVoidsList() {
        return empVoidsList;
    }

    public void setEmpVoidsList(List<EmpVoid> empVoidsList) {
        this.empVoidsList = empVoidsList;
    }

    /**
     * One voided check of the employee. "amt" stays a String as sent, while "pct" is parsed
     * to a Float that is null when missing.
     */
    public class EmpVoid {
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

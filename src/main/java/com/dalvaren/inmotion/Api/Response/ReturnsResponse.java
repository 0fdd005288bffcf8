/*
 * Maps a reply whose "returns" key holds a list of per-employee entries, each with an id, a name,
 * an amount string, a location id and a Float percentage.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;
import java.util.List;

public class ReturnsResponse extends Response {

    @SerializedName("returns")
    private List<Return> returnsList;

    public List<Return> getReturnsList() {
        return returnsList;
    }

    public void setReturnsList(List<Return> returnsList) {
        this.returnsList = returnsList;
    }

    /**
     * Non-static inner class; its fields are package-private and null when their key is absent.
     */
    public class Return {
        @SerializedName("emp_id")
        String empId;

        @SerializedName("emp_name")
        String empName;

        /**
         * The amount is kept as a string while the percentage is a Float, so only the percentage
         * arrives already numeric.
         */
        @SerializedName("amt")
        String amount;

        /**
         * BigInteger lets a location id of any size be read without long overflow.
         */
        @SerializedName("location_id")
        BigInteger locationId;

        @SerializedName("pct")
        Float percentage;

        public String getEmpId() {
            return empId;
        }

        public void setEmpId(String empId) {
            this.empId = empId;
        }

        public String getEmpName() {
            return empName;
        }

        public void setEmpName(String empName) {
            this.empName = empName;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public BigInteger getLocationId() {
            return locationId;
        }

        public void setLocationId(BigInteger locationId) {
            this.locationId = locationId;
        }

        public Float getPercentage() {
            return percentage;
        }

        public void setPercentage(Float percentage) {
            this.percentage = percentage;
        }
    }
}

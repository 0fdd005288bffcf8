/*
 * Maps the voids list. Gson reads the array under voids into Void entries, one per employee, each
 * with the employee id and name, the location id, an amount and a percentage.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;
import java.util.List;

public class VoidResponse extends Response {

    /**
     * Outside this file the element type must be written as VoidResponse.Void, or the name
     * resolves to java.lang.Void.
     */
    @SerializedName("voids")
    private List<Void> voidList;

    public List<Void> getVoidList() {
        return voidList;
    }

    public void setVoidList(List<Void> voidList) {
        this.voidList = voidList;
    }

    /**
     * The voids of one employee. Inside this file the name hides java.lang.Void.
     */
    public class Void {
        @SerializedName("emp_id")
        String empId;

        @SerializedName("emp_name")
        String empName;

        @SerializedName("amt")
        String amount;

        /**
         * location_id is a BigInteger while emp_id is a String, so a non-numeric location_id makes
         * the Gson parse fail, whereas any emp_id is accepted.
         */
        @SerializedName("location_id")
        BigInteger locationId;

        @SerializedName("pct")
        Float percentage;

        public String getEmpId() {
            return empId;
        }

        public String getEmpName() {
            return empName;
        }

        public String getAmount() {
            return amount;
        }

        public BigInteger getLocationId() {
            return locationId;
        }

        public Float getPercentage() {
            return percentage;
        }
    }
}

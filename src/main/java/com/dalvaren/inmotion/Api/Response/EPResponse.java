/*
 * Maps the EP array into entries holding a location id, name, sales, tips percentage, employee id
 * and rank. Gson fills the fields by their SerializedName keys, and the list is null when the EP
 * key is missing.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;
import java.util.List;

public class EPResponse extends Response{

    @SerializedName("EP")
    private List<EP> ep;

    public List<EP> getEpList() {
        return ep;
    }

    public void setEpList(List<EP> epList) {
        this.ep = epList;
    }

    public class EP {
        @SerializedName("location_id")
        BigInteger locationId;

        @SerializedName("name")
        String name;

        @SerializedName("sales")
        String sales;

        /**
         * The only numeric value besides the location id: a tips_pct that isn't a number makes
         * Gson fail the whole parse, and the field is null when the key is absent.
         */
        @SerializedName("tips_pct")
        Float tipsPercent;

        @SerializedName("emp_id")
        String empId;

        /**
         * Kept as text; nothing here parses the rank as a number.
         */
        @SerializedName("emp_rank")
        String empRank;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEmpId() {
            return empId;
        }

        public void setEmpId(String empId) {
            this.empId = empId;
        }

        public String getEmpRank() {
            return empRank;
        }

        public void setEmpRank(String empRank) {
            this.empRank = empRank;
        }

        public String getSales() {
            return sales;
        }

        public void setSales(String sales) {
            this.sales = sales;
        }

        public Float getTipsPercent() {
            return tipsPercent;
        }

        public void setTipsPercent(Float tipsPercent) {
            this.tipsPercent = tipsPercent;
        }

        public BigInteger getLocationId() {
            return locationId;
        }

        public void setLocationId(BigInteger locationId) {
            this.locationId = locationId;
        }
    }
}

/*
 * Maps a reply whose "noSales" key holds a list of entries, each pairing an emp string with an
 * Integer count.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NoSalesResponse extends Response {

    @SerializedName("noSales")
    private List<NoSales> noSalesList;

    public List<NoSales> getNoSalesList() {
        return noSalesList;
    }

    public void setNoSalesList(List<NoSales> noSalesList) {
        this.noSalesList = noSalesList;
    }

    /**
     * Inner class fields are package-private and are reached through the getters below.
     */
    public class NoSales {
        /**
         * Boxed Integer, so a missing count reads as null rather than 0.
         */
        @SerializedName("count")
        Integer count;

        @SerializedName("emp")
        String emp;

        public Integer getCount() {
            return count;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        public String getEmp() {
            return emp;
        }

        public void setEmp(String emp) {
            this.emp = emp;
        }
    }
}

/*
 * Maps a JSON object whose cancelled array becomes a list of Cancelled entries, each with a
 * numeric count and string emp and amt values; Gson fills the fields by their SerializedName keys.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/*
 * Stores the employee count and amount information returned by the server
 */
public class CancelledResponse extends Response{

    @SerializedName("cancelled")
    private List<Cancelled> cancelledList;

    public List<Cancelled> getCancelledList() {
        return cancelledList;
    }

    public void setCancelledList(List<Cancelled> cancelledList) {
        this.cancelledList = cancelledList;
    }

    public class Cancelled {

        @SerializedName("count")
        Integer count;

        @SerializedName("emp")
        String emp;

        /**
         * amt arrives as a string, so whatever number formatting the server applied is kept and
         * nothing is parsed here.
         */
        @SerializedName("amt")
        String amount;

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

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

    }
}

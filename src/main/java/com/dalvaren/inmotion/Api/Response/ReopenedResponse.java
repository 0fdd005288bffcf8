/*
 * Maps the reopened-checks list. Gson reads the array under reopened into Reopened entries, each
 * holding a check's id and number with the time it was reopened.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReopenedResponse extends Response {

    @SerializedName("reopened")
    private List<Reopened> reopenedList;

    public List<Reopened> getReopenedList() {
        return reopenedList;
    }

    public void setReopenedList(List<Reopened> reopenedList) {
        this.reopenedList = reopenedList;
    }

    /**
     * time is when the check was reopened, as yyyy-MM-dd'T'HH:mm:ss.
     */
    public class Reopened {
        @SerializedName("check_id")
        String checkId;

        @SerializedName("check_num")
        String checkNum;

        /**
         * Kept as a String, so a caller that needs a date must parse it, for example with
         * SimpleDateFormat and the pattern given above.
         */
        @SerializedName("time")
        String time;

        public String getCheckId() {
            return checkId;
        }

        public String getCheckNum() {
            return checkNum;
        }

        public String getTime() {
            return time;
        }
    }
}

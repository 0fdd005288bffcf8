/*
 * Gson fills alertNoSettle from the JSON object under the key alertNoSettle. If a reply lacks that
 * key, the field stays null, and so does getAlertNoSettle's result.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

public class AlertNoSettleResponse extends Response {

    @SerializedName("alertNoSettle")
    private AlertNoSettle alertNoSettle;

    public AlertNoSettle getAlertNoSettle() {
        return alertNoSettle;
    }

    public void setAlertNoSettle(AlertNoSettle alertNoSettle) {
        this.alertNoSettle = alertNoSettle;
    }

    /**
     * The description is HTML.
     */
    public class AlertNoSettle {
        @SerializedName("description")
        String description;

        public String getDescription() {
            return description;
        }
    }
}

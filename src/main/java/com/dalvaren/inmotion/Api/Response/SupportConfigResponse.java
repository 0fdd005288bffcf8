/*
 * Wraps the nested supportConfig object and exposes its help desk number directly. Both accessors
 * read through supportConfig, so it must be present after parsing.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

public class SupportConfigResponse extends Response {

    @SerializedName("supportConfig")
    private SupportConfig supportConfig;

    public String getHelpDeskNumber() {
        return supportConfig.helpDeskNumber;
    }

    public void setHelpDeskNumber(String helpDeskNumber) {
        supportConfig.helpDeskNumber = helpDeskNumber;
    }

    public class SupportConfig {
        @SerializedName("help_desk_number")
        public String helpDeskNumber;
    }
}

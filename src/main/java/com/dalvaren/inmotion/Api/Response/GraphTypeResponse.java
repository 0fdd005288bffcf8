/*
 * Common parent for replies that carry one GraphResponse; each subclass maps it from its own JSON
 * key and returns it through getGraphResponse.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

public abstract class GraphTypeResponse extends Response {
    @SerializedName("show_upgrade_message")
    private Integer showUpgradeMessage;

    public Integer getShowUpgradeMessage() {
        return showUpgradeMessage;
    }

    public void setShowUpgradeMessage(Integer showUpgradeMessage) {
        this.showUpgradeMessage = showUpgradeMessage;
    }

    public abstract GraphResponse getGraphResponse();
}

/*
 * Wraps a GraphResponse found under the JSON key "SH", alongside the upgrade flag and response
 * code inherited from its parents.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.dalvaren.inmotion.Api.Response.deserializer.GraphDeserializer;

public class GraphSHResponse extends GraphTypeResponse {
    @SerializedName("SH")
    private GraphResponse graphResponse;

    public GraphResponse getGraphResponse() {
        return graphResponse;
    }

    public void setGraphResponse(GraphResponse graphResponse) {
        this.graphResponse = graphResponse;
    }

    /**
     * Builds a new Gson on every call, with GraphDeserializer registered for this class and given
     * a fresh instance and 24.
     */
    @Override
    public Gson getDeserializer() {
        GraphDeserializer<GraphSHResponse> deserializer =
                new GraphDeserializer<GraphSHResponse>(new GraphSHResponse(), 24);

        return new GsonBuilder().registerTypeAdapter(GraphSHResponse.class, deserializer).create();
    }
}

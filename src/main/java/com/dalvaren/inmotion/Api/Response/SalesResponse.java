/*
 * Wraps a GraphResponse found under the JSON key "sales", alongside the upgrade flag and response
 * code inherited from its parents.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.dalvaren.inmotion.Api.Response.deserializer.GraphDeserializer;

public class SalesResponse extends GraphTypeResponse {

    @SerializedName("sales")
    private GraphResponse graphResponse;

    @Override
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
        GraphDeserializer<SalesResponse> deserializer =
                new GraphDeserializer<SalesResponse>(new SalesResponse(), 24);

        return new GsonBuilder().registerTypeAdapter(SalesResponse.class, deserializer).create();
    }
}

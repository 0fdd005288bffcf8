/*
 * Carries graph data under the checks key and builds a Gson whose GraphDeserializer, created from
 * a fresh ChecksResponse and the value 24, takes over parsing of this class. Each getDeserializer
 * call makes a new deserializer and a new Gson.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.dalvaren.inmotion.Api.Response.deserializer.GraphDeserializer;

public class ChecksResponse extends GraphTypeResponse{

    @SerializedName("checks")
    private GraphResponse graphResponse;


    public ChecksResponse(){
    }

    public GraphResponse getGraphResponse() {
        return graphResponse;
    }

    public void setGraphResponse(GraphResponse graphResponse) {
        this.graphResponse = graphResponse;
    }

    public Gson getDeserializer(){
        GraphDeserializer<ChecksResponse> deserializer = new GraphDeserializer<>(new ChecksResponse(), 24);
        return new GsonBuilder()
                .registerTypeAdapter(ChecksResponse.class, deserializer)
                .create();
    }
}

/*
 * Carries graph data under the LC key and builds a Gson with a GraphDeserializer registered for
 * this class, created from a fresh GraphLCResponse and the value 24. With that adapter registered,
 * parsing of this class follows GraphDeserializer rather than Gson's field mapping.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.dalvaren.inmotion.Api.Response.deserializer.GraphDeserializer;

public class GraphLCResponse extends GraphTypeResponse{

    @SerializedName("LC")
    private GraphResponse graphResponse;


    public GraphLCResponse(){
    }

    public GraphResponse getGraphResponse() {
        return graphResponse;
    }

    public void setGraphResponse(GraphResponse graphResponse) {
        this.graphResponse = graphResponse;
    }

    public Gson getDeserializer(){
        GraphDeserializer<GraphLCResponse> deserializer = new GraphDeserializer<>(new GraphLCResponse(), 24);
        return new GsonBuilder()
                .registerTypeAdapter(GraphLCResponse.class, deserializer)
                .create();
    }
}

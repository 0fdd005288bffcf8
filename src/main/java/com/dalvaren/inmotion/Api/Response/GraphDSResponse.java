/*
 * Carries graph data under the DS key and builds a Gson with a GraphDeserializer registered for
 * this class, created from a fresh GraphDSResponse and the value 24. With that adapter registered,
 * parsing of this class follows GraphDeserializer rather than Gson's field mapping.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.dalvaren.inmotion.Api.Response.deserializer.GraphDeserializer;

public class GraphDSResponse extends GraphTypeResponse{

    @SerializedName("DS")
    private GraphResponse graphResponse;

    public GraphDSResponse(){
    }

    public GraphResponse getGraphResponse() {
        return graphResponse;
    }

    public void setGraphResponse(GraphResponse graphResponse) {
        this.graphResponse = graphResponse;
    }

    public Gson getDeserializer(){
        GraphDeserializer<GraphDSResponse> deserializer = new GraphDeserializer<>(new GraphDSResponse(), 24);
        return new GsonBuilder()
                .registerTypeAdapter(GraphDSResponse.class, deserializer)
                .create();
    }
}

/*
 * Binds the "arrivals" JSON member to a GraphResponse and hands out a Gson in which this class is
 * read by a GraphDeserializer rather than by plain field reflection.
 */
package com.dalvaren.inmotion.hotel.response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.dalvaren.inmotion.Api.Response.GraphResponse;
import com.dalvaren.inmotion.Api.Response.GraphTypeResponse;
import com.dalvaren.inmotion.Api.Response.deserializer.GraphDeserializer;

public class GraphArrivalsResponse extends GraphTypeResponse{
	
	@SerializedName("arrivals")
	private GraphResponse graphResponse;
	
	public void setGraphResponse(GraphResponse graphResponse)
	{
		this.graphResponse = graphResponse;
	}

	@Override
	public GraphResponse getGraphResponse() {
		return this.graphResponse;
	}

	@Override
	public Gson getDeserializer() {
		// Each call builds a fresh prototype instance and a new Gson; the constant 24 is passed to
		// GraphDeserializer unchanged.
		GraphDeserializer<GraphArrivalsResponse> deserializer = new GraphDeserializer(new GraphArrivalsResponse(),24);
		return new GsonBuilder().registerTypeAdapter(GraphArrivalsResponse.class, deserializer).create();
	}
}

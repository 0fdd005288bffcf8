/*
 * Binds the "housekeeping" JSON member to a HouseKeepingResponse, the GraphResponse subclass that
 * adds expected arrival and departure values and trims its today series, and supplies a Gson that
 * reads this class through GraphDeserializer.
 */
package com.dalvaren.inmotion.hotel.response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.dalvaren.inmotion.Api.Response.GraphResponse;
import com.dalvaren.inmotion.Api.Response.GraphTypeResponse;
import com.dalvaren.inmotion.Api.Response.deserializer.GraphDeserializer;

public class GraphHouseKeepingResponse extends GraphTypeResponse {

	/**
	 * Declared as HouseKeepingResponse, so the setter accepts only that subclass while
	 * getGraphResponse hands it out as a plain GraphResponse.
	 */
	@SerializedName("housekeeping")
	private HouseKeepingResponse graphResponse;
	
	

	public void setGraphResponse(HouseKeepingResponse graphResponse)
	{
		this.graphResponse = graphResponse;
	}

	@Override
	public GraphResponse getGraphResponse() {
		return this.graphResponse;
	}

	@Override
	public Gson getDeserializer() {
		GraphDeserializer<GraphHouseKeepingResponse> deserializer = new GraphDeserializer<GraphHouseKeepingResponse>(new GraphHouseKeepingResponse(),24);
		return new GsonBuilder().registerTypeAdapter(GraphHouseKeepingResponse.class, deserializer).create();
	}
}

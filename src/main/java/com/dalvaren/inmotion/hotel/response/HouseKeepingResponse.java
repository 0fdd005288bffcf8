/*
 * GraphResponse variant that adds the expected arrival and departure values as strings and narrows
 * the today series.
 */
package com.dalvaren.inmotion.hotel.response;

import com.google.gson.annotations.SerializedName;
import com.dalvaren.inmotion.Api.Response.GraphResponse;

import java.util.ArrayList;
import java.util.List;

public class HouseKeepingResponse extends GraphResponse{
	
	@SerializedName("expected_arrivals")
	private String expectedArrivals;
	
	@SerializedName("expected_departures")
	private String expectedDepartures;
	

	public String getExpectedArrivals() {
		return expectedArrivals;
	}

	public void setExpectedArrivals(String expectedArrivals) {
		this.expectedArrivals = expectedArrivals;
	}

	/**
	 * Returns the value read from "expected_departures"; no separate remaining count is stored.
	 */
	public String getRemainingDepartures() {
		return expectedDepartures;
	}

	public void setExpectedDepartures(String expectedDepartures) {
		this.expectedDepartures = expectedDepartures;
	}

	@Override
	public List<Float> getToday() {
		// subList throws IndexOutOfBoundsException if the inherited series has fewer than six
		// entries. Example: [1, null, 3, 4, 5, 6, 7] becomes the new list [1, 0, 3, 4, 5, 6], and
		// the inherited list is left unchanged.
		List<Float> data = super.getToday().subList(0, 6);
		List<Float> datalist = new ArrayList<Float>();
		for(Float val : data)
		{
			if(val==null)
				datalist.add(0.0f);
			else
				datalist.add(val);
		}
		return datalist;
	}
}

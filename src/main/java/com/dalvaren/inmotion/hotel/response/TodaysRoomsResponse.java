/*
 * Reads today's room figures from the JSON "perf" object into TodayRooms: stay-overs, arrivals and
 * departures (expected, actual, early), available and occupied rooms, and occupancy percent. The
 * setter lets code supply a TodayRooms without parsing one.
 */
package com.dalvaren.inmotion.hotel.response;

import com.google.gson.annotations.SerializedName;
import com.dalvaren.inmotion.Api.Response.Response;

public class TodaysRoomsResponse extends Response {

	@SerializedName("perf")
	private TodayRooms todaysRooms;

	public TodayRooms getTodaysRooms() {
		return todaysRooms;
	}

	public void setTodaysRooms(TodayRooms todaysRooms) {
		this.todaysRooms = todaysRooms;
	}

	/**
	 * Unlike the revenue classes, values here are numbers: occupancy is a Float and the eight
	 * counts are Integer.
	 */
	public class TodayRooms {

		/**
		 * Fields are boxed, so each can hold null, and unboxing a null into an int or float throws
		 * NullPointerException.
		 */
		@SerializedName("stayovers")
		public Integer stayOvers;
		@SerializedName("occ_pct")
		public Float occPct;
		@SerializedName("expected_departures")
		public Integer expectedDepartures;
		@SerializedName("actual_arrivals")
		public Integer actualArrivals;
		@SerializedName("available_rooms")
		public Integer availableRooms;
		@SerializedName("occupied_rooms")
		public Integer occupiedRooms;
		@SerializedName("early_departures")
		public Integer earlyDepartures;
		@SerializedName("actual_departures")
		public Integer actualDepartures;
		@SerializedName("expected_arrivals")
		public Integer expectedArrivals;

		public Integer getStayOvers() {
			return stayOvers;
		}

		public Float getOccPct() {
			return occPct;
		}

		public Integer getExpectedDepartures() {
			return expectedDepartures;
		}

		public Integer getActualArrivals() {
			return actualArrivals;
		}

		public Integer getAvailableRooms() {
			return availableRooms;
		}

		public Integer getOccupiedRooms() {
			return occupiedRooms;
		}

		public Integer getEarlyDepartures() {
			return earlyDepartures;
		}

		public Integer getActualDepartures() {
			return actualDepartures;
		}

		public Integer getExpectedArrivals() {
			return expectedArrivals;
		}

	}
}

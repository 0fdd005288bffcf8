/*
 * Reads today's revenue figures from the JSON "perf" object into TodayRevenue, pairing each
 * current value with a last-year value from the matching ly_ key; all values are kept as strings.
 */
package com.dalvaren.inmotion.hotel.response;

import com.google.gson.annotations.SerializedName;
import com.dalvaren.inmotion.Api.Response.Response;

public class TodaysRevenueResponse extends Response{
	
	
	@SerializedName("perf")
	private TodayRevenue todaysRevenues;
	
	public TodayRevenue getTodaysRevenues() {
		return todaysRevenues;
	}


	public class TodayRevenue
	{
		@SerializedName("adr")
		public String adr;
		@SerializedName("occ_pct")
		public String occPct;
		@SerializedName("revpar")
		public String revPar;
		/**
		 * The key is room_rev here, not room_revenue as in HotelPerformanceResponse, even though
		 * both sit under "perf".
		 */
		@SerializedName("room_rev")
		public String roomRevenue;

		/**
		 * Last-year counterparts: each ly_ key mirrors one of the four current keys above.
		 */
		@SerializedName("ly_adr")
		public String adrLy;
		@SerializedName("ly_occ_pct")
		public String occPctLy;
		@SerializedName("ly_revpar")
		public String revParLy;
		@SerializedName("ly_room_rev")
		public String roomRevenueLy;
		
		public String getOccPctLy() {
			return occPctLy;
		}
		public String getAdrLy() {
			return adrLy;
		}
		public String getAdr() {
			return adr;
		}
		public String getOccPct() {
			return occPct;
		}
		public String getRoomRevenueLy() {
			return roomRevenueLy;
		}
		public String getRoomRevenue() {
			return roomRevenue;
		}
		public String getRevParLy() {
			return revParLy;
		}
		public String getRevPar() {
			return revPar;
		}
	}
}

/*
 * Holds the hotel performance block read from the JSON "perf" object. Gson fills HotelPerformance
 * with flat strings, one per metric, period and year: unprefixed, month-to-date and year-to-date
 * values for the current year and for last year. On first use of any of its three getters,
 * HotelPerformance regroups those flat fields into three Performance objects, one per period, each
 * pairing six current values with the matching six last-year values. All values stay strings;
 * nothing is converted to numbers here.
 */
package com.dalvaren.inmotion.hotel.response;

import com.google.gson.annotations.SerializedName;
import com.dalvaren.inmotion.Api.Response.Response;

public class HotelPerformanceResponse extends Response{
	
	@SerializedName("perf")
	public HotelPerformance performance;
	
	
	public HotelPerformance getPerformance() {
		return performance;
	}

	public class Performance
	{
		
		private String currentAdr;
		private String currentOccPct;
		private String currentRevPar;
		private String currentRoomRevenue;
		private String currentRoomSold;
		private String currentTotalRevenue;
		
		private String lastYearAdr;
		private String lastYearOccPct;
		private String lastYearRevPar;
		private String lastYearRoomRevenue;
		private String lastYearRoomSold;
		private String lastYearTotalRevenue;
		
		
		public String getCurrentAdr() {
			return currentAdr;
		}
		public String getCurrentOccPct() {
			return currentOccPct;
		}
		public String getCurrentRevPar() {
			return currentRevPar;
		}
		public String getCurrentRoomRevenue() {
			return currentRoomRevenue;
		}
		public String getCurrentRoomSold() {
			return currentRoomSold;
		}
		public String getCurrentTotalRevenue() {
			return currentTotalRevenue;
		}
		public String getLastYearAdr() {
			return lastYearAdr;
		}
		public String getLastYearOccPct() {
			return lastYearOccPct;
		}
		public String getLastYearRevPar() {
			return lastYearRevPar;
		}
		public String getLastYearRoomRevenue() {
			return lastYearRoomRevenue;
		}
		public String getLastYearRoomSold() {
			return lastYearRoomSold;
		}
		public String getLastYearTotalRevenue() {
			return lastYearTotalRevenue;
		}
		
		/**
		 * Argument order matters: the six current values come first, in the order adr, occPct,
		 * revPar, roomRevenue, roomSold, totalRevenue, then the six last-year values in the same
		 * order; since all are strings, swapping two arguments compiles and silently mislabels a
		 * metric.
		 */
		public Performance(String currentAdr, String currentOccPct,
				String currentRevPar, String currentRoomRevenue,
				String currentRoomSold, String currentTotalRevenue,
				String lastYearAdr, String lastYearOccPct,
				String lastYearRevPar, String lastYearRoomRevenue,
				String lastYearRoomSold, String lastYearTotalRevenue) {
			super();
			this.currentAdr = currentAdr;
			this.currentOccPct = currentOccPct;
			this.currentRevPar = currentRevPar;
			this.currentRoomRevenue = currentRoomRevenue;
			this.currentRoomSold = currentRoomSold;
			this.currentTotalRevenue = currentTotalRevenue;
			this.lastYearAdr = lastYearAdr;
			this.lastYearOccPct = lastYearOccPct;
			this.lastYearRevPar = lastYearRevPar;
			this.lastYearRoomRevenue = lastYearRoomRevenue;
			this.lastYearRoomSold = lastYearRoomSold;
			this.lastYearTotalRevenue = lastYearTotalRevenue;
		}
		
		
	}
	/**
	 * Flat Gson target for the "perf" object: 36 annotated string fields, six metrics times three
	 * periods (no prefix, mtd_, ytd_) times two years (no prefix, last_year_). The fields are
	 * private and have no individual getters, so callers read them only through the three period
	 * getters.
	 */
	public class HotelPerformance{
		
		@SerializedName("adr")
		private String currentAdr;
		@SerializedName("mtd_adr")
		private String currentAdrMTD;
		@SerializedName("ytd_adr")
		private String currentAdrYTD;
		@SerializedName("occ_pct")
		private String currentOccPct;
		@SerializedName("mtd_occ_pct")
		private String currentOccPctMTD;
		@SerializedName("ytd_occ_pct")
		private String currentOccPctYTD;
		@SerializedName("revpar")
		private String currentRevPar;
		@SerializedName("mtd_revpar")
		private String currentRevParMTD;
		@SerializedName("ytd_revpar")
		private String currentRevParYTD;
		@SerializedName("room_revenue")
		private String currentRoomRevenue;
		@SerializedName("mtd_room_revenue")
		private String currentRoomRevenueMTD;
		@SerializedName("ytd_room_revenue")
		private String currentRoomRevenueYTD;
		@SerializedName("room_sold")
		private String currentRoomSold;
		@SerializedName("mtd_room_sold")
		private String currentRoomSoldMTD;
		@SerializedName("ytd_room_sold")
		private String currentRoomSoldYTD;
		@SerializedName("total_revenue")
		private String currentTotalRevenue;
		@SerializedName("mtd_total_revenue")
		private String currentTotalRevenueMTD;
		@SerializedName("ytd_total_revenue")
		private String currentTotalRevenueYTD;
		
		@SerializedName("last_year_adr")
		private String lastYearAdr;
		@SerializedName("last_year_mtd_adr")
		private String lastYearAdrMTD;
		@SerializedName("last_year_ytd_adr")
		private String lastYearAdrYTD;
		@SerializedName("last_year_occ_pct")
		private String lastYearOccPct;
		@SerializedName("last_year_mtd_occ_pct")
		private String lastYearOccPctMTD;
		@SerializedName("last_year_ytd_occ_pct")
		private String lastYearOccPctYTD;
		@SerializedName("last_year_revpar")
		private String lastYearRevPar;
		@SerializedName("last_year_mtd_revpar")
		private String lastYearRevParMTD;
		@SerializedName("last_year_ytd_revpar")
		private String lastYearRevParYTD;
		@SerializedName("last_year_room_revenue")
		private String lastYearRoomRevenue;
		@SerializedName("last_year_mtd_room_revenue")
		private String lastYearRoomRevenueMTD;
		@SerializedName("last_year_ytd_room_revenue")
		private String lastYearRoomRevenueYTD;
		@SerializedName("last_year_room_sold")
		private String lastYearRoomSold;
		@SerializedName("last_year_mtd_room_sold")
		private String lastYearRoomSoldMTD;
		@SerializedName("last_year_ytd_room_sold")
		private String lastYearRoomSoldYTD;
		@SerializedName("last_year_total_revenue")
		private String lastYearTotalRevenue;
		@SerializedName("last_year_mtd_total_revenue")
		private String lastYearTotalRevenueMTD;
		@SerializedName("last_year_ytd_total_revenue")
		private String lastYearTotalRevenueYTD;
		
		/**
		 * Guards init so the three Performance objects are built once; after that the getters
		 * return the same instances on every call.
		 */
		private boolean _init_ = false;
		
		private Performance yesterday;
		private Performance monthToDate;
		private Performance yearToDate;
		
		
		
		/**
		 * Each Performance receives the field values present at the first call. Example: JSON
		 * "mtd_adr":"120.5" and "last_year_mtd_adr":"110.0" come out as
		 * getMonthToDate().getCurrentAdr() = "120.5" and getMonthToDate().getLastYearAdr() =
		 * "110.0".
		 */
		private void init()
		{
			if(!_init_)
			{
				this.yesterday = new Performance(this.currentAdr, this.currentOccPct, this.currentRevPar, this.currentRoomRevenue, this.currentRoomSold, this.currentTotalRevenue, 
						this.lastYearAdr, this.lastYearOccPct, this.lastYearRevPar, this.lastYearRoomRevenue, this.lastYearRoomSold, this.lastYearTotalRevenue );
				
				this.monthToDate = new Performance(this.currentAdrMTD, this.currentOccPctMTD, this.currentRevParMTD, this.currentRoomRevenueMTD, this.currentRoomSoldMTD, this.currentTotalRevenueMTD, 
						this.lastYearAdrMTD, this.lastYearOccPctMTD, this.lastYearRevParMTD, this.lastYearRoomRevenueMTD, this.lastYearRoomSoldMTD, this.lastYearTotalRevenueMTD );
				
				this.yearToDate = new Performance(this.currentAdrYTD, this.currentOccPctYTD, this.currentRevParYTD, this.currentRoomRevenueYTD, this.currentRoomSoldYTD, this.currentTotalRevenueYTD, 
						this.lastYearAdrYTD, this.lastYearOccPctYTD, this.lastYearRevParYTD, this.lastYearRoomRevenueYTD, this.lastYearRoomSoldYTD, this.lastYearTotalRevenueYTD );	
				
				
				_init_ = true;
			}
		}
		
		/**
		 * Built from the unprefixed keys (adr, occ_pct, revpar, room_revenue, room_sold,
		 * total_revenue) and their last_year_ forms.
		 */
		public Performance getYesterday() {
			if(!_init_)
				this.init();
			return yesterday;
		}

		/**
		 * Built from the mtd_ keys and their last_year_mtd_ forms.
		 */
		public Performance getMonthToDate() {
			if(!_init_)
				this.init();
			return monthToDate;
		}

		/**
		 * Built from the ytd_ keys and their last_year_ytd_ forms.
		 */
		public Performance getYearToDate() {
			if(!_init_)
				this.init();
			return yearToDate;
		}
	}
}

/*
 * Holds one graph's data from a JSON reply. It carries several float series (today, forecast, last
 * week, last year, trend and future trend), change and average figures kept as strings, and hour
 * bounds plus a threshold. Gson fills the fields by their serialized keys, and each wrapper class
 * holds one instance under a different key. Boxed and list fields stay null when their key is
 * absent, except that getStartHour turns a missing or out-of-range hour into 0. getAmtValue picks
 * one of the three change strings by its JSON key name.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GraphResponse {
    /**
     * Change figures are kept as raw strings, so no number parsing happens here.
     */
    @SerializedName("fcst_pct_cng")
    private String fcstPctCng;

    @SerializedName("current")
    private String current;

    @SerializedName("lw_pct_cng")
    private String lwPctCng;

    @SerializedName("ly_pct_cng")
    private String lyPctCng;

    @SerializedName("time_stamp")
    private String timeStamp;

    @SerializedName("time_stamp_avg")
    private String timeStampAverage;

    /**
     * Each series is a list of Float, and an absent key leaves the list null rather than empty.
     */
    @SerializedName("forecast")
    private List<Float> forecast;

    @SerializedName("last_week")
    private List<Float> lastWeek;

    @SerializedName("last_year")
    private List<Float> lastYear;

    @SerializedName("trend")
    private List<Float> trend;

    @SerializedName("fut_trend")
    private List<Float> futureTrend;

    @SerializedName("pct_cng")
    private String pctCng;

    @SerializedName("today")
    private List<Float> today;

    /**
     * Boxed, so it is null when the key is absent; getStartHour maps that case to 0.
     */
    @SerializedName("start_hour")
    private Integer startHour;

    @SerializedName("average")
    private String average;

    @SerializedName("threshold")
    private Float threshold;

    @SerializedName("last_hour")
    private Integer lastHour;

    @SerializedName("expected")
    private String expected;



    public String getFcstPctCng() {

        return fcstPctCng;
    }

    public void setFcstPctCng(String fcstPctCng) {
        this.fcstPctCng = fcstPctCng;
    }


    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public String getLwPctCng() {
        return lwPctCng;
    }

    public void setLwPctCng(String lwPctCng) {
        this.lwPctCng = lwPctCng;
    }

    public String getLyPctCng() {
        return lyPctCng;
    }

    public void setLyPctCng(String lyPctCng) {
        this.lyPctCng = lyPctCng;
    }

    /**
     * Selects a change string by the JSON key passed in. compareTo returning 0 means an exact
     * match, so "fcst_pct_cng" returns fcstPctCng and "lw_pct_cng" returns lwPctCng. Any other
     * value, including a misspelt key, falls through to lyPctCng. A null type throws
     * NullPointerException because compareTo is called on it.
     */
    public String getAmtValue(String type) {
        if (type.compareTo("fcst_pct_cng") == 0) {
            return fcstPctCng;
        } else if (type.compareTo("lw_pct_cng") == 0) {
            return lwPctCng;
        } else {
            return lyPctCng;
        }
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getTimeStampAverage() {
        return timeStampAverage;
    }

    public void setTimeStampAverage(String timeStampAverage) {
        this.timeStampAverage = timeStampAverage;
    }

    public List<Float> getForecast() {
        return forecast;
    }

    public void setForecast(List<Float> forecast) {
        this.forecast = forecast;
    }

    public List<Float> getLastWeek() {
        return lastWeek;
    }

    public void setLastWeek(List<Float> lastWeek) {
        this.lastWeek = lastWeek;
    }

    public List<Float> getLastYear() {
        return lastYear;
    }

    public void setLastYear(List<Float> lastYear) {
        this.lastYear = lastYear;
    }

    public List<Float> getTrend() {
        return trend;
    }

    public void setTrend(List<Float> trend) {
        this.trend = trend;
    }

    public List<Float> getFutureTrend() {
        return futureTrend;
    }

    public void setFutureTrend(List<Float> futureTrend) {
        this.futureTrend = futureTrend;
    }

    public String getPctCng() {
        return pctCng;
    }

    public void setPctCng(String pctCng) {
        this.pctCng = pctCng;
    }

    public List<Float> getToday() {
        return today;
    }


    public void setToday(List<Float> today) {
        this.today = today;
    }


    /**
     * Never returns null. A missing hour becomes 0, and so does anything outside 0 to 24
     * inclusive: 25 or -1 give 0, while 24 and 7 come back unchanged.
     */
    public Integer getStartHour() {
        if (startHour == null) {
            return 0;
        }
        return startHour > 24 || startHour < 0 ? 0 : startHour;
    }

    public void setStartHour(Integer startHour) {
        this.startHour = startHour;
    }

    public String getAverage() {
        return average;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public Float getThreshold() {
        return threshold;
    }

    public void setThreshold(Float threshold) {
        this.threshold = threshold;
    }

    public Integer getLastHour() {
        return lastHour;
    }

    public void setLastHour(Integer lastHour) {
        this.lastHour = lastHour;
    }

    public String getExpected() {
        return expected;
    }

}

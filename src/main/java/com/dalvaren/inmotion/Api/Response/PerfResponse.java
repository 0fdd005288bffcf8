/*
 * Maps a reply whose "perf" key holds a single Perf object of nine metrics. Each metric is paired
 * with a rank field named after it with a _rank suffix. Every value, rank included, is a raw
 * string, so any numeric handling or comparison happens in the caller. The class only stores and
 * returns what Gson put in and does no parsing or checking.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

public class PerfResponse extends Response {

    @SerializedName("perf")
    private Perf perf;

    public Perf getPerf() {
        return perf;
    }

    public void setPerf(Perf perf) {
        this.perf = perf;
    }

    /**
     * Non-static inner class, so each Perf belongs to an enclosing PerfResponse. Its fields are
     * package-private and stay null for any key missing from the JSON.
     */
    public class Perf {

        /**
         * Each metric key and its rank key are separate JSON fields, so one can be present while
         * the other is null.
         */
        @SerializedName("apg")
        String apg;

        /**
         * Ranks are strings too, so compare them only after parsing, since string order puts "10"
         * before "9".
         */
        @SerializedName("apg_rank")
        String apgRank;

        @SerializedName("tc")
        String tc;

        @SerializedName("tc_rank")
        String tcRank;

        @SerializedName("tg")
        String tg;

        @SerializedName("tg_rank")
        String tgRank;

        @SerializedName("ds")
        String ds;

        @SerializedName("ds_rank")
        String dsRank;

        @SerializedName("v")
        String v;

        @SerializedName("v_rank")
        String vRank;

        @SerializedName("sales")
        String sales;

        @SerializedName("sales_rank")
        String salesRank;

        @SerializedName("lp")
        String lp;

        @SerializedName("lp_rank")
        String lpRank;

        @SerializedName("ta")
        String ta;

        @SerializedName("ta_rank")
        String taRank;

        /**
         * This is the last metric pair; adding a metric means a new field pair plus its accessors.
         */
        @SerializedName("act")
        String act;

        @SerializedName("act_rank")
        String actRank;

        /**
         * The getters and setters below are plain pass-throughs and do not follow the field order
         * above; each pairs with the field of the same name.
         */
        public String getSales() {
            return sales;
        }

        public void setSales(String sales) {
            this.sales = sales;
        }

        public String getSalesRank() {
            return salesRank;
        }

        public void setSalesRank(String salesRank) {
            this.salesRank = salesRank;
        }

        public String getLp() {
            return lp;
        }

        public void setLp(String lp) {
            this.lp = lp;
        }

        public String getLpRank() {
            return lpRank;
        }

        public void setLpRank(String lpRank) {
            this.lpRank = lpRank;
        }

        public String getTa() {
            return ta;
        }

        public void setTa(String ta) {
            this.ta = ta;
        }

        public String getTaRank() {
            return taRank;
        }

        public void setTaRank(String taRank) {
            this.taRank = taRank;
        }

        public String getApg() {
            return apg;
        }

        public void setApg(String apg) {
            this.apg = apg;
        }

        public String getApgRank() {
            return apgRank;
        }

        public void setApgRank(String apgRank) {
            this.apgRank = apgRank;
        }

        public String getTc() {
            return tc;
        }

        public void setTc(String tc) {
            this.tc = tc;
        }

        public String getTcRank() {
            return tcRank;
        }

        public void setTcRank(String tcRank) {
            this.tcRank = tcRank;
        }

        public String getTg() {
            return tg;
        }

        public void setTg(String tg) {
            this.tg = tg;
        }

        public String getTgRank() {
            return tgRank;
        }

        public void setTgRank(String tgRank) {
            this.tgRank = tgRank;
        }

        public String getDs() {
            return ds;
        }

        public void setDs(String ds) {
            this.ds = ds;
        }

        public String getDsRank() {
            return dsRank;
        }

        public void setDsRank(String dsRank) {
            this.dsRank = dsRank;
        }

        public String getV() {
            return v;
        }

        public void setV(String v) {
            this.v = v;
        }

        /**
         * The accessors for vRank are spelt getvRank and setvRank with a lower-case v, so any code
         * calling them by name must use that spelling.
         */
        public String getvRank() {
            return vRank;
        }

        public void setvRank(String vRank) {
            this.vRank = vRank;
        }

        public String getAct() {
            return act;
        }

        public void setAct(String act) {
            this.act = act;
        }

        public String getActRank() {
            return actRank;
        }

        public void setActRank(String actRank) {
            this.actRank = actRank;
        }
    }
}

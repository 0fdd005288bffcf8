/*
 * Maps one employee's detail response, made of two objects: empDetail, with name, daily and weekly
 * hours, a jobs array and check counts, and emp_rank, with metric values each paired with a rank.
 * Gson fills every field by its SerializedName key, leaving a field null when its key is absent.
 * Job is nested inside EmpDetail, so the jobs array is parsed into EmpDetail.Job entries.
 */
package com.dalvaren.inmotion.Api.Response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EmpDetailResponse extends Response
{
    @SerializedName("empDetail")
    private EmpDetail empDetail;

    /**
     * Read from a sibling key of empDetail, not from inside it, so either object can be present
     * without the other.
     */
    @SerializedName("emp_rank")
    private EmpRank empRank;

    public EmpDetail getEmpDetail() {
        return empDetail;
    }

    public void setEmpDetail(EmpDetail empDetail) {
        this.empDetail = empDetail;
    }

    public EmpRank getEmpRank() {
        return empRank;
    }

    public void setEmpRank(EmpRank empRank) {
        this.empRank = empRank;
    }



    /**
     * Each metric has a matching rank field: sales with sales_rank, ppa with ppa_rank, tips_pct
     * with tips_rank, average with average_rank and check_time with check_time_rank. All values
     * are strings, so the server's formatting is kept and nothing is parsed as a number.
     */
    public class EmpRank{
        @SerializedName("sales")
        String sales;

        @SerializedName("sales_rank")
        String salesRank;

        @SerializedName("ppa")
        String ppa;

        @SerializedName("ppa_rank")
        String ppaRank;

        /**
         * A string here, while EPResponse parses the same tips_pct key as a Float.
         */
        @SerializedName("tips_pct")
        String tipsPercent;

        @SerializedName("tips_rank")
        String tipsRank;

        @SerializedName("average")
        String average;

        @SerializedName("average_rank")
        String averageRank;

        @SerializedName("check_time")
        String checkTime;

        @SerializedName("check_time_rank")
        String checkTimeRank;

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

        public String getPpa() {
            return ppa;
        }

        public void setPpa(String ppa) {
            this.ppa = ppa;
        }

        public String getPpaRank() {
            return ppaRank;
        }

        public void setPpaRank(String ppaRank) {
            this.ppaRank = ppaRank;
        }

        public String getTipsPercent() {
            return tipsPercent;
        }

        public void setTipsPercent(String tipsPercent) {
            this.tipsPercent = tipsPercent;
        }

        public String getTipsRank() {
            return tipsRank;
        }

        public void setTipsRank(String tipsRank) {
            this.tipsRank = tipsRank;
        }

        public String getAverage() {
            return average;
        }

        public void setAverage(String average) {
            this.average = average;
        }

        public String getAverageRank() {
            return averageRank;
        }

        public void setAverageRank(String averageRank) {
            this.averageRank = averageRank;
        }

        public String getCheckTime() {
            return checkTime;
        }

        public void setCheckTime(String checkTime) {
            this.checkTime = checkTime;
        }

        public String getCheckTimeRank() {
            return checkTimeRank;
        }

        public void setCheckTimeRank(String checkTimeRank) {
            this.checkTimeRank = checkTimeRank;
        }
    }

    /**
     * checks and checks_rank follow the same value-plus-rank pattern as EmpRank but live in this
     * object instead.
     */
    public class EmpDetail{

        /**
         * hrs_day and hrs_wk are kept as strings; no arithmetic on hours happens here.
         */
        @SerializedName("hrs_day")
        String hoursDay;

        @SerializedName("hrs_wk")
        String hoursWeek;

        @SerializedName("name")
        String name;

        /**
         * One entry per job record with a code and clock-in and clock-out strings; null when jobs
         * is absent, empty when the array is empty.
         */
        @SerializedName("jobs")
        List<Job> jobsList;

        @SerializedName("checks")
        String checks;

        @SerializedName("checks_rank")
        String checksRank;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getHoursDay() {
            return hoursDay;
        }

        public void setHoursDay(String hoursDay) {
            this.hoursDay = hoursDay;
        }

        public String getHoursWeek() {
            return hoursWeek;
        }

        public void setHoursWeek(String hoursWeek) {
            this.hoursWeek = hoursWeek;
        }

        public List<Job> getJobsList() {
            return jobsList;
        }

        public void setJobsList(List<Job> jobsList) {
            this.jobsList = jobsList;
        }

        public String getChecks() {
            return checks;
        }

        public void setChecks(String checks) {
            this.checks = checks;
        }

        public String getChecksRank() {
            return checksRank;
        }

        public void setChecksRank(String checksRank) {
            this.checksRank = checksRank;
        }

        /**
         * Non-static and nested two levels deep; instances come from Gson parsing the jobs array,
         * with clock_in and clock_out kept as unparsed strings.
         */
        public class Job{
            @SerializedName("code")
            String code;

            @SerializedName("clock_in")
            String clockIn;

            @SerializedName("clock_out")
            String clockOut;

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public String getClockIn() {
                return clockIn;
            }

            public void setClockIn(String clockIn) {
                this.clockIn = clockIn;
            }

            public String getClockOut() {
                return clockOut;
            }

            public void setClockOut(String clockOut) {
                this.clockOut = clockOut;
            }
        }

    }
}

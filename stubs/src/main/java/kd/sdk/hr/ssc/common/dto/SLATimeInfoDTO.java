// Stand-in for the shared-service-centre module's SLA time data of a task.
package kd.sdk.hr.ssc.common.dto;

import java.util.Date;

/**
 * Holds a task's SLA dates and day counts, with the day counts kept as strings, each behind a
 * plain getter and setter.
 */
public class SLATimeInfoDTO {
    private Date createTime;
    private Date realFinishTime;
    private Date latestdFinishTime;
    private String consumingDays;
    private String remainingDays;

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getRealFinishTime() {
        return realFinishTime;
    }

    public void setRealFinishTime(Date realFinishTime) {
        this.realFinishTime = realFinishTime;
    }

    public Date getLatestdFinishTime() {
        return latestdFinishTime;
    }

    public void setLatestdFinishTime(Date latestdFinishTime) {
        this.latestdFinishTime = latestdFinishTime;
    }

    public String getConsumingDays() {
        return consumingDays;
    }

    public void setConsumingDays(String consumingDays) {
        this.consumingDays = consumingDays;
    }

    public String getRemainingDays() {
        return remainingDays;
    }

    public void setRemainingDays(String remainingDays) {
        this.remainingDays = remainingDays;
    }
}

/*
 * The fields recognised on a resignation certificate, as the work-experience form takes them.
 */
package kd.hr.hom.common.entity.ocr;

import java.io.Serializable;
import java.util.Date;

/**
 * @description: 离职证明识别结果（工作经历）
 */
public class OcrWorkExpResult implements Serializable {

    /**
     * Writers and readers of a serialized copy must carry the same value here.
     */
    private static final long serialVersionUID = 1L;

    private String company;

    private String position;

    /**
     * Dates, not text as in CertificateOfResignationResult; a value made with DateUtils.parseDate
     * is null when its text has no year of 1000 or more.
     */
    private Date startDate;

    /**
     * The getters hand out the stored Date itself, so changing the returned object changes this
     * result too.
     */
    private Date exitDate;

    /**
     * Free text as recognised, null when never set.
     */
    private String leaveReason;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getExitDate() {
        return exitDate;
    }

    public void setExitDate(Date exitDate) {
        this.exitDate = exitDate;
    }

    public String getLeaveReason() {
        return leaveReason;
    }

    public void setLeaveReason(String leaveReason) {
        this.leaveReason = leaveReason;
    }
}

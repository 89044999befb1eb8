/*
 * The fields the vision platform recognises on a resignation certificate, as text.
 */
package kd.hr.hom.common.entity.ocr;

import java.io.Serializable;

/**
 * @description: 离职证明识别结果
 */
public class CertificateOfResignationResult implements Serializable {

    /**
     * Writers and readers of a serialized copy must carry the same value here.
     */
    private static final long serialVersionUID = 1L;

    private String company;

    /**
     * Both dates stay raw text; DateUtils.parseDate turns text such as "2016年9月" into the first of
     * that month, and gives null when no year is found.
     */
    private String entryDate;

    private String leaveDate;

    private String position;

    /**
     * Free text as recognised; any field never set reads null.
     */
    private String leaveReason;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getEntryDate() {
        return entryDate;
    }

    public void setEntryDate(String entryDate) {
        this.entryDate = entryDate;
    }

    public String getLeaveDate() {
        return leaveDate;
    }

    public void setLeaveDate(String leaveDate) {
        this.leaveDate = leaveDate;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getLeaveReason() {
        return leaveReason;
    }

    public void setLeaveReason(String leaveReason) {
        this.leaveReason = leaveReason;
    }
}

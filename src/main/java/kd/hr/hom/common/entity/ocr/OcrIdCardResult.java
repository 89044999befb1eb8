/*
 * The fields the vision platform recognises on both sides of an identity card, as text.
 */
package kd.hr.hom.common.entity.ocr;

import java.io.Serializable;

/**
 * @description: 身份证识别结果
 */
public class OcrIdCardResult implements Serializable {

    /**
     * Writers and readers of a serialized copy must carry the same value here; an added field
     * still reads under it.
     */
    private static final long serialVersionUID = 1L;

    private String name;

    private String sex;

    private String nation;

    /**
     * The birth date stays text; a caller that needs a Date must parse it, and the value is null
     * when it was never set.
     */
    private String birth;

    /**
     * Kept as a String, so letters and leading zeros survive; nothing here checks its length or
     * check digit.
     */
    private String idNum;

    private String authority;

    private String address;

    /**
     * Issue and expiry dates stay raw text, like birth, and are not checked against each other.
     */
    private String issuedate;

    private String expirationdate;

    /**
     * A primitive, so an instance whose flag was never set reads false rather than null; the
     * getter takes the get prefix instead of is.
     */
    private boolean isnofixedterm;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getIdNum() {
        return idNum;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIssuedate() {
        return issuedate;
    }

    public void setIssuedate(String issuedate) {
        this.issuedate = issuedate;
    }

    public String getExpirationdate() {
        return expirationdate;
    }

    public void setExpirationdate(String expirationdate) {
        this.expirationdate = expirationdate;
    }

    /**
     * @return 证件是否长期有效
     */
    public boolean getIsnofixedterm() {
        return isnofixedterm;
    }

    public void setIsnofixedterm(boolean isnofixedterm) {
        this.isnofixedterm = isnofixedterm;
    }
}

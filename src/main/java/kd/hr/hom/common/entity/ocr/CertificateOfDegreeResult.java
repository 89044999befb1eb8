/*
 * The fields the vision platform recognises on a degree certificate, as text.
 */
package kd.hr.hom.common.entity.ocr;

import java.io.Serializable;

/**
 * @description: 学位证识别结果
 */
public class CertificateOfDegreeResult implements Serializable {

    /**
     * Writers and readers of a serialized copy must carry the same value here; added fields still
     * read under it, while a removed or retyped field can fail.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Kept as the recognised text, so letters and leading zeros survive; nothing checks its
     * format.
     */
    private String degreeCertificationId;

    /**
     * Education and degree are held apart; each setter stores what it is given, null included, and
     * each getter returns it unchanged.
     */
    private String education;

    private String discipline;

    private String degree;

    private String school;

    public String getDegreeCertificationId() {
        return degreeCertificationId;
    }

    public void setDegreeCertificationId(String degreeCertificationId) {
        this.degreeCertificationId = degreeCertificationId;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getDiscipline() {
        return discipline;
    }

    public void setDiscipline(String discipline) {
        this.discipline = discipline;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }
}

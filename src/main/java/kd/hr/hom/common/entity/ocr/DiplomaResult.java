/*
 * The fields the vision platform recognises on a graduation certificate, as text.
 */
package kd.hr.hom.common.entity.ocr;

import java.io.Serializable;

/**
 * @description: 毕业证识别结果
 */
public class DiplomaResult implements Serializable {

    /**
     * Writers and readers of a serialized copy must carry the same value here; an added field
     * still reads under it.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The certificate number stays text, so letters and leading zeros survive.
     */
    private String diplomaId;

    /**
     * The years are text, not numbers; DateUtils.parseDate reads "2016" as 1 January of that year,
     * because a missing month and day both become 1.
     */
    private String startYear;

    private String endYear;

    private String discipline;

    /**
     * Holds the education level as text; CertificateOfDegreeResult keeps education and degree
     * apart.
     */
    private String education;

    private String school;

    public String getDiplomaId() {
        return diplomaId;
    }

    public void setDiplomaId(String diplomaId) {
        this.diplomaId = diplomaId;
    }

    public String getStartYear() {
        return startYear;
    }

    public void setStartYear(String startYear) {
        this.startYear = startYear;
    }

    public String getEndYear() {
        return endYear;
    }

    public void setEndYear(String endYear) {
        this.endYear = endYear;
    }

    public String getDiscipline() {
        return discipline;
    }

    public void setDiscipline(String discipline) {
        this.discipline = discipline;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }
}

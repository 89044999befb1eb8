/*
 * What a Chinese resident identity number tells: the holder's birthday and gender.
 */
package kd.hr.hom.common.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * @description: 身份证号解析结果
 */
public class IDCardInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Date birthDay;

    private final Boolean gender;

    public IDCardInfo(Date birthDay, Boolean gender) {
        this.birthDay = birthDay;
        this.gender = gender;
    }

    public Date getBirthDay() {
        return birthDay;
    }

    /**
     * @return true 男，false 女
     */
    public Boolean getGender() {
        return gender;
    }
}

/*
 * A certificate type that a collection configuration accepts, by the number of the type.
 */
package kd.hr.hom.common.entity;

import java.io.Serializable;

/**
 * @description: 信息采集配置的证件类型
 */
public class InfoGroupCertEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String certTypeNumber;

    public String getCertTypeNumber() {
        return certTypeNumber;
    }

    public void setCertTypeNumber(String certTypeNumber) {
        this.certTypeNumber = certTypeNumber;
    }
}

/*
 * The sample images a credential type's upload area shows: the face side and the reverse side
 * (empty when the type has no such side).
 */
package kd.hr.hom.common.entity;

import java.io.Serializable;

/**
 * @description: 证件图片示例
 */
public class CertificateField implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String faceUrl;

    private final String reverseUrl;

    public CertificateField(String faceUrl, String reverseUrl) {
        this.faceUrl = faceUrl;
        this.reverseUrl = reverseUrl;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getReverseUrl() {
        return reverseUrl;
    }
}

/*
 * The sample images of the credential types that have no upload panel of their own: the shared
 * image area shows these behind its face and reverse boxes.
 */
package kd.hr.hom.business.application.service.utils;

import java.util.Map;

import com.google.common.collect.ImmutableMap;

import kd.hr.hom.common.constant.HcfCanCreConstants;
import kd.hr.hom.common.entity.CertificateField;

/**
 * @description: 证件图片工具类
 */
public final class CertificateFieldUtils {

    /**
     * Every sample image path starts with this prefix and ends in "_face.png" or "_reverse.png",
     * as built by both and face below.
     */
    private static final String IMAGE_PATH = "/images/pc/hom/certificate/";

    /** 证件类型id -> 示例图片（单面证件没有反面） */
    public static final Map<Long, CertificateField> CERTIFICATE_IMAGE_MAP = ImmutableMap.<Long, CertificateField>builder()
            .put(HcfCanCreConstants.NUMBER_1030_S_ID, both("tempidcard"))
            .put(HcfCanCreConstants.NUMBER_1040_S_ID, both("household"))
            .put(HcfCanCreConstants.NUMBER_1080_S_ID, face("officer"))
            .put(HcfCanCreConstants.NUMBER_1090_S_ID, both("hkmcpermit"))
            .put(HcfCanCreConstants.NUMBER_1100_S_ID, both("twpermit"))
            .put(HcfCanCreConstants.NUMBER_1110_S_ID, face("driver"))
            .put(HcfCanCreConstants.NUMBER_1120_S_ID, face("foreignerwork"))
            .put(HcfCanCreConstants.NUMBER_1130_S_ID, face("foreignerwork"))
            .put(HcfCanCreConstants.NUMBER_1140_S_ID, face("foreignerwork"))
            .build();

    private CertificateFieldUtils() {
    }

    /**
     * For a two-sided credential, both("household") gives
     * "/images/pc/hom/certificate/household_face.png" and
     * "/images/pc/hom/certificate/household_reverse.png".
     */
    private static CertificateField both(String name) {
        return new CertificateField(IMAGE_PATH + name + "_face.png", IMAGE_PATH + name + "_reverse.png");
    }

    /**
     * For a one-sided credential the reverse path is an empty string, not null. Three map keys
     * share the "foreignerwork" face image.
     */
    private static CertificateField face(String name) {
        return new CertificateField(IMAGE_PATH + name + "_face.png", "");
    }
}

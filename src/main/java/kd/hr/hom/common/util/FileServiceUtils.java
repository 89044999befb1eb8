/*
 * File service helpers of the onboarding module: the full URL of a stored picture.
 */
package kd.hr.hom.common.util;

import kd.hr.hbp.common.util.HRImageUrlUtil;

/**
 * @description: 文件服务工具类
 */
public final class FileServiceUtils {

    private FileServiceUtils() {
    }

    /**
     * @return 图片相对路径对应的完整地址（已是完整地址时原样返回）
     */
    public static String getImageFullUrl(String relativeUrl) {
        return HRImageUrlUtil.getImageFullUrl(relativeUrl);
    }
}

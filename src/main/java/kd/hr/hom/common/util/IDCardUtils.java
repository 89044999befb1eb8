/*
 * Reads a Chinese resident identity number: 18 characters (17 digits and a check character) or the
 * old 15 digits. The birthday is digits 7-14 (7-12 with "19" before them in the old form); an odd
 * sequence digit (17th, or 15th in the old form) means male.
 */
package kd.hr.hom.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.hr.hom.common.entity.IDCardInfo;

/**
 * @description: 身份证号工具类
 */
public final class IDCardUtils {

    private IDCardUtils() {
    }

    /**
     * @return 生日和性别，号码格式不对或生日不是有效日期时为 null
     */
    public static IDCardInfo parse(String number) {
        String n = number == null ? "" : number.trim();
        String birth;
        char sequence;
        if (n.matches("\\d{17}[\\dXx]")) {
            birth = n.substring(6, 14);
            sequence = n.charAt(16);
        } else if (n.matches("\\d{15}")) {
            birth = "19" + n.substring(6, 12);
            sequence = n.charAt(14);
        } else {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            Date birthDay = format.parse(birth);
            return new IDCardInfo(birthDay, (sequence - '0') % 2 == 1);
        } catch (ParseException e) {
            return null;
        }
    }
}

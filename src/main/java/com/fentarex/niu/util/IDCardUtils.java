/*
 * Validates a resident ID number, returning an empty string when it is valid or a Chinese message
 * naming the first check that failed. The input is trimmed and upper-cased. A 15-character number
 * is widened to a 17-digit body by inserting 19 after the first six characters. The checks then
 * run in order: the body must be all digits, the birth date must be real and in range, and the
 * province prefix must be known. For 18-character numbers only, the weighted check character is
 * tested last.
 */
package com.fentarex.niu.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 居民身份证号码校验（15 位或 18 位）.
 */
public class IDCardUtils {

    /** 省级行政区代码（号码前两位）. */
    private static final String[] AREA_CODES = {"11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33",
            "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62",
            "63", "64", "65", "71", "81", "82", "91"};

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 校验身份证号码.
     *
     * @return 有效时为 ""，否则为错误说明
     * @throws ParseException 出生日期无法解析时
     */
    public static String IDCardValidate(String idCard) throws ParseException {
        // Null becomes an empty string and fails the length check. Upper-casing lets a lower-case
        // x match the X check code.
        String id = idCard == null ? "" : idCard.trim().toUpperCase();
        // 号码的长度 15位或18位
        if (id.length() != 15 && id.length() != 18) {
            return "身份证号码长度应该为15位或18位。";
        }
        // 除最后一位外都为数字；15 位号码补全为 17 位本体
        String body;
        if (id.length() == 18) {
            body = id.substring(0, 17);
        } else {
            // The first six characters, then 19, then the remaining nine give 17 characters, so a
            // 15-character number always has a birth year of 19xx.
            body = id.substring(0, 6) + "19" + id.substring(6, 15);
        }
        if (!body.matches("\\d{17}")) {
            return "身份证15位号码都应为数字 ; 18位号码除最后一位外，都应为数字。";
        }
        // 出生年月日
        String birthday = body.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects impossible dates such as a 30th of February instead of rolling
        // them into the next month.
        format.setLenient(false);
        Date birth;
        try {
            birth = format.parse(birthday);
        } catch (ParseException e) {
            return "身份证生日无效。";
        }
        Calendar earliest = Calendar.getInstance();
        earliest.add(Calendar.YEAR, -150);
        // The birth date must lie between 150 years before now and now.
        if (birth.after(new Date()) || birth.before(earliest.getTime())) {
            return "身份证生日不在有效范围。";
        }
        // 地区码
        boolean areaFound = false;
        for (String area : AREA_CODES) {
            // Only the first two digits are compared, so any later area digits are accepted.
            if (area.equals(body.substring(0, 2))) {
                areaFound = true;
                break;
            }
        }
        if (!areaFound) {
            return "身份证地区编码错误。";
        }
        // 18 位号码的校验码
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                // The sum of each digit times its weight, taken mod 11, indexes the expected last
                // character: a remainder of 2 requires X.
                sum += (body.charAt(i) - '0') * WEIGHTS[i];
            }
            if (CHECK_CODES[sum % 11] != id.charAt(17)) {
                return "身份证无效，不是合法的身份证号码";
            }
        }
        return "";
    }
}

package com.fentarex.niu.util;

import com.jalrotor.map.model.CLatLng;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 校验工具类
 */
public class Validator {

    /**
     * 检查是否为空。
     * 
     * @param input 要检查的字符串。
     * @return 如果为<code>null</code>或""，则返回真。
     */
    public static boolean isEmpty(String input) {
        // Whitespace-only input also counts as empty.
        if (input == null || input.trim().length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查手机号码是否正确。
     * 
     * @param mobile 手机号码。
     * @return 如果有效，则返回<code>true</code>。
     */
    public static boolean isMobile(String mobile) {
        if (isEmpty(mobile)) {
            return false;
        } else {
            // The anchors make find() a full match: a 1 followed by 10 digits, 11 in total. The
            // untrimmed value is tested, so " 13900000000" fails.
            return match("^[1][0-9]{10}$", mobile);
        }
    }

    /**
     * 密码简单校验
     * 
     * @param pwd 密码
     * @return true：密码格式正确 false;
     */
    public static boolean isPassword(String pwd) {
        if (isEmpty(pwd)) {
            return false;
        }
        // Trimmed length must be 6 to 16 inclusive. Characters are not checked.
        if (pwd.trim().length() < 6 || pwd.trim().length() > 16) {
            return false;
        }
        return true;
    }

    /**
     * 判断坐标是否有效
     * 
     * @param lat 纬度
     * @param lng 经度
     * @return 经纬度有一个为 null 返回 false, <br>
     *         经纬度任意一个绝对值不大于 1e-08 返回 false, <br>
     *         否则返回 true.
     */
    public static boolean isPositionValid(Double lat, Double lng) {
        // Coordinates within 1e-08 of zero count as invalid, so latitude 0.0 fails even though it
        // is a real position.
        return !(lng == null ||
                lat == null ||
                Math.abs(lng.doubleValue()) <= 1e-08 ||
                Math.abs(lat.doubleValue()) <= 1e-08);
    }

    /**
     * 判断坐标是否有效
     * 
     * @param latlng
     * @return 经纬度有一个为 null 返回 false, <br>
     *         经纬度任意一个绝对值不大于 1e-08 返回 false, <br>
     *         否则返回 true.
     */
    public static boolean isPositionValid(CLatLng latlng) {
        if (latlng == null) {
            return false;
        }
        // Passes latitude first to the Double overload. The Float overload takes longitude first.
        return isPositionValid(Double.valueOf(latlng.getLatitude()), Double.valueOf(latlng.getLongitude()));
    }

    /**
     * 判断坐标是否有效
     * 
     * @param longitude 经度
     * @param latitude 纬度
     * @return 经纬度有一个为 null 返回 false, <br>
     *         经纬度任意一个绝对值不大于 1e-08 返回 false, <br>
     *         否则返回 true.
     */
    public static boolean isPositionValid(Float longitude, Float latitude) {
        // Longitude comes first here, the opposite order to the Double overload.
        if (longitude == null
                || latitude == null
                || Math.abs(longitude) <= 1e-08
                || Math.abs(latitude) <= 1e-08) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 验证是否是邀请码
     * 
     * @param vipCode
     * @return 是否为6位数字或字母
     */
    public static boolean isInviteCodeValid(String vipCode) {
        if (StringUtils.isBlank(vipCode)) {
            return false;
        }

        String regex = "^[0-9a-zA-Z]{6}$";
        Pattern p = Pattern.compile(regex);

        // Trimming before the match lets the code have surrounding spaces.
        vipCode = vipCode.trim();
        Matcher m = p.matcher(vipCode);
        boolean boo = m.matches();

        return boo;
    }

    /**
     * 使用正则表达式判断是否匹配。
     * 
     * @param regex 要匹配的正则表达式。
     * @param input 要检查的字符串。
     * @return 如果匹配，则返回真。
     */
    public static boolean match(String regex, String input) {
        // Uses find(), so a regex without anchors also matches a substring.
        return Pattern.compile(regex).matcher(input).find();
    }

    public static void main(String[] args) {
        System.out.println(Validator.isMobile("13900000000"));
    }

    /**
     * 判定是否是电池车
     * 
     * @param imsi
     * @return 是否为7位数字
     */
    public static boolean isBatteryCart(String imsi) {
        final Pattern isbat = Pattern.compile("^[0-9]{7}$");
        // A null imsi throws NullPointerException from matcher().
        return isbat.matcher(imsi).matches();
    }
}

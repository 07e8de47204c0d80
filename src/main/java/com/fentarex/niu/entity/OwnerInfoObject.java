/*
 * Holds a vehicle owner's profile as a response object: gender, birthday in epoch seconds, height,
 * weight, step target, counter and adorn. Getters put a default in place of any null field, so
 * callers always get a number. Static helpers convert stored values to what a picker shows and
 * back: gender codes 1 and 0 to localized strings through AppContext resources, and epoch seconds
 * to year and month strings and back. A further helper turns epoch milliseconds into an age. The
 * make*List methods build the string choices for those pickers.
 */
package com.fentarex.niu.entity;

import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.util.StringUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 车主
 */
@SuppressWarnings("serial")
public class OwnerInfoObject extends BaseResponse implements Serializable {

    private String udid = "";
    private Integer gender = DEFAULT_GENDER;
    /**
     * Stored in seconds, as produced by convertYearMonthToBirthday and computeDefaultBirthday;
     * multiply by 1000 before passing it to birthday2Age, which takes milliseconds.
     */
    private Integer birthday = DEFAULT_BIRTHDAY;
    private Integer height = DEFAULT_HEIGHT;
    private Integer weight = DEFAULT_WEIGHT;
    private Integer target = DEFAULT_TARGET;
    /**
     * No initial value; getCounter and getAdorn report 0 while these are null.
     */
    private Integer counter;
    private Integer adorn;

    public static final int DEFAULT_AGE = 6;
    public static final int DEFAULT_HEIGHT = 120;
    public static final int DEFAULT_WEIGHT = 25;
    public static final int DEFAULT_TARGET = 3000;
    public static final int DEFAULT_GENDER = 1;
    /**
     * Computed once, when the class is initialized, from the clock at that moment. If the current
     * year is Y, it is midnight on January 1 of Y minus 6 in the default time zone, in seconds.
     * The instance initializer above can use it because static fields are set before any instance
     * exists.
     */
    public static final int DEFAULT_BIRTHDAY = OwnerInfoObject.computeDefaultBirthday();
    
    public String getUdid() {
        return udid;
    }

    public Integer getGender() {
        // The literal 1 here equals DEFAULT_GENDER; the 120 and 25 in getHeight and getWeight
        // likewise equal DEFAULT_HEIGHT and DEFAULT_WEIGHT.
        return (null == this.gender) ? 1 : this.gender;
    }

    public Integer getBirthday() {
        return (null == this.birthday) ? DEFAULT_BIRTHDAY : birthday;
    }

    public Integer getHeight() {
        return (null == this.height) ? 120 : height;
    }

    public Integer getWeight() {
        return (null == this.weight) ? 25 : weight;
    }

    public Integer getTarget() {
        return (null == this.target) ? DEFAULT_TARGET : target;
    }

    public Integer getCounter() {
        return (null == this.counter) ? 0 : this.counter;
    }

    public Integer getAdorn() {
        return (null == this.adorn) ? 0 : this.adorn;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public void setBirthday(Integer birthday) {
        this.birthday = birthday;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public void setTarget(Integer target) {
        this.target = target;
    }

    public void setCounter(Integer counter) {
        this.counter = counter;
    }

    public void setAdorn(Integer adorn) {
        this.adorn = adorn;
    }

    /**
     * Compares against the current locale's male and female strings and returns 1, 0, or -1 when
     * neither matches; null input also gives -1 because equals(null) is false.
     */
    public int genderString2Int(String gender) {
        int ret = -1;
        if (AppContext.getInstance().getString(R.string.sport_data_gender_male).equals(gender)) {
            ret = 1;
        } else if (AppContext.getInstance().getString(R.string.sport_data_gender_female).equals(gender)) {
            ret = 0;
        }
        return ret;
    }

    /**
     * Formats in the default time zone as yyyy-MM-dd and cuts fixed positions, so year is
     * characters 0 to 3 and month is the two-digit characters 5 to 6. The month therefore matches
     * the zero-padded labels from makeMonthList.
     */
    public static String[] convertBirthdayToYearMonth(long birthdayMillis) {
        // A value that fits in an int counts as seconds, so 1262304000 becomes 1262304000000 ms.
        if (birthdayMillis >= Integer.MIN_VALUE && birthdayMillis <= Integer.MAX_VALUE) {
            birthdayMillis = birthdayMillis * 1000;
        }
        Date date = new Date(birthdayMillis);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String value = sdf.format(date);
        String year = value.substring(0, 4);
        String month = value.substring(5, 7);
        return new String[] {
                year, month
        };
    }
    
    /**
     * Builds an unpadded "year-month-1" string to match the pattern yyyy-M-d and parses it as
     * midnight on the first of that month in the default time zone. The result is converted to
     * seconds. The default lenient parser rolls a month such as 13 into the next year instead of
     * failing. On a ParseException the stack trace is printed and null is returned.
     */
    public static Integer convertYearMonthToBirthday(int year, int month) {
        String dateValue = "" + year + "-" + month + "-1";
        SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
        Integer birthday = null;
        try {
            Date date = f.parse(dateValue);
            birthday = (int) (date.getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return birthday;
    }

    /**
     * Inverse of genderString2Int; any code other than 1 or 0 yields an empty string.
     */
    public static String genderInt2String(int gender) {
        if (gender == 1) {
            return AppContext.getInstance().getString(R.string.sport_data_gender_male);
        } else if (gender == 0) {
            return AppContext.getInstance().getString(R.string.sport_data_gender_female);
        } else {
            return "";
        }
    }

    /**
     * Takes milliseconds; zero or a negative value returns DEFAULT_AGE (6) without reading the
     * calendar.
     */
    public static int birthday2Age(long birthday2) {
        if (birthday2 <= 0) {
            return DEFAULT_AGE;
        }
        int ret = 0;
        int nowYear = 0;
        int nowMonth = 0;
        int nowDay = 0;
        int birthYear = 0;
        int birthMonth = 0;
        int birthDay = 0;

        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthday2);

        nowYear = now.get(Calendar.YEAR);
        birthYear = birth.get(Calendar.YEAR);

        if (nowYear > birthYear) {
            nowMonth = now.get(Calendar.MONTH);
            nowDay = now.get(Calendar.DAY_OF_MONTH);

            birthMonth = birth.get(Calendar.MONTH);
            birthDay = birth.get(Calendar.DAY_OF_MONTH);

            // Counts whole years and subtracts one if this year's birthday hasn't come yet. For
            // birth month index 5, day 10, thirty years on: month 5, day 9 gives 29; day 10 gives
            // 30; month 6 gives 30; month 4 gives 29.
            ret = nowYear - birthYear + ((nowMonth > birthMonth) ? 0 : ((nowMonth == birthMonth) ? ((nowDay >= birthDay) ? 0 : -1) : -1));
        } else {
            // A birth year equal to or after the current year yields age 0.
            ret = 0;
        }

        return ret;
    }

    /**
     * Clears every field below the day so the value is exactly the start of January 1, then
     * divides by 1000 to match the seconds unit of birthday.
     */
    private static int computeDefaultBirthday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, c.get(Calendar.YEAR) - DEFAULT_AGE);
        c.set(Calendar.MONTH, Calendar.JANUARY);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return (int)(c.getTimeInMillis() / 1000);
    }

    public static List<String> makeYearList() {
        List<String> years = new ArrayList<String>();
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // 81 entries, ascending from the current year minus 80 up to the current year.
        for (int y = year - 80; y <= year; y++) {
            years.add("" + y);
        }
        return years;
    }

    public static List<String> makeMonthList() {
        List<String> months = new ArrayList<String>();
        for (int m = 1; m <= 12; m++) {
            // Zero-padded to two characters, "01" to "12", so a picked label equals the month
            // substring produced by convertBirthdayToYearMonth.
            months.add(StringUtils.leftPad(String.valueOf(m), 2, '0'));
        }
        return months;
    }

    public static List<String> makeHeightList(String unit) {
        List<String> heights = new ArrayList<String>();
        // 171 entries from 50 to 220, with unit appended directly. DEFAULT_HEIGHT 120 sits at
        // index 70.
        for (int h = 50; h <= 220; h++) {
            heights.add(h + unit);
        }
        return heights;
    }

    public static List<String> makeWeightList(String unit) {
        List<String> weights = new ArrayList<String>();
        // 91 entries from 10 to 100; DEFAULT_WEIGHT 25 sits at index 15.
        for (int w = 10; w <= 100; w++) {
            weights.add(w + unit);
        }
        return weights;
    }

    public static List<String> makeTargetList(String unit) {
        List<String> targets = new ArrayList<String>();
        // 50 entries in steps of 1000, from 1000 to 50000; DEFAULT_TARGET 3000 is at index 2.
        for (int t = 1000; t <= 50000; t += 1000) {
            targets.add(t + unit);
        }
        return targets;
    }

}

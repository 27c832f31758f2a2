/*
 * Static helpers that parse, format and compare dates. The methods share no state besides
 * REGULAR_FORMAT and the unit selectors read by convertMiliSecondsTo. getTimeSpanAccordingToLong
 * needs ZenrilixApplication.currentUser to be set before it is called. Parse failures are absorbed
 * rather than thrown: getTimeFromString falls back to the current time, getDateFromString returns
 * null and getDateInMiliSeconds returns 0. Patterns built without a Locale use the JVM default
 * locale, which RelativeTime switches to US for the whole process.
 */
package zenrilix.app.com.zenrilix.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import zenrilix.app.com.zenrilix.ZenrilixApplication;

/**
 * DateUtils class
 */
public class DateUtils {

    /**
     * Selectors for convertMiliSecondsTo. Each one picks a divisor and a modulo rather than a
     * whole unit count; see that method for the exact arithmetic.
     */
    public static final int SECONDS = 0;
    public static final int HOURS = 1;
    public static final int DAYS = 2;

    public static final String REGULAR_FORMAT = "dd/MM/yyyy";

    /**
     * Parses text shaped like "Tue, 3 Mar yyyy 10:00:00 +0000". The instant comes from the offset
     * written in the string, and the UTC calendar round trip returns that same instant. Day and
     * month names are matched in the default locale. Any exception, including unparsable text,
     * yields the current time instead.
     */
    public static Date getTimeFromString(String time) {
        Date date;
        try {
            TimeZone tz = TimeZone.getTimeZone("UTC");
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
            sdf.setTimeZone(tz);

            GregorianCalendar calendar = new GregorianCalendar(tz);
            Date pDate = sdf.parse(time);
            calendar.setTime(pDate);
            date = calendar.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    /**
     * Gives a relative day-level string, or an absolute date once ts is over a year away. Only the
     * text before the first comma is kept, which drops the trailing time. The context comes from
     * ZenrilixApplication.currentUser.
     */
    public static String getTimeSpanAccordingToLong(long ts) {
        final CharSequence relativeDateTimeString = android.text.format.DateUtils.getRelativeDateTimeString(
                ZenrilixApplication.currentUser.getApplicationContext(), ts, android.text.format.DateUtils.DAY_IN_MILLIS,
                android.text.format.DateUtils.YEAR_IN_MILLIS, 0);

        // If the relative string contains no comma, the whole string is returned unchanged.
        final String stringDate = String.valueOf(relativeDateTimeString).split(",")[0];

        return stringDate;
    }

    /**
     * Hour of day in the device's default time zone, on a 24-hour clock and not zero-padded, so 7
     * p.m. gives "19" and 7 a.m. gives "7".
     */
    public static String getHour() {
        Calendar c = Calendar.getInstance();
        return String.valueOf(c.get(Calendar.HOUR_OF_DAY));
    }


    /**
     * Parses with the caller's pattern, then formats and re-parses through a pattern that has
     * seconds but no milliseconds field, so any milliseconds are dropped. An input of "05/03/yyyy"
     * with format "dd/MM/yyyy" yields local midnight on 5 March. A ParseException on either parse
     * returns null.
     */
    public static Date getDateFromString(String dateAsString, String currentFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(currentFormat);
        SimpleDateFormat targetFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss Z");
        Date resultDate = null;
        try {
            resultDate = sdf.parse(dateAsString);
            dateAsString = targetFormat.format(resultDate);
            resultDate = targetFormat.parse(dateAsString);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return resultDate;
    }

    /**
     * Input must be at least 8 characters laid out as ddMMyyyy, or substring throws. One leading
     * zero is stripped from day and month, and the parts are joined with no separator. For
     * example, day "05" and month "03" become "5" and "3", giving "53" followed by the four-digit
     * year. A day of "00" becomes "0".
     */
    public static String getDailyAlbumDate(String strInputDate) {
        String day = strInputDate.substring(0, 2);
        String month = strInputDate.substring(2, 4);
        String year = strInputDate.substring(4, 8);


        if (day.startsWith("0")) {
            day = day.replaceFirst("0", "");
        }

        if (month.startsWith("0")) {
            month = month.replaceFirst("0", "");
        }

        String strFormattedDate = day;
        strFormattedDate = strFormattedDate.concat(month);
        strFormattedDate = strFormattedDate.concat(year);

        return strFormattedDate;
    }


    /**
     * Changes the default locale for the whole process, which affects later SimpleDateFormat calls
     * here that take no Locale. The 1000 ms resolution makes one second the smallest unit
     * reported.
     */
    public static String RelativeTime(Context c, Date date) {
        Locale.setDefault(Locale.US);
        String strRelativeTime = android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), new Date()
                .getTime(), 1000 * 1).toString();
        return strRelativeTime;
    }

    /**
     * Null returns an empty string; otherwise the date is formatted as dd/MM/yyyy with US digits.
     */
    public static String getFormatedDate(Date d) {
        String strCurrentDate = "";
        if (d != null) {
            SimpleDateFormat sd = new SimpleDateFormat(REGULAR_FORMAT, Locale.US);
            strCurrentDate = sd.format(d.getTime());
        }
        return strCurrentDate;
    }

    public static String getFormatedDate(String d) {
        String strCurrentDate = "";
        if (d != null) {
            SimpleDateFormat sd = new SimpleDateFormat(REGULAR_FORMAT, Locale.US);
            strCurrentDate = sd.format(d);
        }
        return strCurrentDate;
    }

    /**
     * fmt is a SimpleDateFormat pattern applied to the current time in the default locale and time
     * zone.
     */
    public static String getCurrentDate(String fmt) {
        SimpleDateFormat sd = new SimpleDateFormat(fmt);
        String strCurrentDateAndTime = sd.format(new Date().getTime());
        return strCurrentDateAndTime;

    }

    /**
     * The quotient is cast to int before the modulo, and any other selector returns 0. Tracing
     * 3,725,000 ms: SECONDS gives 3725 % 60 = 5, HOURS gives 62 % 60 = 2, and DAYS gives 1 % 24 =
     * 1.
     */
    public static int convertMiliSecondsTo(int timeLimit, long milliSeconds) {
        int result = 0;
        switch (timeLimit) {
            case SECONDS:
                result = (int) (milliSeconds / android.text.format.DateUtils.SECOND_IN_MILLIS) % 60;
                break;
            case HOURS:
                result = (int) (milliSeconds / (android.text.format.DateUtils.SECOND_IN_MILLIS * 60)) % 60;
                break;
            case DAYS:
                result = (int) (milliSeconds / (android.text.format.DateUtils.SECOND_IN_MILLIS * 60 * 60)) % 24;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Calendar.MONTH is zero-based, so one is added: the 5th of March prints as 5/3/yyyy. Fields
     * are not zero-padded.
     */
    public static String calendarToString(Calendar date) {
        // Output is a plain concatenation, so the 5th of March prints as 5/3/ followed by the
        // year.
        return date.get(Calendar.DAY_OF_MONTH) + "/" + (date.get(Calendar.MONTH) + 1) + "/" + date.get(Calendar.YEAR);
    }

    /**
     * Returns local midnight in epoch milliseconds. A ParseException returns 0, the same value as
     * the epoch itself.
     */
    public static long getDateInMiliSeconds(String dateStr) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        long miliSeconds = 0;
        try {
            date = formatter.parse(dateStr);
            miliSeconds = date.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return miliSeconds;
    }

    /**
     * Converts a time in milliseconds to a MM/dd/yyyy date string
     * 
     * @param time
     * @return {@link String}
     */
    public static String longToDate(long time) {

        // Uses the device's default time zone.
        String date = DateFormat.format("MM/dd/yyyy", new Date(time)).toString();
        return date;
    }

    /**
     * Gets the current time
     * 
     * @return The current time
     */
    public static String getCurrentTime() {
        // Uses a 24-hour clock in the default time zone, zero-padded, from year down to seconds.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date now = new Date();
        String formatedTime = sd.format(now.getTime());
        return formatedTime;

    }

    /**
     * Strict comparison: equal instants return false.
     */
    public static boolean isSecondDateAfter(long first, long second) {
        boolean isAfter = false;
        Date first_date = new Date(first);
        Date second_date = new Date(second);

        if (second_date.after(first_date)) {
            isAfter = true;
        }

        return isAfter;
    }

    /**
     * month goes straight to Calendar, so it is zero-based, with 0 meaning January. Seconds and
     * milliseconds keep the values from the moment getInstance ran, and out-of-range fields roll
     * over into the next unit.
     */
    public static Date createDate(int day, int month, int year, int hour) {

        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day, hour, 0);

        return cal.getTime();
    }

    /**
     * Year plus day-of-year, both taken in the default time zone, decide a match. The time of day
     * is ignored.
     */
    public static boolean isSameDay(Date date, Date theOtherDate) {
        boolean isSame = false;
        Calendar firstCal = Calendar.getInstance();
        Calendar secondCal = Calendar.getInstance();
        firstCal.setTime(date);
        secondCal.setTime(theOtherDate);

        if (firstCal.get(Calendar.YEAR) == secondCal.get(Calendar.YEAR) &&
                firstCal.get(Calendar.DAY_OF_YEAR) == secondCal
                        .get(Calendar.DAY_OF_YEAR)) {
            isSame = true;
        }

        return isSame;
    }

}

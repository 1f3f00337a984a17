/*
 * Formats the widget's clock and date texts from patterns set beforehand. The set methods store
 * the patterns. update formats the current moment with them into cached strings, and the getters
 * return what the last update produced. Getters return null before the first update. Each pattern
 * must be set before update, since SimpleDateFormat rejects a null pattern.
 */
package util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Keeps the widget's date and time patterns and the texts formatted with them by update. */
public class DateFormatter {

    /**
     * One shared instance, so patterns set once are used by every later update.
     */
    private static final DateFormatter instance = new DateFormatter();

    private String hourPattern, minutePattern, monthPattern, dayPattern, yearPattern, weekdayPattern;

    private Locale weekdayLocale;

    /**
     * Each of these holds a text from the last update, taken from one Date, so hour, minute and
     * date always agree.
     */
    private String hour, minute, amPm, date, weekday;

    public static DateFormatter getInstance() {
        return instance;
    }

    public void setTimeFormat(String hour, String minute) {
        hourPattern = hour;
        minutePattern = minute;
    }

    public void setDateFormat(String month, String day, String year) {
        monthPattern = month;
        dayPattern = day;
        yearPattern = year;
    }

    public void setWeekdayFormat(String pattern, Locale locale) {
        weekdayPattern = pattern;
        weekdayLocale = locale;
    }

    public void update(Context c) {
        Date now = new Date();
        hour = format(hourPattern, now);
        minute = format(minutePattern, now);
        // The am/pm marker is always produced. Whether it is shown is decided by the caller.
        amPm = format("a", now);
        // The month, day and year are formatted separately and always joined as month/day/year
        // with slashes, whatever the locale.
        date = format(monthPattern, now) + "/" + format(dayPattern, now) + "/" + format(yearPattern, now);
        // The weekday uses its own locale. The other fields use the default locale.
        weekday = new SimpleDateFormat(weekdayPattern, weekdayLocale).format(now);
    }

    /**
     * Builds a new formatter for every call, in the default locale.
     */
    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public String getHour() {
        return hour;
    }

    public String getMinute() {
        return minute;
    }

    public String getAmPm() {
        return amPm;
    }

    public String getDate() {
        return date;
    }

    public String getWeekday() {
        return weekday;
    }
}

package util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Keeps the widget's date and time patterns and the texts formatted with them by update. */
public class DateFormatter {

    private static final DateFormatter instance = new DateFormatter();

    private String hourPattern, minutePattern, monthPattern, dayPattern, yearPattern, weekdayPattern;

    private Locale weekdayLocale;

    private String hour, minute, amPm, day, month, date, weekday;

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
        hour = format(hourPattern, Locale.getDefault(), now);
        minute = format(minutePattern, Locale.getDefault(), now);
        amPm = format("a", Locale.getDefault(), now);
        month = format(monthPattern, Locale.getDefault(), now);
        day = format(dayPattern, Locale.getDefault(), now);
        date = month + "/" + day + "/" + format(yearPattern, Locale.getDefault(), now);
        weekday = format(weekdayPattern, weekdayLocale, now);
    }

    private static String format(String pattern, Locale locale, Date date) {
        return new SimpleDateFormat(pattern, locale).format(date);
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

    public String getDay() {
        return day;
    }

    public String getMonth() {
        return month;
    }

    public String getDate() {
        return date;
    }

    public String getWeekday() {
        return weekday;
    }
}

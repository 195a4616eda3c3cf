/*
 * Turns timestamps into short readable strings: elapsed durations, relative times such as minutes
 * ago or yesterday, compact ages, and a mix of the two. The relative and age formats use both
 * millisecond differences and local calendar days from Time.getJulianDay, so yesterday depends on
 * the date boundary rather than on 24 hours. formatSmartTime uses the compact age for up to five
 * calendar days and the relative form beyond that.
 */
package flipboard.util;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import flipboard.app.R;
import app.ui.StringFormatter;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeFormatter {
    public static CharSequence formatElapsed(long millis) {
        // Converted to whole seconds, so 125000 ms gives 2:05.
        return DateUtils.formatElapsedTime(millis / 1000);
    }

    public static CharSequence formatRelativeTime(Context context, long when) {
        long now = System.currentTimeMillis();
        long delta = now - when;
        long min = delta / 60000;
        long hours = delta / 3600000;

        Time whenTime = new Time();
        whenTime.set(when);
        Time nowTime = new Time();
        nowTime.set(now);
        // Each Julian day uses that moment's own GMT offset, so a daylight-saving change between
        // the two times is accounted for.
        int whenDay = Time.getJulianDay(when, whenTime.gmtoff);
        long dayDelta = Time.getJulianDay(now, nowTime.gmtoff) - whenDay;

        // The checks run in order: under five minutes, under an hour, same day, yesterday, within
        // a week, within a year, and otherwise month and year. For example, 3 hours ago but before
        // midnight gives yesterday.
        if (delta < 300000) {
            return context.getString(R.string.just_now);  // just now
        } else if (min < 60) {
            if (min == 1) {
                return context.getString(R.string._1_minute_ago);
            } else {
                return StringFormatter.format(context.getString(R.string.n_minutes_ago_format), min);
            }  // minutes ago
        } else if (dayDelta == 0) {  // hours ago
            if (hours == 1) {
                return context.getString(R.string._1_hour_ago);
            } else {
                return StringFormatter.format(context.getString(R.string.n_hours_ago_format), hours);
            }
        } else if (dayDelta == 1) { // yesterday
            return context.getString(R.string.yesterday);
        } else if (dayDelta < 7) { // day of week
            return DateUtils.formatDateTime(context, when, DateUtils.FORMAT_SHOW_WEEKDAY);
        } else if (dayDelta < 365) { // Month-date
            return DateUtils.formatDateTime(context, when, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_YEAR);
        } else {
            return DateUtils.formatDateTime(context, when, DateUtils.FORMAT_ABBREV_MONTH);

        }
    }

    public static CharSequence formatShortAge(Context context, long when) {
        return formatAgeText(context, when, false);
    }

    public static CharSequence formatAgeText(Context context, long when, boolean shortText) {
        int[] shortFormats = new int[]{R.string.n_m_format, R.string.n_h_format, R.string.n_d_format, R.string.n_m_format, R.string.n_h_format, R.string.n_d_format};
        int[] mediumFormat = new int[]{R.string.n_mins_format, R.string.n_hours_format, R.string.n_days_format, R.string._1_min, R.string._1_hour, R.string._1_day};
        int[] formats = shortText ? shortFormats : mediumFormat;

        long now = System.currentTimeMillis();
        long delta = now - when;
        long min = delta / 60000;
        long hours = delta / 3600000;

        Time whenTime = new Time();
        whenTime.set(when);
        Time nowTime = new Time();
        nowTime.set(now);
        int whenDay = Time.getJulianDay(when, whenTime.gmtoff);
        long dayDelta = Time.getJulianDay(now, nowTime.gmtoff) - whenDay;

        String ret;
        // Up to one whole minute uses the single-minute string, formats[3], and only the short
        // form fills a number into it, always 1. For example, 45 minutes gives the minutes format
        // with 45, and 3 hours gives the hours format with 3.
        if (min <= 1) {
            ret = context.getString(formats[3]);
            if (shortText) {
                ret = StringFormatter.format(ret, 1);
            }
        } else if (hours < 1) { // total minutes
            ret = StringFormatter.format(context.getString(formats[0]), min);
        } else if (hours < 24) {
            if (hours == 1) {
                ret = context.getString(formats[4]);
                if (shortText) {
                    ret = StringFormatter.format(ret, hours);
                }
            } else {
                ret = StringFormatter.format(context.getString(formats[1]), hours);
            }

        } else if (dayDelta == 1) {
            ret = context.getString(formats[5]);
            if (shortText) {
                ret = StringFormatter.format(ret, dayDelta);
            }
        } else {
            ret = StringFormatter.format(context.getString(formats[2]), dayDelta);
        }
        return ret;
    }

    public static CharSequence formatSmartTime(Context context, long when) {
        CharSequence ret;

        long now = System.currentTimeMillis();
        Time whenTime = new Time();
        whenTime.set(when);
        Time nowTime = new Time();
        nowTime.set(now);
        int whenDay = Time.getJulianDay(when, whenTime.gmtoff);
        long dayDelta = Time.getJulianDay(now, nowTime.gmtoff) - whenDay;

        // For example, 5 calendar days ago gives the compact age, while 6 days gives the weekday
        // name from formatRelativeTime.
        if (dayDelta <= 5) {
            ret = formatAgeText(context, when, true);
        } else {
            ret = formatRelativeTime(context, when);
        }

        return ret;
    }

    public static long localTimeSeconds() {
        Calendar cal = Calendar.getInstance();
        long currentLocalTime = cal.getTimeInMillis();
        // Adds the zone's current offset, including daylight saving, to UTC millis, so the result
        // is local wall-clock time counted as seconds since the epoch. At UTC+2, for example, it
        // is 7200 more than the UTC seconds.
        int offset = cal.getTimeZone().getOffset(currentLocalTime);
        Date date = new Date(currentLocalTime + offset);
        return date.getTime() / 1000;
    }
}

/*
 * Formats, parses and shifts dates for the app's program-guide and subscription screens. Most
 * helpers build a new SimpleDateFormat on each call, so no formatter is shared across threads.
 * formatTimeRange ties the others together: it parses a guide time range with parseDate, moves an
 * end past midnight with shiftDate, picks the source zone from getTimeZoneId and converts both
 * ends with convertTimeZone. Parse failures give null or "" instead of throwing, except in
 * parseMillis and convertTimeZone.
 */
package com.lanvelor.util;

import android.text.TextUtils;

import com.lanvelor.R;
import com.lanvelor.application.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtil {

    /**
     * Reads the text as a local time in fromZone and prints the same instant in toZone with the
     * same pattern. For example, 20:00:00 in America/New_York in winter (UTC-5) becomes 09:00:00
     * of the next day in Asia/Shanghai (UTC+8). Double spaces are collapsed first so the pattern's
     * single space matches; text that still does not fit throws DateTimeParseException.
     */
    public static String convertTimeZone(String dateTimeOrigin, DateTimeFormatter pattern, String fromZone, String toZone) {
        dateTimeOrigin = dateTimeOrigin.replace("  ", " ").trim();
        return LocalDateTime.parse(dateTimeOrigin, pattern)
                .atZone(ZoneId.of(fromZone))
                .withZoneSameInstant(ZoneId.of(toZone))
                .format(pattern);
    }

    public static long getTimeMillis(Date date){
        return date.getTime();
    }

    public static String formatDate(Date date, String dateFormat){

        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
        return mSimpleDateFormat.format(date);

    }

    public static String currentTimeHourMinute(){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return sdf.format(new Date());
    }

    public static String currentDateTimeCompact() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * No locale is given, and the zone comes from the channel rules in getTimeZoneId, not from the
     * device.
     */
    public static String currentTimeInZone(String channelName, String channelId) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone(getTimeZoneId(channelName, channelId)));
        return sdf.format(new Date());
    }

    public static String getSystemZoneId () {
        return ZoneId.systemDefault().getId();
    }

    /**
     * The weekday is read in the device's default zone and mapped to a localized name from app
     * resources.
     */
    public static String getWeekdayName (Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        switch (dayOfWeek) {
            case Calendar.MONDAY:
                return MyApplication.getInstance().getString(R.string.monday);
            case Calendar.TUESDAY:
                return MyApplication.getInstance().getString(R.string.tuesday);
            case Calendar.WEDNESDAY:
                return MyApplication.getInstance().getString(R.string.wednesday);
            case Calendar.THURSDAY:
                return MyApplication.getInstance().getString(R.string.thursday);
            case Calendar.FRIDAY:
                return MyApplication.getInstance().getString(R.string.friday);
            case Calendar.SATURDAY:
                return MyApplication.getInstance().getString(R.string.saturday);
            case Calendar.SUNDAY:
                return MyApplication.getInstance().getString(R.string.sunday);
            default:
                return "";
        }
    }

    /**
     * Checks run in order and the first match wins: a channelId containing "124" beats any name
     * rule, and "xc" is tested before "vs", so a name holding both gets Asia/Shanghai. channelName
     * must not be null unless channelId already matched.
     */
    public static String getTimeZoneId(String channelName, String channelId) {

        String timeZoneId;
        if (!TextUtils.isEmpty(channelId) && channelId.contains("124")) {
            timeZoneId = "America/New_York";
        } else if (channelName.contains("xc")) {
            timeZoneId = "Asia/Shanghai";
        } else if (channelName.contains("ev_")) {
            timeZoneId = "Asia/Shanghai";
        } else if (channelName.contains("itv_")) {
            timeZoneId = "Asia/Tokyo";
        } else if (channelName.contains("ikr_")) {
            timeZoneId = "Asia/Tokyo";
        } else if (channelName.contains("vs")) {
            timeZoneId = "America/New_York";
        } else {
            timeZoneId = "Asia/Shanghai";
        }
        return timeZoneId;
    }

    /**
     * Subtracts shiftDays, so a negative count moves forward: -1 gives the next day, and month and
     * year roll over as needed. A date that fails to parse gives "".
     */
    public static String shiftDate (String dateStr, int shiftDays) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String previousDay = "";
        try {
            Date startDate = dateFormat.parse(dateStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            calendar.add(Calendar.DAY_OF_YEAR, 0 - shiftDays);
            Date previousDate = calendar.getTime();
            previousDay = dateFormat.format(previousDate);

            AppLogger.getInstance().info(dateStr + "对应（+/-）" + shiftDays + "天为：" + previousDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return previousDay;
    }

    public static String formatMillis(long millis, String dateFormat){
        return formatDate(toDate(millis), dateFormat);
    }

    public static Date toDate(long millis){
        return new Date(millis);
    }

    /**
     * Treats the input as minutes and prints total hours:minutes, padded to two digits. 90 gives
     * "01:30:00"; 1500 gives "25:00:00", because whole days are folded back into the hour count.
     * The last field works out to zero for every input, and null gives "".
     */
    public static String formatDuration (Integer mins) {
        String result = "";
        if (mins != null) {
            Integer hours, minutes, seconds;
            Integer days = mins / (60 * 24);
            hours = mins / 60 - (days * 24);
            if (days > 0) {
                hours += days * 24;
                minutes = mins - (hours * 60);
                seconds = (mins - minutes - (hours * 60)) / 60;
            } else {
                minutes = mins - (hours * 60) - (days * 24 * 60);
                seconds = (mins - minutes - (hours * 60)) / 60;
            }
            String hoursStr = hours < 10 ? "0" + hours : "" + hours;
            String minutesStr = minutes < 10 ? "0" + minutes : "" + minutes;
            String secondsStr = seconds < 10 ? "0" + seconds : "" + seconds;
            result = String.format("%1$s:%2$s:%3$s", hoursStr, minutesStr, secondsStr);
        }
        return result;
    }

    /**
     * Returns null when the text does not parse; the default SimpleDateFormat is lenient, so
     * out-of-range fields roll over instead of failing.
     */
    public static Date parseDate(String dateTime, String dateFormat){
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
        try {
            return mSimpleDateFormat.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Throws NullPointerException when parseDate returns null, so the input must parse.
     */
    public static long parseMillis(String dateTime, String dateFormat){
        return getTimeMillis(parseDate(dateTime, dateFormat));
    }

    /**
     * Expects a range whose ends are separated by "--". "20:00:00--21:00:00" splits on "-" into
     * three parts, and parts 0 and 2 are the ends. Both ends are dated with date, converted from
     * the channel's zone to localTimeZoneId, and only their times are returned, joined by "--".
     */
    public static String formatTimeRange(String date, String timeRange, String localTimeZoneId, String channelName, String channelId) {

        String[] splitOnHyphen = timeRange.split("-");
        String startTime = "";
        String endTime = "";
        if (splitOnHyphen.length > 2) {
            startTime = splitOnHyphen[0].trim();
            endTime = splitOnHyphen[2].trim();
        }

        String sTimeStr = date + " " + startTime;
        String eTimeStr = date + " " + endTime;
        Date sTime = DateTimeUtil.parseDate(sTimeStr, "yyyyMMdd HH:mm:ss");
        Date eTime = DateTimeUtil.parseDate(eTimeStr, "yyyyMMdd HH:mm:ss");
        // a range or date that does not parse is kept as given
        if (sTime == null || eTime == null) {
            return timeRange;
        }
        // an end before the start means the range runs past midnight
        if (sTime.getTime() > eTime.getTime()) {
            // shiftDate with -1 moves one day forward; for example, "23:30:00--00:30:00" gets its
            // end on the next day, so the converted range stays in order.
            String nextDayStr = shiftDate(date, -1);
            String endTimeStr = eTimeStr.split(" ")[1];
            eTimeStr = nextDayStr + " " + endTimeStr;
        }

        DateTimeFormatter pattern = DateTimeFormatter.ofPattern("yyyyMMdd HH:mm:ss");

        sTimeStr = convertTimeZone(sTimeStr, pattern, getTimeZoneId(channelName, channelId), localTimeZoneId);
        eTimeStr = convertTimeZone(eTimeStr, pattern, getTimeZoneId(channelName, channelId), localTimeZoneId);

        // The converted date part is dropped, so an end that crosses midnight shows only its clock
        // time.
        String sTimeStrLocal = sTimeStr.split(" ")[1];
        String eTimeStrLocal = eTimeStr.split(" ")[1];
        return sTimeStrLocal + "--" + eTimeStrLocal;
    }

}

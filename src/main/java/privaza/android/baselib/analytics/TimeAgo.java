/*
 * Turns a Unix timestamp string, given in seconds, into a localized elapsed-time label made of a
 * count and a unit word. It picks the largest unit that applies and falls back to a just-now text.
 * The single instance is created lazily by getInstance. formatTimeAgo keeps no state between calls
 * and reads every unit word from string resources through the given Context.
 */
package privaza.android.baselib.analytics;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import privaza.android.baselib.ResourceIds.StringIds;

public class TimeAgo {

  private static TimeAgo instance = null;

  private TimeAgo() {

  }

  public static TimeAgo getInstance() {
    if (instance == null) {
      instance = new TimeAgo();
    }
    return instance;
  }

  public String formatTimeAgo(Context context, final String strDate) {
    String strFormatDate = "";

    // Throws NumberFormatException when the string is null or not a whole number.
    long date = Long.parseLong(strDate);
    //specify the start and end dates
    Date nowDate = new Date();

    Date thisOrderDate = new Date(date * 1000);//timestamp is given in seconds

    Calendar calendar = Calendar.getInstance();
    calendar.setTime(nowDate);
    Calendar orderCalendar = Calendar.getInstance();
    orderCalendar.setTime(thisOrderDate);

    //milliseconds
    long different = calendar.getTimeInMillis() - orderCalendar.getTimeInMillis();

    // Each unit is a floor of the total, so 90,000,000 ms gives 90000 s, 1500 min, 25 h and day 1,
    // which is later shown as one day.
    long second = different / 1000;
    long minute = second / 60;
    long hour = minute / 60;
    int day = (int) (hour / 24);

    //time elapsed in date    
    second = second % 60;
    minute = minute % 60;
    hour = hour % 24;
    int week = day / 7;
    // Month and year are differences of calendar fields, not elapsed spans, so they can be zero or
    // negative across a year boundary.
    int month = calendar.get(Calendar.MONTH) - orderCalendar.get(Calendar.MONTH);
    int year = calendar.get(Calendar.YEAR) - orderCalendar.get(Calendar.YEAR);

    int oneMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    int yearDay = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);

    // yearDay is 365 or 366 for the current year, so 364 or more elapsed days are labeled in
    // calendar years.
    if (day >= yearDay - 1) {

      if (year > 0) {
        if (year == 1) {
          strFormatDate = "1 " + context.getString(StringIds.year);
        } else {
          strFormatDate = year + " " + context.getString(StringIds.years);
        }
      }

    } else if (day >= oneMonth) {
      if (month > 0) {
        if (month == 1) {
          strFormatDate = "1 " + context.getString(StringIds.month);
        } else {
          strFormatDate = month + " " + context.getString(StringIds.months);
        }
      } else {
        // A non-positive month difference means the date lies in an earlier year: now March (2)
        // and order November (10) gives -8, plus 12 is 4 months.
        month += 12;
        if (month == 1) {
          strFormatDate = "1 " + context.getString(StringIds.month);
        } else {
          strFormatDate = month + " " + context.getString(StringIds.months);
        }

      }

    } else if (week > 0) {
      if (week == 1) {
        strFormatDate = "1 " + context.getString(StringIds.week);
      } else {
        strFormatDate = week + " " + context.getString(StringIds.weeks);
      }

    } else if (day > 0) {
      if (day == 1) {
        strFormatDate = "1 " + context.getString(StringIds.day);
      } else {
        strFormatDate = day + " " + context.getString(StringIds.days);
      }

    } else if (hour > 0) {
      if (hour == 1) {
        strFormatDate = "1 " + context.getString(StringIds.hour);
      } else {
        strFormatDate = hour + " " + context.getString(StringIds.hours);
      }
    } else if (minute > 0) {
      if (minute == 1) {
        strFormatDate = "1 " + context.getString(StringIds.minute);
      } else {
        strFormatDate = minute + " " + context.getString(StringIds.minutes);
      }

    } else if (second > 0) {
      if (second == 1) {
        strFormatDate = "1 " + context.getString(StringIds.second);
      } else {
        strFormatDate = second + " " + context.getString(StringIds.seconds);
      }
    } else {
      // Reached for gaps under one second and for future timestamps, since a negative difference
      // fails every positive check above.
      strFormatDate = context.getString(StringIds.just_now);
    }

    return strFormatDate;
  }
}

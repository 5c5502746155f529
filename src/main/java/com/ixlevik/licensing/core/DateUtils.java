/*
 * Calendar-based date arithmetic in the default time zone and locale.
 */
package com.ixlevik.licensing.core;

import java.util.Calendar;
import java.util.Date;

public class DateUtils
{
  /**
   * The date the given number of calendar days after date (before it when days is negative).
   */
  public static Date addDays(Date date, int days)
  {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    // Calendar.add rolls over month and year ends, so adding days past a month's end lands in the
    // next month.
    cal.add(Calendar.DAY_OF_MONTH, days);
    return cal.getTime();
  }
}

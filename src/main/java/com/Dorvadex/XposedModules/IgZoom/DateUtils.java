/*
 * Date arithmetic helpers built on signed millisecond differences: getMillisDifference subtracts
 * the second date from the first, isBefore and getDaysSince build on that difference, and
 * addMillis shifts a date.
 */
package com.Dorvadex.XposedModules.IgZoom;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {
	public static long getDaysSince(final Date date) {
		final Calendar now = Calendar.getInstance();
		// Only the current time has its seconds and milliseconds cleared; the given date keeps its
		// own.
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		
		final long diff = getMillisDifference(now.getTime(), date);
		// Divides the signed gap by one day and rounds, so a date 36 hours ago (129,600,000 ms)
		// gives 1.5, which rounds to 2; a future date gives a negative count.
		return  Math.round((double)diff / android.text.format.DateUtils.DAY_IN_MILLIS);
	}
	
	public static long getMillisDifference(final Date date1, final Date date2) {
	  final GregorianCalendar d1 = new GregorianCalendar();
	  d1.setTime(date1);
	  final GregorianCalendar d2 = new GregorianCalendar();
	  d2.setTime(date2);
	  
	  return d1.getTimeInMillis() - d2.getTimeInMillis();
	}

	public static Date addMillis(final Date date, final long millis) {
		// A zero shift returns the very same Date instance instead of a new one.
		if (millis == 0)
			return date;
		
		final GregorianCalendar d1 = new GregorianCalendar();
	    d1.setTime(date);
	    final GregorianCalendar d2 = new GregorianCalendar();
	    d2.setTimeInMillis(d1.getTimeInMillis() + millis);
	    return d2.getTime();
	}

	public static boolean isBefore(final Date date1, final Date date2) {
		// Equal dates give a difference of zero, so isBefore returns false for them.
		return getMillisDifference(date1, date2) < 0;
	}
}

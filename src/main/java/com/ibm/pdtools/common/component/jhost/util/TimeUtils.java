package com.ibm.pdtools.common.component.jhost.util;

import com.ibm.pdtools.common.component.jhost.Messages;

import java.util.Calendar;

/**
 * A collection of utility methods to easily manipulate dates/times and other time/duration-related objects.
 */
public abstract class TimeUtils {

	public static final String IBM_COPYRIGHT_STATEMENT_DO_NOT_REMOVE = "(C) Copyright IBM Corp. 2013. All rights reserved."; //$NON-NLS-1$

	private static final String UNIT_DAY = Messages.DAYS;
	private static final String UNIT_HOURS = Messages.HOURS;
	private static final String UNIT_MINUTES = Messages.MINS;
	private static final String UNIT_SECONDS = Messages.SECS;
	private static final String UNIT_MILLISECONDS = Messages.MILLISECS;

	/**
	 * Returns the difference between the given time moments in days, hours, minutes, seconds and milliseconds.
	 * 
	 * @param startTime
	 * @param endTime
	 * @return the formatted difference, or null if either moment is null
	 */
	public static String formatDifference(Calendar startTime, Calendar endTime) {

		// Null for either moment gives null rather than an empty string.
		if ((startTime == null) || (endTime == null)) {
			return null;
		}
		// With the example diff: 5 days, 6 hours, 51 minutes, 6 seconds and 666 milliseconds.
		long diff = endTime.getTimeInMillis() - startTime.getTimeInMillis();// e.g. 456,666,666 milli secs

		// 24 * 60 * 60 * 1000 = 86,400,000, which still fits in an int.
		long days = diff / (24 * 60 * 60 * 1000);
		long hrs = (diff / (60 * 60 * 1000)) % 24;
		long min = (diff / (60 * 1000)) % 60;
		long sec = (diff / (1000)) % 60;//time difference in seconds
		long millis = diff % 1000;

		// Add non-zero managed values
		StringBuilder interval = new StringBuilder();
		// Zero units are skipped; a separator goes only between parts that are present.
		if (days > 0) {
			interval.append(days).append(" ").append(UNIT_DAY);
		}
		if (hrs > 0) {
			if (interval.length() > 0) {
				interval.append(", ");
			}
			interval.append(hrs).append(" ").append(UNIT_HOURS);
		}
		if (min > 0) {
			if (interval.length() > 0) {
				interval.append(", ");
			}
			interval.append(min).append(" ").append(UNIT_MINUTES);
		}
		if (sec > 0) {
			if (interval.length() > 0) {
				interval.append(", ");
			}
			interval.append(sec).append(" ").append(UNIT_SECONDS);
		}
		// Zero milliseconds is still printed, so equal times give "0" plus the unit. If end is
		// before start, every part is zero or less and the result is "".
		if (millis >= 0) {
			if (interval.length() > 0) {
				interval.append(", ");
			}
			interval.append(millis).append(" ").append(UNIT_MILLISECONDS);
		}
		return interval.toString();
	}
}

/*
 * Converts millisecond durations into zero-padded field arrays or clock and Chinese-unit strings,
 * and epoch timestamps into dates, day counts and relative labels, using the default time zone
 * through SimpleDateFormat. Each formatter is created inside its call, so calls share no formatter
 * state.
 */
package com.pelvitec.app.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeUtils
{

	/**
	 * 输出:时:分:秒
	 */
	public static String[] splitHourMinSec(long millSec)
	{
		// 3725000 ms gives {"01","02","05"}; hours are not wrapped into days, so 100 hours gives
		// "100".
		long seconds = millSec % 60000L / 1000;
		long minutes = millSec % 3600000L / 60000L;
		long hours = millSec / 3600000L;

		String[] result = new String[3];

		if (hours >= 10)
		{
			result[0] = String.valueOf(hours);
		}
		else
		{
			result[0] = "0" + String.valueOf(hours);
		}

		if (minutes >= 10)
		{
			result[1] = String.valueOf(minutes);
		}
		else
		{
			result[1] = "0" + String.valueOf(minutes);
		}

		if (seconds >= 10)
		{
			result[2] = String.valueOf(seconds);
		}
		else
		{
			result[2] = "0" + String.valueOf(seconds);
		}

		return result;
	}

	/**
	 * 输出:天:时:分:秒
	 */
	public static String[] splitDayHourMinSec(long millSec)
	{
		long seconds = millSec % 60000L / 1000;
		long minutes = millSec % 3600000L / 60000L;
		long hours = millSec % 86400000L / 3600000L;
		// Only the day count is unpadded: 90061000 ms gives {"1","01","01","01"}.
		long day = millSec / 86400000L;

		String[] result = new String[4];

		result[0] = String.valueOf(day);

		if (hours >= 10)
		{
			result[1] = String.valueOf(hours);
		}
		else
		{
			result[1] = "0" + String.valueOf(hours);
		}

		if (minutes >= 10)
		{
			result[2] = String.valueOf(minutes);
		}
		else
		{
			result[2] = "0" + String.valueOf(minutes);
		}

		if (seconds >= 10)
		{
			result[3] = String.valueOf(seconds);
		}
		else
		{
			result[3] = "0" + String.valueOf(seconds);
		}

		return result;
	}

	public static String formatDuration(long millsec, long maxMillsec)
	{
		long seconds = millsec % 60000L / 1000;
		long minutes = millsec % 3600000L / 60000L;
		long hours = millsec / 3600000L;

		// maxMillsec only decides whether a zero hour field is shown: 65000 with max 65000 gives
		// "01:05", with max 3600000 gives "00:01:05".
		boolean containHour = (maxMillsec / 3600000L) > 0;

		StringBuilder builder = new StringBuilder();
		if (hours >= 10)
		{
			builder.append(String.valueOf(hours)).append(":");
		}
		else if (hours > 0)
		{
			builder.append("0").append(String.valueOf(hours)).append(":");
		}
		else
		{
			if (containHour)
			{
				builder.append("00:");
			}
		}

		if (minutes >= 10)
		{
			builder.append(String.valueOf(minutes)).append(":");
		}
		else if (minutes > 0)
		{
			builder.append("0").append(String.valueOf(minutes)).append(":");
		}
		else
		{
			builder.append("00:");
		}

		if (seconds >= 10)
		{
			builder.append(String.valueOf(seconds));
		}
		else if (seconds > 0)
		{
			builder.append("0").append(String.valueOf(seconds));
		}
		else
		{
			builder.append("00");
		}

		return builder.toString();
	}

	public static String formatChineseDuration(long millSec)
	{
		if (millSec <= 0)
		{
			return "";
		}

		long seconds = millSec % 60000L / 1000;
		long minutes = millSec % 3600000L / 60000L;
		long hours = millSec / 3600000L;

		StringBuilder builder = new StringBuilder();
		// Zero fields are omitted, so 3600000 gives "1小时" and any positive value under a second
		// gives "".
		if (hours > 0)
		{
			builder.append(hours).append("小时");
		}

		if (minutes > 0)
		{
			builder.append(minutes).append("分");
		}

		if (seconds > 0)
		{
			builder.append(seconds).append("秒");
		}

		return builder.toString();
	}

	public static String formatDate(long timestamp)
	{
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		return sf.format(new Date(timestamp));
	}

	public static long daysBetween(long beginTime, long endTime)
	{
		long oneDayMilliSeconds = 24 * 60 * 60 * 1000;
		// Integer division truncates toward zero: 36 hours gives 1, and minus 12 hours gives 0.
		long dayCount = (endTime - beginTime) / oneDayMilliSeconds;
		return dayCount;
	}
	
	public static long daysUntil(long timestamp)
	{
		return daysBetween(new Date().getTime(), timestamp);
	}

	@SuppressLint("SimpleDateFormat")
	public static String[] formatRelativeDate(long timestamp)
	{
		String[] result = null;
		if (timestamp > 0)
		{
			// Counts are whole 24-hour spans from now, not calendar days: anything from 24 hours
			// ago to 24 hours ahead is 0 and gets the today label, and 24 to 48 hours ahead is 1;
			// earlier times and non-positive timestamps return null.
			int count = (int) daysUntil(timestamp);
			if (count >= 0)
			{
				Date date = new Date(timestamp);
				result = new String[2];
				switch (count)
				{
				case 0:
					// "HH" is the 24-hour clock.
					SimpleDateFormat sf00 = new SimpleDateFormat("HH:mm");
					result[0] = "今天 ";
					result[1] = sf00.format(date);
					break;
				case 1:
					SimpleDateFormat sf11 = new SimpleDateFormat("HH:mm");
					result[0] = "明天 ";
					result[1] = sf11.format(date);
					break;
				// Two or more days ahead shows month and day instead of a label.
				default:
					SimpleDateFormat sf = new SimpleDateFormat("MM月dd日");
					result[0] = sf.format(date);
					SimpleDateFormat sf1 = new SimpleDateFormat("HH:mm");
					result[1] = sf1.format(date);
				}
			}
		}
		return result;
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatDotDate(long timestamp)
	{
			SimpleDateFormat sf = new SimpleDateFormat("yyyy.MM.dd");
			return sf.format(new Date(timestamp));
	}
	
	public static int compareWithNow(long timestamp)
	{
		Date date = new Date();
		long now = date.getTime();
		// 1 for a future timestamp, -1 for a past one, 0 only on an exact millisecond match.
		return timestamp == now ? 0 : timestamp > now ? 1 : -1; 
	}

	public static long millisUntil(long endTimeStamp)
	{
		Date date = new Date();
		long now = date.getTime();
		// Negative once the end time has passed.
		return endTimeStamp - now;
	}
	
	public static String[] splitMinutesHours(long timestamp)
	{
		String[] result;
		
		long minutes = timestamp % 3600000L / 60000L;
		long hours = timestamp / 3600000L;
		
		// Under one hour only the minutes element is returned, e.g. 1800000 gives {"30"}; 5400000
		// gives {"1","30"}, neither padded.
		if (hours <= 0)
		{
			result = new String[1];
			result[0] = String.valueOf(minutes);
		}
		else
		{
			result = new String[2];
			result[0] = String.valueOf(hours);
			result[1] = String.valueOf(minutes);
		}
		
		return result;
	}
	
	public static long parseDateTime(String datetime)
	{
		// 0 also signals a null, empty or unparsable string in "yyyy-MM-dd HH:mm:ss" form, read in
		// the default time zone.
		long time = 0;
		if (datetime != null && !"".equals(datetime))
		{
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try
			{
				time = sf.parse(datetime).getTime();
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
		return time;
	}
	
	public static String formatTimestampString(String timestamp)
	{
		if (timestamp == null || "".equals(timestamp))
		{
			return "";
		}
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The input is epoch seconds as a decimal string; a non-numeric value throws
		// NumberFormatException out of this method.
		long time = Long.parseLong(timestamp) * 1000;
		return sf.format(new Date(time));
	}
	
	public static String formatChineseDate(long timestamp)
	{
		// Non-positive timestamps give "" rather than a date near the epoch.
		if (timestamp <= 0)
		{
			return "";
		}
		else
		{
			SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
			return sf.format(new Date(timestamp));
		}
	}
}

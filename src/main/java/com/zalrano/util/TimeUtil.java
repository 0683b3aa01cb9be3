/*
 * Converts between date strings and display text, parsing with a fixed US-locale pattern or the
 * lenient Date(String) parser, and rendering either absolute formats or relative "n units ago"
 * text from string resources. Relative text cascades from getStringDate to getMonthString to
 * getYearString as the age grows. Resources come from the Program singleton's context, so these
 * methods need the application created first.
 */
package com.zalrano.util;

import android.content.Context;
import android.text.TextUtils;

import com.zalrano.activity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil
{
	
	private static final String pattern_date = "yyyy-MM-dd HH:mm:ss";
	public static final String pattern_private_message = "MM-dd HH:mm";
	public static final String PATTERN_NONE = "EEE, dd MMM yyyy HH:mm:ss Z";
    /**
     * Created lazily by the first call that needs it, then shared by all later calls.
     */
    private static SimpleDateFormat _common_date_format;
    
	public static final String getCurrentStringDate()
	{
		// Builds a new formatter on each call, in the default locale.
		SimpleDateFormat format = new SimpleDateFormat(pattern_date, Locale.getDefault());
		
		return format.format(new Date());
	}
	
	public static Date getCommonPatternDate( String s )
    {
        if ( _common_date_format == null )
        {
            _common_date_format = new SimpleDateFormat( PATTERN_NONE, Locale.US );
        }
        Date date= null;
        try
        {
        	// On a ParseException the deprecated Date(String) parser is tried; if that also fails
        	// its IllegalArgumentException reaches the caller.
        	date = _common_date_format.parse( s );
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            date = new Date(s);
        }
        
		return date;
    }
	/**
	 * change time to the common date pattern
	 * @param time
	 * @return
	 */
	public static final String changeTimeToPattern(long time)
	{
		if ( _common_date_format == null )
        {
            _common_date_format = new SimpleDateFormat( PATTERN_NONE, Locale.US );
        }
        
		
		return _common_date_format.format( new Date(time) );
	}
	public static final String getFormatDate(String sourceDate, String targetPattern)
	{
		// An empty source returns ""; an empty pattern, or any parse or format failure, returns
		// the source text unchanged.
		if (!TextUtils.isEmpty(sourceDate))
		{
			if (!TextUtils.isEmpty(targetPattern))
			{			
				try
				{
					SimpleDateFormat df = new SimpleDateFormat(targetPattern, Locale.getDefault());
					sourceDate = df.format(getCommonPatternDate(sourceDate));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			sourceDate = "";
		}
		
		return sourceDate;
	}
	/**
	 * 用户信息中的时间显示的计算方式
	 * @param soundTimeString
	 * @return
	 */
	public static final String getUserInformationStringDate( String soundTimeString)
	{
		Calendar current = Calendar.getInstance() ;
		Date date = null;
		// Tries the lenient Date(String) parser first, then pattern_date; if both fail the input
		// is returned as it is.
		try
		{
			date = new Date(soundTimeString);
		}
		catch (Exception e)
		{
			SimpleDateFormat format = new SimpleDateFormat( pattern_date, Locale.getDefault());
			try
			{
				date = format.parse(soundTimeString);
			}
			catch (ParseException t)
			{
				date = null;
			}
		}
		if(date != null)
		{
			current.setTime(date);
			
			Calendar calender = Calendar.getInstance();
			//不在同一年的话，年也需要有显示：2012-03-23 10:30
			if( calender.get(Calendar.YEAR) > current.get(Calendar.YEAR) )
			{
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
				soundTimeString = df.format(current.getTime());
			}
			//在同一年，但不是同一天的话，显示月日：12-12 10:30
			else if(calender.get(Calendar.MONTH) > current.get(Calendar.MONTH) ||
					(calender.get(Calendar.MONTH) == current.get(Calendar.MONTH) &&
							calender.get(Calendar.DATE) > current.get(Calendar.DATE)))
			{
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
				soundTimeString = df.format(current.getTime());
			}
			else
			{
				//上述两种情况都不是，即是在同一天中显示，这时直接显示时分值即可：10:25
				long distanceTime = (calender.getTimeInMillis() - current.getTimeInMillis()) / 1000;
				// A later time gives a negative distance, clamped to 0 so it still gets the HH:mm
				// form; a distance of 24 h or more leaves the input unchanged.
				if(distanceTime < 0)
					distanceTime = 0;
				
				if( distanceTime < (24 * 3600) )
				{
					SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
					soundTimeString = String.format(
							Program.GetAppContext().getResources().getString(R.string.value_time_day)
					        , df.format(current.getTime()));
				}
			}
		}
		
		return soundTimeString;
	}

	public static String getStringDate(String soundTimeString)
	{
		String reSoundTimeString = soundTimeString;
		Context context = Program.getInstance().getBaseContext();
		long soundTime = 0;
		try
		{
			// Date.parse gives milliseconds, so dividing by 1000 makes every comparison below work
			// in seconds; an unparseable string is returned unchanged.
			soundTime = Date.parse(soundTimeString) / 1000;
		} catch (Exception e)
		{
			return reSoundTimeString;
		}

		Calendar calender = Calendar.getInstance();
		long distanceTime = calender.getTimeInMillis() / 1000 - soundTime;

		// Each loop finds the first multiple of its unit above the distance and reports i-1 units:
		// 45 s stops at i=46 for 45 seconds, and 90 s passes the seconds loop and stops at i=2 in
		// the minutes loop for 1 minute.
		if (distanceTime > 0)
		{
			long baseNum = 1;
			for (int i = 1; i <= 60; i++)
			{
				if (distanceTime < i * baseNum)
				{
					reSoundTimeString = String.format(context.getResources()
							.getString(R.string.TKN_text_time_seconds), i - 1);
					return reSoundTimeString;
				}
			}

			baseNum *= 60;
			for (int i = 1; i <= 60; i++)
			{
				if (distanceTime < i * baseNum)
				{
					reSoundTimeString = String.format(context.getResources()
							.getString(R.string.TKN_text_time_miniute), i - 1);
					return reSoundTimeString;
				}
			}

			baseNum *= 60;
			for (int i = 1; i <= 24; i++)
			{
				if (distanceTime < i * baseNum)
				{
					reSoundTimeString = String.format(context.getResources()
							.getString(R.string.TKN_text_time_hours), i - 1);
					return reSoundTimeString;
				}
			}

			baseNum *= 24;
			int daysOfMonth=0;
			Calendar calendarDay = Calendar.getInstance();
			// month as 1..12
			int currentMounth = calendarDay.get(Calendar.MONTH) + 1;
			// The day limit is the length of the current month, with February having 29 days when
			// the year is divisible by 4 and not by 100, unless also by 400.
			if(		currentMounth == 1
					|| currentMounth == 3 
					|| currentMounth == 5 
					|| currentMounth == 7 
					|| currentMounth == 8 
					|| currentMounth == 10 
					|| currentMounth == 12 )
			{
				daysOfMonth = 31;
			}
			else
			{
				if(currentMounth == 2)
				{
					int yearInfor = calendarDay.get(Calendar.YEAR);
					
					boolean isALeapYear = false;
					if(yearInfor % 4 == 0)
					{
						if(yearInfor % 100 == 0)
						{
							if(yearInfor % 400 == 0)
								isALeapYear = true;
							else
								isALeapYear = false;
						}
						else
							isALeapYear = true;
					}
					else
						isALeapYear = false;
					
					if(isALeapYear)
						daysOfMonth = 29;
					else
						daysOfMonth = 28;
				}
				else
					daysOfMonth = 30;
			}
			
			for (int i = 1; i <= daysOfMonth; i++)
			{
				if (distanceTime < i * baseNum)
				{
					reSoundTimeString = String.format(context.getResources()
							.getString(R.string.TKN_text_time_days), i - 1);
					return reSoundTimeString;
				}
			}

			// Anything older than that month length falls through to counting months.
			reSoundTimeString = getMonthString(context, soundTime);
		} else
		{
			// A zero or negative distance, meaning a time not in the past, shows as 0 seconds.
			reSoundTimeString = String.format(context.getResources()
					.getString(R.string.TKN_text_time_seconds), 0);
		}

		return reSoundTimeString;
	}

	public static String getMonthString(Context context,
			long soundTime)
	{
		String reSoundTimeString = null;
		// Finds the smallest i for which the time lies after now minus i months and reports i-1;
		// 40 days ago fails at i=1 and reports 1 at i=2. Past 12 months it defers to years.
		for (int i = 1; i <= 12; i++)
		{
			Calendar calendarMonth = Calendar.getInstance();
			calendarMonth.add(Calendar.MONTH, -i);
			if (soundTime > calendarMonth.getTimeInMillis() / 1000)
			{
				reSoundTimeString = String.format(context.getResources().getString(
						R.string.TKN_text_time_months), i - 1);
				break;
			}
		}
		if (reSoundTimeString == null)
		{
			reSoundTimeString = getYearString(context, soundTime);
		}

		return reSoundTimeString;
	}

	public static String getYearString(Context context, long soundTime)
	{
		String reSoundTimeString = null;
		// Steps back by years up to 60 in the same way; anything older is reported as 60 years.
		for (int i = 1; i <= 60; i++)
		{
			Calendar calendarYear = Calendar.getInstance();
			calendarYear.add(Calendar.YEAR, -i);
			if (soundTime > calendarYear.getTimeInMillis() / 1000)
			{
				reSoundTimeString = String.format(context.getResources().getString(
						R.string.TKN_text_time_years), i - 1);
				break;
			}
		}

		if (reSoundTimeString == null)
		{
			reSoundTimeString = String.format(context.getResources()
					.getString(R.string.TKN_text_time_years), 60);
		}

		return reSoundTimeString;
	}
	
	public static String getPassedDays( String sourceDate )
	{
		String s = sourceDate;
		try
		{
			long time =  Calendar.getInstance().getTimeInMillis();
			long targetTime = Date.parse( s );
			long deltaTime = (time - targetTime) / 1000;
			// Partial days round up: 90000 s is 1 whole day plus 3600 s, giving 2.
			long days = deltaTime / 3600 / 24;
			if( (deltaTime % (3600 * 24)) > 0 )
			{
				days += 1;
			}
			s = String.valueOf( days );
		}
		catch (Exception e)
		{
		}
		return s;
	}
}

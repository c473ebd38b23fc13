/*
 * Time checks based on the device clock: a count of days until a timestamp given in seconds, and a
 * business-hours test covering weekdays and Jan 1.
 */
package com.dramevik.truck.tools;

import com.dramevik.truck.util.UtilsLog;

import java.util.Calendar;
import java.util.Date;

public class DateTool {
	private String newYear="2016-01-01";
	private static String TAG="DateTool";
	 /**
	  * Truncates the seconds left to whole days, then adds one; e.g. 1.5 days ahead gives 1+1=2,
	  * and half a day past gives 0+1=1.
	  */
	 public static int countNumOfDay(long endTime){
			long currentTime = System.currentTimeMillis()/1000;
			long step = endTime-currentTime;
			int	day =(int) (step/(24*60*60)); 
	    	return (day+1);
	    }
	 
	    /**
	     *  判断当前时间是否为工作时间 
	     */
	 public  static boolean isWorkTime(){
		   long currentTime = System.currentTimeMillis();
		   boolean result=false;
		   Calendar c = Calendar .getInstance(); 
		   c.setTime(new Date(currentTime)); 
		   int week=c.get(Calendar.DAY_OF_WEEK);
		   try {
			// Calendar reports Sunday as 1 and Saturday as 7, so weekends return false.
			if (week!=1&&week!=7) {
				   UtilsLog.i(TAG, "week==========="+week);
				   int hour=c.get(Calendar.HOUR_OF_DAY);
				   UtilsLog.i(TAG,"hour==========="+hour);
				// Hours 0 through 18 pass, so any time up to 18:59 counts.
				if(hour<=18){
					   int month=c.get(Calendar.MONTH)+1;
					   int date=c.get(Calendar.DATE);
					   UtilsLog.i(TAG, "month==========="+month+",date:"+date);
					   if(month==1&&date==1){
						   result=false;
					   }else {
						   result=true;
					   }
					
				}
			}else {
				UtilsLog.i(TAG, "week1==="+week);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	        return  result;
	 }
	 
}

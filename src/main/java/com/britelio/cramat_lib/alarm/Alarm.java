/*
 * Schedules and handles two repeating wake-up broadcasts to this same receiver, told apart by a
 * "repeat" extra and by request codes 1001 and 1002. startAlarm registers both, and stopAlarm
 * cancels both. onReceive holds a partial wake lock while it starts ServiceSettings for "24min",
 * or ServiceUpload and ServiceGPS for "1min". Broadcasts without that extra are ignored.
 */
package com.britelio.cramat_lib.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.britelio.cramat_lib.services.ServiceGPS;
import com.britelio.cramat_lib.services.ServiceSettings;
import com.britelio.cramat_lib.services.ServiceUpload;

public class Alarm extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{		
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while the services are started; because
		// exceptions from startService are caught, it is released at the end whichever branch ran.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
		wl.acquire();			

		Bundle bundle = intent.getExtras();
		if (bundle != null)
		{
			String repeat = bundle.getString("repeat");
							 
			if(repeat!=null)
			{	
				try
				{
					if(repeat.equals("24min"))
					{
						//update settings every 24 hours
						Intent settings = new Intent(context, ServiceSettings.class);
						context.startService(settings);
					}
					
					else if(repeat.equals("1min"))
					{							
						//upload data every 10 minutes
						Intent upload = new Intent(context, ServiceUpload.class);		
						context.startService(upload);
						
						Intent gps = new Intent(context, ServiceGPS.class);
						context.startService(gps);
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
		
        wl.release();
	}

	/** Starts both repeating alarms. */
	public void startAlarm(Context context) 
	{
		start10Minute(context);
		start24Hour(context);		
	}
	
	private void start10Minute(Context context)
	{
		AlarmManager am = (AlarmManager) context .getSystemService(Context.ALARM_SERVICE);
        Intent in = new Intent(context, Alarm.class);
        in.putExtra("repeat", "1min");
        // Request code 1001 keeps this PendingIntent separate from the daily one, since extras are
        // not part of PendingIntent matching; FLAG_UPDATE_CURRENT replaces the extras of an
        // existing one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 1001, in, PendingIntent.FLAG_UPDATE_CURRENT);
        // Fires at once, then every 600000 ms (10 minutes), waking the device.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 600000, pi);
	}
	
	private void start24Hour(Context context)
	{
		int addTime=10*60*1000; //10 minutes
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent in = new Intent(context, Alarm.class);
        in.putExtra("repeat", "24min");
        PendingIntent pi = PendingIntent.getBroadcast(context, 1002, in,PendingIntent.FLAG_UPDATE_CURRENT);
        // The first run is 10 minutes after start, then once a day.
        am.setRepeating(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + addTime), AlarmManager.INTERVAL_DAY, pi);
	}
	
	/** Cancels both repeating alarms. */
	public void stopAlarm(Context context) 
	{
		stop10Minute(context);
		stop24Hour(context);
	}
	
	private void stop10Minute(Context context)
	{
		Intent in = new Intent(context, Alarm.class);
	    // An intent for the same receiver with the same request code yields a matching
	    // PendingIntent, which cancel needs to find the scheduled alarm; the absent extra does not
	    // affect the match.
	    PendingIntent pi=PendingIntent.getBroadcast(context,1001, in, PendingIntent.FLAG_UPDATE_CURRENT);
	    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    alarmManager.cancel(pi);
	}
	
	private void stop24Hour(Context context)
	{
		Intent in = new Intent(context, Alarm.class);
	    // Same matching as above, with request code 1002 for the daily alarm.
	    PendingIntent pi=PendingIntent.getBroadcast(context,1002, in, PendingIntent.FLAG_UPDATE_CURRENT);
	    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    alarmManager.cancel(pi);
	}
}

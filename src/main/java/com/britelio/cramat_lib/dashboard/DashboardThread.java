/*
 * Polls the sync flag in Sessions every five seconds and opens the dashboard activity once the
 * flag reads Y or after noOfTries polls. The constructor starts everything: a background thread
 * only posts the first poll to a handler created on the constructing thread, so every poll runs on
 * that thread. goToDashboardActivity stops the polling, forwards the current intent's extras and
 * finishes the current activity.
 */
package com.britelio.cramat_lib.dashboard;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.britelio.cramat_lib.library.Sessions;

public class DashboardThread {
	private Activity activity;
	private Handler handler;
	private Thread thread;
	/**
	 * With 12 tries five seconds apart the wait lasts about 55 seconds: poll 1 runs at once and
	 * poll 12 runs after 11 delays.
	 */
	private int noOfTries = 12;
	
	public DashboardThread(Activity activity){
		this.activity = activity;
		
		//call the thread
		thread();
	}
	
	private void thread(){
		handler = new Handler();
		thread = new Thread(){
			int i = 0;
			public void run(){	
				Runnable runnable = new Runnable(){				
					public void run(){
						// i belongs to the thread object and is shared by every repost of this
						// same runnable, so it counts the polls.
						i = i + 1;
						
						Sessions sessions = new Sessions(activity);
						if(sessions.isSynced!=null){
							if(sessions.isSynced.equals("Y")){
								goToDashboardActivity();
							} else {
								if(i>=noOfTries){
									// When the flag exists but is not Y, the last poll stores Y so
									// that later checks treat the data as synced.
									sessions.SavePreferences("IS_SYNCED", "Y");
									goToDashboardActivity();
								} else if(i<=noOfTries){ //retry up to noOfTries times
									handler.postDelayed(this, 5000); //every 5sec
								}
							}
						} else {
							if(i>=noOfTries){ //after the last try, go on without marking it synced
								goToDashboardActivity();
							} else if(i<=noOfTries){ //retry up to noOfTries times
								handler.postDelayed(this, 5000); //every 5sec
							}
						}
					}
				};
				handler.post(runnable);
			}
		};
		thread.start();
	}
	
	public void stopThread(){
		handler.removeMessages(0);
		thread.interrupt();
	}
	
	/*		     
	  * Redirect to dashboard activity
	 */
	private void goToDashboardActivity(){
		stopThread();
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(activity.getPackageName(), activity.getPackageName() + ".activities.ActivityDashboard"));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Extras of the launching intent are copied so the dashboard receives the same inputs.
		intent.putExtras(activity.getIntent());
		activity.startActivity(intent);
		activity.finish();
	}
}

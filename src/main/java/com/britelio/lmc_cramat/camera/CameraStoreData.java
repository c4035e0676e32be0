/*
 * Gathers the GPS, timing and category values of the photo just taken from static fields of
 * ActivityCamera and DashboardCategories and from the session, then writes them with the image
 * filename as one "temp" geolog row. CameraProcessUpload later calls updateTempToPending for the
 * same masterId.
 */
package com.britelio.lmc_cramat.camera;

import android.app.Activity;

import com.britelio.cramat_lib.db.DBGeolog;
import com.britelio.cramat_lib.library.Sessions;
import com.britelio.lmc_cramat.activities.ActivityCamera;
import com.britelio.lmc_cramat.dashboard.DashboardCategories;

public class CameraStoreData {
	private String masterId;
	private String lat;
	private String lon;
	private String accuracy;
	private String altitude;
	private String category;
	private String categoryId;
	private String description;
	private String loginId;
	private String sessionId;
	private String capturedtimeStamp;
	private String gpsTimeStamp;
	private String status;
	private String filename;
	private String locationProvider;
	private String isMock;
	private String extraData;
	private StringBuilder imageSizeParameters = new StringBuilder();
	
	private Activity activity;
	private Sessions sessions;

	/**
	 * Values are copied once here, so a later change to those static fields does not reach
	 * storeData; floats become text through Float.toString, e.g. 12.5f gives "12.5".
	 */
	public CameraStoreData(Activity activity) {
		this.activity = activity;
		
		sessions = new Sessions(activity);
		loginId = sessions.loginId;
		sessionId = sessions.sessionId;
		
		//get data from context
		masterId = DashboardCategories.masterId;
		lat =  Float.toString(ActivityCamera.lat);
		lon =  Float.toString(ActivityCamera.lon);
		accuracy =  Float.toString(ActivityCamera.accu);
		altitude =  Float.toString(ActivityCamera.alt);
		gpsTimeStamp = ActivityCamera.gpsDateTime;
		capturedtimeStamp = ActivityCamera.capturedDateTime;
		extraData = ActivityCamera.extraData; 
		categoryId = DashboardCategories.categoryId;
		category = DashboardCategories.category;
		
	}
	
	public void storeData(String filename){
		this.filename = filename;
		storeInGeologTable();
	}
	
	private void storeInGeologTable(){
		description = "";
		// "temp" marks a row not yet handed to upload; description is always empty for rows stored
		// here.
		status = "temp";
		
		// Passed to insertRecord as a fixed 1 for every row stored this way.
		int form_submitted_flag = 1;
		DBGeolog db = new DBGeolog(activity);
		db.open();
		db.insertRecord(masterId, lat, lon, accuracy, altitude, filename, category, categoryId, description, loginId, sessionId,capturedtimeStamp,gpsTimeStamp,status,form_submitted_flag,extraData);
		db.close();
	}
}

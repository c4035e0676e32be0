/*
 * Holds filled in form data json per master id and category, with a status so that rows still
 * pending can be read and then moved to another status.
 */
package com.britelio.cramat_lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class DBFormData extends DBManage {
	
	public DBFormData(Context ctx) {
		super(ctx);
	}
	
	/**
	 * insert form data
	*/
	public long insertFormData(String masterId, String categoryId, String json, String status) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("masterId", masterId);
		initialValues.put("catId", categoryId);
		initialValues.put("json", json);
		initialValues.put("status", status);
		return db.insert("form_data", null, initialValues);
	}
	
	/**
	 * get form data
	*/
	public Cursor getFormData(String masterId){
		// Only pending rows of the master id are returned, oldest first by _id.
		return db.rawQuery("SELECT masterId, catId, json FROM form_data WHERE masterId=?  AND status='pending' ORDER BY _id", new String[] { String.valueOf(masterId) });
	}
	
	/**
	 * update form data status
	*/
	public Cursor updateStatus(String status, String masterId){
		// Only pending rows of the master id change, so rows already moved keep their status and a
		// second call finds nothing to update.
		return db.rawQuery("UPDATE form_data set status=? WHERE masterId=? AND status='pending'", new String[] { String.valueOf(status), String.valueOf(masterId) });
	}
	
}

package com.britelio.cramat_lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class DBMaster extends DBManage {

	public DBMaster(Context ctx) {
		super(ctx);

	}

	/**
	 * Insert a record into the master table.
	 * 
	 * @param	id		: record id
	 * @param	name	: name of the record
	 * @param	status	: On or Off
	 * @param	extras	: Extra data
	 * @param	formId	: form id
	 */
	public long insertRecords(int id, String name, String status, String extras, String formId)
	{
		// A duplicate id breaks UNIQUE(id) ON CONFLICT ABORT, and then insert returns -1 instead
		// of a row id.
		ContentValues initialValues = new ContentValues();			
	   	initialValues.put("id", id);
		initialValues.put("name", name);
		initialValues.put("status", status);
		initialValues.put("extras", extras);
		initialValues.put("formId", formId);
		return db.insert("master", null, initialValues);
	}
	
	/**
	 * Fetch the master records whose status is on
	 * 
	 * @return	cursor	: id, formId, name and extras ordered by _id
	 */
	public Cursor getMasterRecords() {
		// The comparison is exact and case-sensitive, so only rows stored with status "on" in
		// lowercase are returned. The caller must close the cursor.
		Cursor c = db.rawQuery("SELECT id, formId, name, extras FROM master WHERE status='on' ORDER BY _id", null);
	 	return c;
	}
	
	/**
	 * Update the status of a record in the master table
	 * 
	 * @return	cursor
	 */
	public Cursor updateStatus(String status, String id) {
		// String.valueOf turns a null argument into the text "null", which is then bound as a
		// value. id is bound as text against an integer column.
		Cursor c = db.rawQuery("UPDATE master set status=? WHERE id=?",
				new String[] { String.valueOf(status), String.valueOf(id) });
		return c;
	 	
	}

}

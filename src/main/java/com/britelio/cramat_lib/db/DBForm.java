/*
 * Keeps form field json per form id, one row per insert, and reads the rows back in insertion
 * order.
 */
package com.britelio.cramat_lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class DBForm extends DBManage {
	
	public DBForm(Context ctx) {
		super(ctx);
	}
	
	/**
	 * insert form fields
	*/
	public long insertFormFields(String formId, String json) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("formId", formId);
		initialValues.put("json", json);
		return db.insert("form_fields", null, initialValues);
	}
	
	/**
	 * count form fields json
	 */
	public Cursor getCategoryCount(int categoryId){
		// The count covers every row in form_fields whatever categoryId is, e.g. three inserts for
		// any forms give ct 3.
		return db.rawQuery("SELECT COUNT(*) as ct FROM form_fields", null);
	}
	
	/**
	 * get form fields
	 */
	public Cursor getFields(String formId){
		return db.rawQuery("SELECT json FROM form_fields WHERE formId=? ORDER BY _id", new String[] { String.valueOf(formId) });
	}
	
}

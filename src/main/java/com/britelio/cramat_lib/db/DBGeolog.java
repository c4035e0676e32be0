/*
 * Manages the geolog table, one row per captured image or video with position, category, session
 * and upload status. Rows in temp status are moved to pending by master id, statuses can be set by
 * image name, and rows saved without a position carry lat 0.0 until updateGpsTimeStamp fills them
 * in. Several reads are limited to the login id taken from Sessions when the object is built, so a
 * changed login needs a new instance.
 */
package com.britelio.cramat_lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.britelio.cramat_lib.library.Sessions;

public class DBGeolog extends DBManage {
	private static final String DATABASE_TABLE = "geolog";
	private static final String KEY_ROWID = "_id";
	private static final String KEY_LAT = "lat";
	private static final String KEY_LON = "lon";	
	private static final String KEY_ACCURACY = "accuracy";
	private static final String KEY_IMAGE_NAME = "imageName";
	private static final String KEY_DESCRIPTION = "description";
	private static final String KEY_LOGIN_ID = "loginId";
	private static final String KEY_SESSION_ID = "sessionId";
	private static final String KEY_CATEGORY = "category";
	private static final String KEY_CATEGORY_ID = "categoryId";
	private static final String KEY_CAPTURED_TIMESTAMP = "capturedTimeStamp";
	private static final String KEY_GPS_TIMESTAMP = "gpsTimeStamp";
	private static final String KEY_STATUS = "status";
	private static final String KEY_ATTEMPT = "attempt";
	private static final String KEY_ALTITUDE = "altitude";
	private static final String KEY_MASTER_ID = "masterId";
	private static final String KEY_EXTRA_DATA = "extraData";
	private final Context context;
	private String loginId;
	
	public DBGeolog(Context ctx) {
		super(ctx);
		this.context = ctx;
		Sessions sessions = new Sessions(this.context);
		// Read once here; every login-filtered query uses this value.
		loginId = sessions.loginId;
	}
	
	/**
	 * insert geolog details
	*/
	public long insertRecord(String masterId, String lat, String lon, String accuracy, String altitude, String imageName, String category, String categoryId, String description, String loginId, String sessionId, String capturedTimeStamp, String gpsTimeStamp, String status, int attempt, String extraData) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_MASTER_ID, masterId);
		initialValues.put(KEY_LAT, lat);
		initialValues.put(KEY_LON, lon);
		initialValues.put(KEY_ACCURACY, accuracy);
		initialValues.put(KEY_ALTITUDE, altitude);
		initialValues.put(KEY_IMAGE_NAME, imageName);
		initialValues.put(KEY_CATEGORY, category);
		initialValues.put(KEY_CATEGORY_ID, categoryId);
		initialValues.put(KEY_DESCRIPTION, description);
		initialValues.put(KEY_LOGIN_ID, loginId);
		initialValues.put(KEY_SESSION_ID, sessionId);
		initialValues.put(KEY_CAPTURED_TIMESTAMP, capturedTimeStamp);
		initialValues.put(KEY_GPS_TIMESTAMP, gpsTimeStamp);
		initialValues.put(KEY_STATUS, status);
		initialValues.put(KEY_ATTEMPT, attempt);
		initialValues.put(KEY_EXTRA_DATA, extraData);
		return db.insert(DATABASE_TABLE, null, initialValues);
	}
	
	/**
	 * update record
	*/
	public boolean updateRecord(String image, String status) {
		ContentValues args = new ContentValues();
        args.put(KEY_STATUS, status);
        // Changes every row with exactly that image name and returns true when at least one row
        // changed; CameraRestartStages uses it to mark a shot cancelled.
        return db.update(DATABASE_TABLE, args, KEY_IMAGE_NAME + "=?", new String[] { String.valueOf(image) }) > 0;
	}
	
	/**
	 * update temp to pending
	*/
	public boolean updateTempToPending(String masterId) {
		ContentValues args = new ContentValues();
        args.put(KEY_STATUS, "pending");
        // Only temp rows of the master id become pending, so rows in other states keep theirs.
        return db.update(DATABASE_TABLE, args, KEY_MASTER_ID + "=? AND " + KEY_STATUS + "='temp'", new String[] { String.valueOf(masterId) }) > 0;
	}
	
	/**
	 * select pending records
	*/
	public Cursor selectPendingRecord(int limit) {
		// RANDOM() in the order clause picks a random set of up to limit pending rows on each
		// call, skipping rows still without a position; loginId is written into the SQL unquoted.
		return db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_MASTER_ID, KEY_LAT, KEY_LON, KEY_ACCURACY, KEY_ALTITUDE, KEY_IMAGE_NAME, KEY_DESCRIPTION, KEY_LOGIN_ID, KEY_SESSION_ID, KEY_CATEGORY, KEY_CATEGORY_ID, KEY_CAPTURED_TIMESTAMP, KEY_GPS_TIMESTAMP, KEY_STATUS, KEY_ATTEMPT, KEY_EXTRA_DATA }, KEY_STATUS + "='pending' AND " + KEY_LAT + "!='0.0' AND " + KEY_LOGIN_ID + "=" + loginId, null, null, null, " RANDOM() LIMIT " + limit);
	}
	
	/**
	 * select temp records
	*/
	public Cursor selectTempRecords(String masterId) {
		// Returns the temp rows of one master id that already have a position, for the current
		// login only.
		return db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_MASTER_ID, KEY_LAT, KEY_LON, KEY_ACCURACY, KEY_ALTITUDE, KEY_IMAGE_NAME, KEY_DESCRIPTION, KEY_LOGIN_ID, KEY_SESSION_ID, KEY_CATEGORY, KEY_CATEGORY_ID, KEY_CAPTURED_TIMESTAMP, KEY_GPS_TIMESTAMP, KEY_STATUS, KEY_ATTEMPT, KEY_EXTRA_DATA }, KEY_LAT + "!='0.0' AND " + KEY_LOGIN_ID + "=" + loginId + " AND " + KEY_STATUS + "='temp' AND " + KEY_MASTER_ID + "=?", new String[] { String.valueOf(masterId) }, null, null, null);
	}
	
	/**
	 * select limited pending records
	*/
	public Cursor select10PendingRecords(int limit, int pCounter) {
		//offset of the requested page: (pCounter - 1) * limit
		int limitValue = (pCounter * limit) - (limit);
		// limitValue is the offset and limit the count in SQLite's LIMIT offset, count form: limit
		// 10 with pCounter 3 gives LIMIT 20 ,10, rows 21 to 30 newest first. This query keeps rows
		// without a position and leaves out altitude and extra data.
		return db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_MASTER_ID, KEY_LAT, KEY_LON, KEY_ACCURACY, KEY_IMAGE_NAME, KEY_DESCRIPTION, KEY_LOGIN_ID, KEY_SESSION_ID, KEY_CATEGORY, KEY_CATEGORY_ID, KEY_CAPTURED_TIMESTAMP, KEY_GPS_TIMESTAMP, KEY_STATUS, KEY_ATTEMPT }, KEY_STATUS + "='pending' AND " + KEY_LOGIN_ID + "=" + loginId, null, null, null, KEY_ROWID + " DESC LIMIT " + limitValue + " ," + limit);
	}
	
	/**
	 * Update GPS Timestamp
	*/
	public boolean updateGpsTimeStamp(float lat, float lon, float accuracy, float altitude, String gpsTimeStamp) {
        ContentValues args = new ContentValues();
        args.put(KEY_LAT, lat);
        args.put(KEY_LON, lon);
        args.put(KEY_ACCURACY, accuracy);
        args.put(KEY_ALTITUDE, altitude);
        args.put(KEY_GPS_TIMESTAMP, gpsTimeStamp);
        // Every row still at lat 0.0, of any login, gets the same fix; returns true when any row
        // changed.
        return db.update(DATABASE_TABLE, args, KEY_LAT + "='0.0'", null) > 0;
    }
	
	/**
	 * count pending records
	*/
	public Cursor countPendingRecords(){
		// Counts pending rows of the current login with or without a position; the result is read
		// from column totalRecords.
		return db.rawQuery("SELECT COUNT(*) as totalRecords FROM " + DATABASE_TABLE + " WHERE " + KEY_STATUS + "='pending' AND " + KEY_LOGIN_ID + "='" + loginId + "'", null);
	}
	
	/**
	 * count records of a master id
	*/
	public Cursor totalPicturesCaptured(String masterId){
		// Counts rows of every status for the master id and current login.
		return db.rawQuery("SELECT COUNT(*) as totalRecords FROM " + DATABASE_TABLE + " WHERE " + KEY_LOGIN_ID + "=" + loginId + " AND " + KEY_MASTER_ID + "=?", new String[] { String.valueOf(masterId) });
	}
	
	/**
	 * count records without gps position
	*/
	public Cursor latLonZero(){
		// Counts the current login's rows still waiting for a position.
		return db.rawQuery("SELECT COUNT(*) as totalRecords FROM " + DATABASE_TABLE + " WHERE " + KEY_LAT + "='0.0' AND " + KEY_LOGIN_ID + "='" + loginId + "'", null);
	}
	
	/**
	 * get category id of temp records
	 */
	public Cursor getCategoryId(String masterId){
		// Reads the category id of temp rows of the master id, with no login filter.
		return db.rawQuery("SELECT " + KEY_CATEGORY_ID + " FROM " + DATABASE_TABLE + " WHERE " + KEY_MASTER_ID + "=? AND " + KEY_STATUS + "='temp'", new String[] { String.valueOf(masterId) });
	}
	
	/**
	 * get latest image with a matching name
	*/
	public Cursor getImage(String masterId, String imageLike) {
		// imageLike is wrapped in % wildcards, so any name containing it matches; with several
		// matches the newest by _id wins, and an empty cursor means no match.
		return db.rawQuery("SELECT imageName FROM " + DATABASE_TABLE + " WHERE " + KEY_MASTER_ID + "=? " + "AND " + KEY_IMAGE_NAME + " LIKE ? ORDER BY " + KEY_ROWID + " DESC LIMIT 1", new String[] { String.valueOf(masterId), "%" + imageLike + "%" });
	}
	
	/**
	 * Insert signature record
	*/
	public Cursor storeSignature(String filename){
		// Copies position, category, master, session, timestamps and status from the current
		// login's newest row into a new row named after the file, so the signature takes on the
		// last capture's context; with no earlier row nothing is inserted.
		return db.rawQuery("INSERT INTO " + DATABASE_TABLE + " (" + KEY_IMAGE_NAME + ", " + KEY_LAT + ", " + KEY_LON + ", " + KEY_ACCURACY + ", " + KEY_MASTER_ID + ", " + KEY_CATEGORY_ID + ", " + KEY_CATEGORY + ", " + KEY_LOGIN_ID + ", " + KEY_SESSION_ID + ", " + KEY_CAPTURED_TIMESTAMP + ", " + KEY_GPS_TIMESTAMP + ", " + KEY_STATUS +") SELECT ?, " + KEY_LAT + ", " + KEY_LON + ", " + KEY_ACCURACY + ", " + KEY_MASTER_ID + ", " + KEY_CATEGORY_ID + ", " + KEY_CATEGORY + ", " + KEY_LOGIN_ID + ", " + KEY_SESSION_ID + ", " + KEY_CAPTURED_TIMESTAMP + ", " + KEY_GPS_TIMESTAMP + ", " + KEY_STATUS + " FROM " + DATABASE_TABLE + " WHERE " + KEY_LOGIN_ID + "=? ORDER BY " + KEY_ROWID + " DESC LIMIT 1", new String[] { String.valueOf(filename), String.valueOf(loginId) });
	}
	
	/**
	 * update category name with sub categories
	*/
	public Cursor updateCategory(String category, String categoryId, String masterId){
		// Sets category name and id on every temp row of the master id.
		return db.rawQuery("UPDATE " + DATABASE_TABLE + " set " + KEY_CATEGORY + "=?, " + KEY_CATEGORY_ID + "=? WHERE " + KEY_MASTER_ID + "=? AND " + KEY_STATUS + "='temp'", new String[] { String.valueOf(category), String.valueOf(categoryId), String.valueOf(masterId) });
	}
	
	/**
	 * run raw sql
	*/
	public Cursor fcmSql(String sql){
		// Runs the given SQL text as it is, with no arguments bound.
		return db.rawQuery(sql, null);
	}
}

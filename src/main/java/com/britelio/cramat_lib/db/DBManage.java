/*
 * Holds the SQLite schema for a local store of form definitions, form answers, master records,
 * categories, cities, city-category links and a geolog of captured images, and opens it through a
 * private SQLiteOpenHelper. Callers create a DBManage or a subclass, call open() to put the
 * writable database into the public db field, run their statements on db, then call close(). On
 * first use the helper creates all seven tables. When the stored version is older than
 * DATABASE_VERSION, it drops them and recreates them empty.
 */
package com.britelio.cramat_lib.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBManage {
	
    private DatabaseHelper DBHelper;
    private final Context context;
    /**
     * Null until open() runs, so every query on it needs open() first; after close() it refers to
     * a closed database.
     */
    public SQLiteDatabase db;
    private static final String DATABASE_NAME = "mapper";
    /**
     * Raising it makes the helper run onUpgrade on existing installs, which drops every table and
     * loses all stored rows.
     */
    private static final int DATABASE_VERSION = 57;	// Dont change this value

    protected static final String DATABASE_CREATE_FORM_FIELDS =
        "create table form_fields (_id integer primary key autoincrement, "
      		+ "formId text, json text);";
    
    protected static final String DATABASE_CREATE_FORM_DATA =
            "create table form_data (_id integer primary key autoincrement, "
          		+ "masterId text, catId text, json text, status text);";
    
    /**
     * UNIQUE(id) ON CONFLICT ABORT makes a second row with the same id fail, and
     * SQLiteDatabase.insert then returns -1 instead of replacing the row; cats, cities and
     * city_cats work the same way.
     */
    protected static final String DATABASE_CREATE_MASTER =
            "create table master (_id integer primary key autoincrement, "
            		+ "id integer, formId text, name text, status text, "
            		+ "extras text, UNIQUE(id) ON CONFLICT ABORT"
            		+ ");";
    
    protected static final String DATABASE_CREATE_CATS =
            "create table cats (_id integer primary key autoincrement, "
            		+ "id integer, formId text, name text, def text, UNIQUE(id) ON CONFLICT ABORT"
            		+ ");";
    
    protected static final String DATABASE_CREATE_CITIES =
            "create table cities (_id integer primary key autoincrement, "
            		+ "id integer not null, name text not null, lat text not null, lon text not null, UNIQUE(id) ON CONFLICT ABORT"
            		+ ");";
    
    protected static final String DATABASE_CREATE_CITY_CATS =
            "create table city_cats (_id integer primary key autoincrement, "
            		+ "id integer not null, catId integer not null, cityId integer not null, UNIQUE(id) ON CONFLICT ABORT"
            		+ ");";
    
    /**
     * Each image name can be logged once; a repeat insert aborts like a duplicate id in the other
     * tables.
     */
    private static final String DATABASE_CREATE_GEOLOG =
			"create table geolog (_id integer primary key autoincrement, "
					+ "masterId text, lat text, lon text, accuracy text, altitude text, imageName text, category text, categoryId text, description text, loginId text, "
					+ "sessionId text, capturedTimeStamp text, gpsTimeStamp text, status text, attempt text, extraData text, UNIQUE(imageName) ON CONFLICT ABORT"
					+ ");";
    
    public DBManage(Context ctx)
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }
    public DBManage open() throws SQLException
    {
        // Creates the file and tables on the first call, or runs onUpgrade if the stored version
        // is older; throws if the database cannot be opened.
        db = DBHelper.getWritableDatabase();
        return this;
    }
    public void close()
    {
        DBHelper.close();
    }
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) 
        {

            db.execSQL(DATABASE_CREATE_GEOLOG);
            db.execSQL(DATABASE_CREATE_MASTER);
            db.execSQL(DATABASE_CREATE_CATS);
            db.execSQL(DATABASE_CREATE_CITIES);
            db.execSQL(DATABASE_CREATE_CITY_CATS);
            db.execSQL(DATABASE_CREATE_FORM_FIELDS);
            db.execSQL(DATABASE_CREATE_FORM_DATA);
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
        	// Drops all seven tables whatever oldVersion is, so no data carries across a version
        	// change; onCreate then rebuilds the empty schema.
        	db.execSQL("DROP TABLE IF EXISTS geolog");
        	db.execSQL("DROP TABLE IF EXISTS master");
        	db.execSQL("DROP TABLE IF EXISTS cats");
        	db.execSQL("DROP TABLE IF EXISTS cities");
        	db.execSQL("DROP TABLE IF EXISTS city_cats");
        	db.execSQL("DROP TABLE IF EXISTS form_fields");
        	db.execSQL("DROP TABLE IF EXISTS form_data");
        	onCreate(db);
        }
    }
}

/*
 * Stores and queries the category lookup data: categories with their form ids, cities with
 * coordinates, and links between cities and categories. Callers open the DBManage connection
 * first, can rebuild the lookup tables with dropAndCreateCategoriesTable, then fill them with the
 * insert methods. The queries pick default categories, map a category to its form, find the city
 * nearest a GPS fix and list that city's categories.
 */
package com.britelio.cramat_lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class DBCategory extends DBManage {
	public DBCategory(Context ctx) {
		super(ctx);
	}

	/**
	 * insert categories
	*/
	public long insertCats(int id, String name, String def, String formId) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("id", id);
		initialValues.put("name", name);
		initialValues.put("def", def);
		initialValues.put("formId", formId);
		// insert returns the new row id, or -1 on failure; a repeated id breaks UNIQUE ON CONFLICT
		// ABORT and so also gives -1.
		return db.insert("cats", null, initialValues);
	}
	
	/**
	 * insert cities
	*/
	public long insertCities(int id, String name, String lat, String lon) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("id", id);
		initialValues.put("name", name);
		initialValues.put("lat", lat);
		initialValues.put("lon", lon);
		return db.insert("cities", null, initialValues);
	}
	
	/**
	 * insert cities and categories
	*/
	public long insertCityCats(int id, int catId, int cityId) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("id", id);
		initialValues.put("catId", catId);
		initialValues.put("cityId", cityId);
		return db.insert("city_cats", null, initialValues);
	}
	
	/**
	 * get default categories
	*/
	public Cursor getDefaultCategories(){
		// def is text, so only the exact string Y marks a default; rows come back in insertion
		// order by _id.
		return db.rawQuery("SELECT id, formId, name FROM cats WHERE def='Y' ORDER BY _id", null);
	}
	
	/**
	 * get form id from category id
	*/
	public Cursor getFormId(String categoryId){
		return db.rawQuery("SELECT formId FROM cats WHERE id=?", new String[] { String.valueOf(categoryId) });
	}
	
	/**
	 * get nearest gps based city
	*/
	public Cursor getGpsBasedCity(String lat, String lon){
		// Nearness is the squared difference in degrees, which keeps the order without a square
		// root: for a fix at 10,20 a city at 11,20 scores 1 and one at 10,22 scores 4, so the
		// first is returned. lat and lon go into the SQL text, so they must be plain numbers; an
		// empty table gives an empty cursor.
		return db.rawQuery(
			"select ((" + lat + " - lat) * (" + lat + " - lat) + (" + lon + " - lon) * (" + lon + " - lon)) as distance, id, name FROM cities ORDER BY distance LIMIT 1"
		, null);
	}
	
	/**
	 * get nearest gps based city categories
	*/
	public Cursor getCityCategory(String cityId){
		// Joins the link table to cats so only categories linked to the given city id are
		// returned, ordered by category id.
		return db.rawQuery("select c.id as id, c.name as name from cats as c, city_cats as cc WHERE c.id = cc.catId AND cc.cityId =? ORDER BY c.id", new String[] { String.valueOf(cityId) });
	}
	
	/**
	 * delete all tables and create new
	 */
	public void dropAndCreateCategoriesTable(){
		// master and form_fields are also dropped and recreated here, so their rows are wiped
		// along with the category data.
		db.execSQL("DROP TABLE IF EXISTS master");
		db.execSQL("DROP TABLE IF EXISTS cats");
		db.execSQL("DROP TABLE IF EXISTS cities");
		db.execSQL("DROP TABLE IF EXISTS city_cats");
		db.execSQL("DROP TABLE IF EXISTS form_fields");
		// The id received from outside carries its own UNIQUE constraint, separate from the local
		// autoincrement _id.
		db.execSQL("create table master (_id integer primary key autoincrement, id integer, formId text, name text, status text, extras text, UNIQUE(id) ON CONFLICT ABORT);");
		db.execSQL("create table cats (_id integer primary key autoincrement, id integer, formId text, name text, def text, UNIQUE(id) ON CONFLICT ABORT);");
		db.execSQL("create table cities (_id integer primary key autoincrement, id integer not null, name text not null, lat text not null, lon text not null, UNIQUE(id) ON CONFLICT ABORT);");
		db.execSQL("create table city_cats (_id integer primary key autoincrement, id integer not null, catId integer not null, cityId integer not null, UNIQUE(id) ON CONFLICT ABORT);");
		db.execSQL("create table form_fields (_id integer primary key autoincrement, formId text, json text);");
	}
}

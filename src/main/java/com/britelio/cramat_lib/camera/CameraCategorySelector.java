package com.britelio.cramat_lib.camera;

import android.content.Context;
import android.database.Cursor;

import com.britelio.cramat_lib.db.DBCategory;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The categories of a city, read once, as maps with "ID" and "NAME". With cityId 0 the city is
 * the synced one nearest to lat/lon.
 */
public class CameraCategorySelector {
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	public CameraCategorySelector(Context context, int cityId, float lat, float lon) {
		DBCategory dbCategory = new DBCategory(context);
		dbCategory.open();
		if (cityId == 0) {
			Cursor city = dbCategory.getGpsBasedCity(Float.toString(lat), Float.toString(lon));
			if (city.moveToFirst()) {
				cityId = city.getInt(city.getColumnIndex("id"));
			}
			city.close();
		}
		Cursor cursor = dbCategory.getCityCategory(String.valueOf(cityId));
		while (cursor.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ID", cursor.getString(cursor.getColumnIndex("id")));
			map.put("NAME", cursor.getString(cursor.getColumnIndex("name")));
			list.add(map);
		}
		cursor.close();
		dbCategory.close();
	}

	public ArrayList<HashMap<String, String>> listData() {
		return list;
	}
}

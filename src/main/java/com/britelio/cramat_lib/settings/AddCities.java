/*
 * Stores the server's city list in the local database. process walks the "cities" array and passes
 * each element's id, name, lat and lon to storeData, which inserts one row through DBCategory.
 * Coordinates are kept as strings exactly as the JSON gives them. An error in any element ends the
 * loop there, and rows already inserted are kept.
 */
package com.britelio.cramat_lib.settings;

import android.content.Context;
import android.database.Cursor;

import com.britelio.cramat_lib.db.DBCategory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Responsible for adding cities to the database.
 *
 */

public class AddCities {

    private Context context;

    public AddCities(Context context_) {
        context = context_;
    }

    /**
     * If the "cities" key is missing or is not an array, the exception is caught below and no city
     * is written.
     */
    public void process(JSONObject jsonObject) {
        try {
            JSONArray jArray = jsonObject.getJSONArray("cities");
            if(jArray.length() != 0) {
                JSONObject jo;
                for (int i = 0; i < jArray.length(); i++) {
                    jo = jArray.getJSONObject(i);
                    int id = jo.getInt("id");
                    String name = jo.getString("name");
                    String lat = jo.getString("lat");
                    String lon = jo.getString("lon");
                    storeData(id, name, lat, lon);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call opens its own DBCategory, writes one city and closes it.
     */
    private void storeData(int id, String name, String lat, String lon) {

        Cursor c = null;

        try {

            DBCategory dbAdapter = new DBCategory(context);
            dbAdapter.open();
            dbAdapter.insertCities(id, name, lat, lon); // Store data to the database
            dbAdapter.close();

        } finally {
            if (c != null) {
                c.close();
            }
        }

    }


}

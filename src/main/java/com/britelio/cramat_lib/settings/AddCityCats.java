/*
 * Stores the links between categories and cities from the "cityCats" array. Each element's id,
 * catId and cityId must be integers. process hands each triple to storeData, which inserts it
 * through DBCategory. A bad element stops the loop at that point, and earlier links stay stored.
 */
package com.britelio.cramat_lib.settings;

import android.content.Context;
import android.database.Cursor;

import com.britelio.cramat_lib.db.DBCategory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Responsible for adding city cats to the database.
 *
 */

public class AddCityCats {

    private Context context;

    public AddCityCats(Context context_) {
        context = context_;
    }

    /**
     * getInt fails on a value that cannot be read as a number, and that failure ends the whole
     * loop.
     */
    public void process(JSONObject jsonObject) {
        try {
            JSONArray jArray = jsonObject.getJSONArray("cityCats");
            if(jArray.length() != 0) {
                JSONObject jo;
                for (int i = 0; i < jArray.length(); i++) {
                    jo = jArray.getJSONObject(i);
                    int id = jo.getInt("id");
                    int catId = jo.getInt("catId");
                    int cityId = jo.getInt("cityId");
                    storeData(id, catId, cityId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a new DBCategory for every link, inserts it and closes it.
     */
    private void storeData(int id, int catId, int cityId) {

        Cursor c = null;

        try {

            DBCategory dbAdapter = new DBCategory(context);
            dbAdapter.open();
            dbAdapter.insertCityCats(id, catId, cityId); // Store data to the database
            dbAdapter.close();

        } finally {
            if (c != null) {
                c.close();
            }
        }

    }


}

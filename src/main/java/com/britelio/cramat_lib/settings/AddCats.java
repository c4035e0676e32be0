/*
 * Stores the server's category list in the local database. process reads the "categories" array
 * and passes each element's id, name, def and formId to storeData, which inserts one row through
 * DBCategory. A missing key or a wrong type in any element stops the loop there: rows stored
 * before it stay, and the stack trace is printed.
 */
package com.britelio.cramat_lib.settings;

import android.content.Context;
import android.database.Cursor;

import com.britelio.cramat_lib.db.DBCategory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Responsible for adding categories to the database.
 *
 */

public class AddCats {

    private Context context;

    public AddCats(Context context_) {
        context = context_;
    }

    /**
     * A missing "categories" array throws at once and is caught below, so nothing is stored.
     */
    public void process(JSONObject jsonObject) {
        try {
            JSONArray jArray = jsonObject.getJSONArray("categories");
            if(jArray.length() != 0) {
                JSONObject jo;
                for (int i = 0; i < jArray.length(); i++) {
                    jo = jArray.getJSONObject(i);
                    int id = jo.getInt("id");
                    String name = jo.getString("name");
                    String def = jo.getString("def");
                    String formId = jo.getString("formId");
                    storeData(id, name, def, formId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a new DBCategory for every row, inserts it and closes it again, so each call stands
     * alone.
     */
    private void storeData(int id, String name, String def, String formId) {

        Cursor c = null;

        try {

            DBCategory dbAdapter = new DBCategory(context);
            dbAdapter.open();
            dbAdapter.insertCats(id, name, def, formId); // Store data to the database
            dbAdapter.close();

        } finally {
            if (c != null) {
                c.close();
            }
        }

    }


}

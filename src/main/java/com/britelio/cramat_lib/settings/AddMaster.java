/*
 * Stores master records from the "master" array. Each element's id, name, status, formId and
 * extras are passed to storeData, which inserts one row through DBMaster. The first element with a
 * missing or mistyped key ends the loop, and rows already inserted stay.
 */
package com.britelio.cramat_lib.settings;

import android.content.Context;
import android.database.Cursor;

import com.britelio.cramat_lib.db.DBMaster;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Responsible for adding master records to the database.
 *
 */

public class AddMaster {

    private Context context;

    public AddMaster(Context context_) {
        context = context_;
    }

    public void process(JSONObject jsonObject) {
        try {
            JSONArray jArray = jsonObject.getJSONArray("master");
            if(jArray.length() != 0) {
                JSONObject jo;
                // Looping while i <= length - 1 covers the same indexes as i < length, so an array
                // of 3 gives i = 0, 1, 2.
                for (int i = 0; i <= jArray.length() - 1; i++) {
                    jo = jArray.getJSONObject(i);
                    int id = jo.getInt("id");
                    String name = jo.getString("name");
                    String status = jo.getString("status");
                    String formId = jo.getString("formId");
                    String extras = jo.getString("extras");
                    // formId is read before extras, but the arguments are passed in the order
                    // insertRecords takes them: extras, then formId.
                    storeData(id, name, status, extras, formId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a new DBMaster for every record and closes it after the insert.
     */
    private void storeData(int id, String name, String status, String extras, String formId) {

        Cursor c = null;

        try {

            DBMaster dbAdapter = new DBMaster(context);
            dbAdapter.open();
            dbAdapter.insertRecords(id, name, status, extras, formId); // Store data to the database
            dbAdapter.close();

        } finally {
            if (c != null) {
                c.close();
            }
        }

    }


}

/*
 * Stores form definitions from the "form" array. Each element's formId and fields are passed to
 * storeData, which writes them through DBForm. Any error in an element ends the loop, and earlier
 * forms stay stored.
 */
package com.britelio.cramat_lib.settings;

import android.content.Context;
import android.database.Cursor;

import com.britelio.cramat_lib.db.DBForm;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Responsible for adding form fields to the database.
 *
 */

public class AddFormFields {

    private Context context;

    public AddFormFields(Context context_) {
        context = context_;
    }

    public void process(JSONObject jsonObject) {
        try {
            JSONArray jArray = jsonObject.getJSONArray("form");
            if(jArray.length() != 0) {
                JSONObject jo;
                for (int i = 0; i < jArray.length(); i++) {
                    jo = jArray.getJSONObject(i);
                    String formId = jo.getString("formId");
                    // With Android's org.json, getString returns the text form of a non-string
                    // value, so fields holding nested JSON are stored as its text.
                    String fields = jo.getString("fields");
                    storeData(formId, fields);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens DBForm for each form, inserts it and closes it.
     */
    private void storeData(String formId, String fields) {

        Cursor c = null;

        try {

            DBForm dbAdapter = new DBForm(context);
            dbAdapter.open();
            dbAdapter.insertFormFields(formId, fields); // Store data to the database
            dbAdapter.close();

        } finally {
            if (c != null) {
                c.close();
            }
        }

    }


}

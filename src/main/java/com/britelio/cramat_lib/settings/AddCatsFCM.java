/*
 * Inserts a single record that arrives by remote push into the master table through DBMaster. It
 * is the same insert AddMaster uses, called directly by the caller with no JSON parsing. The
 * adapter is opened and closed for every call.
 */
package com.britelio.cramat_lib.settings;

import android.content.Context;
import android.database.Cursor;

import com.britelio.cramat_lib.db.DBMaster;

/**
 * Responsible for adding remote push categories to the database.
 *
 */

public class AddCatsFCM {

    private Context context;

    public AddCatsFCM(Context context_) {
        this.context = context_;
    }


    /**
     * Arguments go to insertRecords in the order id, name, status, extras, formId.
     */
    public void storeData(int id, String name, String status, String extras, String formId) {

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

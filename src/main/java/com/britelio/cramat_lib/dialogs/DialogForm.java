/*
 * Builds a data-entry form from a JSON field list stored per formId, shows it in a full-screen
 * dialog and, on Next, saves the answers as one JSON record for the master and category. A
 * subclass sets formId, masterId, categoryId and the labels, then calls getForm. generateForm
 * reads the definition through getJsonFromTable and adds spinner, checkbox and text widgets to a
 * vertical layout; alertDialogBox wraps that layout, and the button hooks attach callbacks. The
 * spinner, checkbox and text builders are kept in fields so that storeFormData can later collect
 * their values through jsonArray().
 */
package com.britelio.cramat_lib.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.britelio.cramat_lib.R;
import com.britelio.cramat_lib.db.DBForm;
import com.britelio.cramat_lib.db.DBFormData;
import com.britelio.cramat_lib.form.FormCheckBox_v2;
import com.britelio.cramat_lib.form.FormDate;
import com.britelio.cramat_lib.form.FormEditText_v2;
import com.britelio.cramat_lib.form.FormSpinner_v2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogForm {

    private ScrollView scrollView;
    private LinearLayout linear;
    private AlertDialog.Builder alertDialogBox;
    private FormEditText_v2 fet;
    private FormSpinner_v2 fsp;
    private FormCheckBox_v2 fcb;
    private FormDate fdt;
    /**
     * Shared by both buttons: once either is clicked, later clicks run nothing, so the answers are
     * stored at most once.
     */
    private boolean isClickable = true;
    private Activity activity;
    
    protected String labelTitle;
    protected String labelNegativeButton;
    protected String labelPostiveButton;
    protected String formId;
    protected String categoryId;
    protected String masterId;
    
    
    public DialogForm(Activity activity) {
        this.activity = activity;
    }
    
    /**
     * generateForm must run first, because it builds the scrollView that alertDialogBox places in
     * the dialog. A form that could not be built shows no dialog: an error, then the dashboard.
     */
    protected void getForm() {
        generateForm();
        if (scrollView != null) {
            alertDialogBox();
        } else {
            Toast.makeText(activity.getApplicationContext(), "ERROR:1 -> Please try again, click Reload Settings if the problem persist",
                    Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            // The target is resolved from the host package name, so the app must provide
            // activities.ActivityDashboard under its own package.
            intent.setComponent(new ComponentName(activity.getPackageName(), activity.getPackageName() +".activities.ActivityDashboard"));
            activity.startActivity(intent);
        }
    }
    
    
    /**
     * Fetch JSON String from database
     * 
     * @return Result in JsonArray
     */
    private JSONArray getJsonFromTable() {
    	Cursor c = null;
		JSONArray jsonArray = null;
		DBForm db = new DBForm(activity);
    	
    	try {
    		db.open();
    		c = db.getFields(formId);
    		
    		// Only the first row's json column is read; with no row, or with text that is not a
    		// JSON array, the method returns null.
    		if (c.moveToFirst()) {
    			String str = c.getString(c.getColumnIndex("json"));
    			jsonArray = new JSONArray(str);
    		}
    	} catch (JSONException e) { 
    		e.printStackTrace(); 
    	} finally {
   			db.close();
   			if (c != null) {
   				c.close();
   			}
		}
    	
        return jsonArray;
    }
    
    /**
     * Generate form widgets
     */
    private void generateForm() {
        linear = new LinearLayout(activity);
        linear.setOrientation(LinearLayout.VERTICAL);
        
        fet = new FormEditText_v2(activity);
        fcb = new FormCheckBox_v2(activity);
        fsp = new FormSpinner_v2(activity);
        
        try {
            JSONArray jArray = getJsonFromTable();
            
            // A form with no fields, or one that could not be read, builds no scrollView, so no
            // dialog is built afterwards.
            if (jArray != null && jArray.length() > 0) {
            	for ( int i = 0; i < jArray.length(); i++){
                    JSONObject jo = jArray.getJSONObject(i);
                    // Each field needs "catId", "catName" and "type". A missing key throws, which
                    // stops the loop and ends like a form that could not be read: scrollView is
                    // not created.
                    int catId = jo.getInt("catId");
                    String catName = jo.getString("catName");
                    String type = jo.getString("type");

                    // A type other than these three is skipped and gets no widget.
                    if (type.equals("spinner")) {
                        // Spinner and checkbox fields also need "options", and text fields need
                        // "placeHolder"; a missing one throws like the keys above.
                        JSONArray options = jo.getJSONArray("options");
                        fsp.spinner(catId, catName, options, linear);

                    } else if (type.equals("checkBox")) {
                        JSONArray options = jo.getJSONArray("options");
                        fcb.checkBox(catId, catName, options, linear);

                    } else if (type.equals("editText")) {
                        String placeHolder = jo.getString("placeHolder");
                        // Every text field is three lines high.
                        fet.editText(catId, catName, placeHolder, 3, linear);
                    }
                }
                
                // Built only after every field has succeeded, and getForm checks for exactly this.
                scrollView = new ScrollView(activity);
                scrollView.addView(linear);
                
                scrollView.setPadding(5, 5, 5, 5);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Alert dialog to inflate Category form widgets
     * 
     * @return	AlertDialog.Builder
     */
    private AlertDialog.Builder alertDialogBox() {
        alertDialogBox = new AlertDialog.Builder(activity);
        
        alertDialogBox.setTitle(labelTitle);
        // scrollView is non-null here because getForm calls this only after generateForm has built
        // it.
        alertDialogBox.setView(scrollView);
        alertDialogBox.setIcon(R.drawable.alert_dialog_icon);
        alertDialogBox.setCancelable(false);
        // The hooks run before show(), so buttons set by overrides appear in the dialog.
        positiveButton();
        negativeButton();
        alertDialogBox.create();
        
        Dialog dialog = alertDialogBox.show();
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        return alertDialogBox;
    }
    
    /**
     * Store category form values as a JSON string
     */
    private void storeFormData() {
    	// The saved string has the shape {"spinner":[...],"editText":[...],"checkBox":[...]}, with
    	// one array per widget kind, each as its builder returns it.
    	JSONArray spinnerJsonArray = fsp.jsonArray();
    	JSONArray editTextJsonArray = fet.jsonArray();
    	JSONArray checkBoxJsonArray = fcb.jsonArray();
    	JSONObject jsonObject = new JSONObject();
    	
    	try {
    		jsonObject.put("spinner",spinnerJsonArray);
    		jsonObject.put("editText",editTextJsonArray);
    		jsonObject.put("checkBox",checkBoxJsonArray);
    		
    		String jsonData = jsonObject.toString();

    		Cursor c = null;
    		
    		try {
    			DBFormData db = new DBFormData(activity);
    			db.open();
    			// Each Next press that gets through adds a new row with status "pending"; nothing
    			// here updates an earlier row for the same master and category.
    			db.insertFormData(masterId, categoryId, jsonData, "pending");
    			db.close();
    		} finally {
   				if (c != null) {
   					c.close();
   				}
    		}

    	} catch (JSONException e) { 
    		// A JSON failure stores nothing, but setPositiveButton still runs its callback
    		// afterwards.
    		e.printStackTrace(); 
    	}
    }
    
    /**
     * Customize your Positive/Next button
     * 
     * @param function - Add a void argument Runnable.
     */
    protected void setPositiveButton(final Runnable function) {
        alertDialogBox.setPositiveButton(labelPostiveButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (isClickable) {
                	// Storing comes first, so the callback runs after the answers are inserted.
                	storeFormData();
                	function.run();
                }
                isClickable = false;
            }
        });
    }
    
    /**
     * Customize your Negative/Cancel button
     * 
     * @param function - Add a void argument Runnable.
     */
    protected void setNegativeButton(final Runnable function) {
        alertDialogBox.setNegativeButton(labelNegativeButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (isClickable) {
                	function.run();
                }
                isClickable = false;
            }
        });
    }
    
    /**
     * Empty hooks: a subclass overrides them to call setPositiveButton or setNegativeButton,
     * because they run while alertDialogBox builds the dialog.
     */
    protected void positiveButton() {
    }
    
    protected void negativeButton() {
    }
}

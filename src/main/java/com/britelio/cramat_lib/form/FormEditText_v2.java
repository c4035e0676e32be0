/*
 * Adds labelled text fields to a layout and collects their contents as JSON. Each editText call
 * adds a category label and an EditText whose view id is the category id; jsonArray reads every
 * field's current text at call time into objects of value and catId.
 */
package com.britelio.cramat_lib.form;

import android.app.Activity;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormEditText_v2 {

    private Activity activity;
    private List<EditText> allEt;
    private LinkedHashMap<Integer, JSONObject> map = new LinkedHashMap<>();
    private JSONArray jsonArray;

    public FormEditText_v2(Activity act) {
        this.activity = act;
        allEt = new ArrayList<>();
        jsonArray = new JSONArray();
    }

    public void editText(int catId, String catName, String placeholder, int size, LinearLayout linearLayout) {

        //textView
        TextView tv = new TextView(activity);
        tv.setText(catName);
        tv.setTextAppearance(this.activity, android.R.style.TextAppearance_Medium); //a style
        tv.setPadding(20, 20, 20, 0);
        linearLayout.addView(tv);

        EditText et = new EditText(activity);
        // Zero or negative size keeps the EditText's default line handling.
        if (size > 0) {
            et.setLines(size);
        }

        // Keeps text at the top when the field has several lines.
        et.setGravity(Gravity.TOP);

        //add EditText object to the ArrayList
        allEt.add(et);

        // The category id becomes the view id, which extractEditText reads back as catId.
        et.setId(catId);
        et.setHint(placeholder);
        linearLayout.addView(et);
    }

    private void extractEditText() {

        // Fields are read in the order they were added; each reading appends to jsonArray.
        for (int i = 0; i < allEt.size(); i++) {
            JSONObject json = new JSONObject();
            try {
                int catId = allEt.get(i).getId();
                String value = allEt.get(i).getText().toString();
                json.put("value", value);
                json.put("catId", catId);

                jsonArray.put(json);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public JSONArray jsonArray() {

        extractEditText();
        return jsonArray;
    }
}

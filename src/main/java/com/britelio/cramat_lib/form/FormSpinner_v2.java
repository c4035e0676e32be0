/*
 * Adds one dropdown per category to a layout from JSON option lists and reports the chosen option
 * for each category as JSON. The option ids of each category are stored in the same order as the
 * spinner's labels, so the selection listener can turn a position into an option id; jsonArray
 * then lists one catId/optionId object per category that has had a selection.
 */
package com.britelio.cramat_lib.form;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormSpinner_v2 {
    private Activity activity;

    /**
     * Category id to option ids, indexed by spinner position.
     */
    private LinkedHashMap<Integer, ArrayList<Integer>> map = new LinkedHashMap<>();

    private LinkedHashMap<Integer, JSONObject> mapSelected = new LinkedHashMap<>();

    private JSONArray jsonArray;

    public FormSpinner_v2(Activity act) {
        this.activity = act;
        jsonArray = new JSONArray();
    }

    public void spinner(int catId, String catName, JSONArray options, LinearLayout linearLayout) {

        //store spinner data for future process
        ArrayList<String> list = new ArrayList<>();

        int optionId;
        String name;

        ArrayList<Integer> listOptions = new ArrayList<>();

        // An option that fails to parse is left out of both list and listOptions, keeping
        // positions aligned.
        for (int j = 0; j < options.length(); j++) {
            try {
                JSONObject jsonObject = options.getJSONObject(j);
                optionId = jsonObject.getInt("optionId");
                name = jsonObject.getString("name");

                // Example: category "Size" with option "Large" is shown as "Size : Large".
                list.add(catName + " : " + name);

                listOptions.add(optionId);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        this.map.put(catId, listOptions);

        Spinner spinner = new Spinner(activity);
        // The category id doubles as the view id, which the listener uses to find the option list.
        spinner.setId(catId);
        spinner.setPadding(10, 50, 10, 50);

        // Creating adapter for spinner
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, list);

        // Drop down layout style - list view with radio button
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(spinnerAdapter);

        linearLayout.addView(spinner);

        //ONCLICKLISTENER for each spinner

        onClickSpinnerListener(spinner);
    }

    private void onClickSpinnerListener(final Spinner spinner) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                int catId = spinner.getId();
                int optionId = map.get(spinner.getId()).get(pos);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("catId", catId);
                    jsonObject.put("optionId", optionId);

                    // Keyed by category, so a new choice replaces the earlier one while keeping
                    // the category's first position in the output order.
                    mapSelected.put(catId, jsonObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }


    public JSONArray jsonArray() {
        for (Integer key : mapSelected.keySet()) {
            jsonArray.put(mapSelected.get(key));
        }
        return jsonArray;
    }
}

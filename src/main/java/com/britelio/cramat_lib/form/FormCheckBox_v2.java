/*
 * Adds labelled groups of checkboxes to a layout from JSON option lists and reports the checked
 * ones as JSON. Each checkBox call adds one category label and a checkbox per option, recording
 * which category and option each checkbox id stands for; the change listener then keeps a map of
 * checked ids, and jsonArray reads that map in the order boxes were checked.
 */
package com.britelio.cramat_lib.form;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormCheckBox_v2 {
    private Activity activity;

    private List<CheckBox> allCb;
    private LinkedHashMap<Integer, JSONObject> mapSelected = new LinkedHashMap<>();
    private LinkedHashMap<Integer, String[]> map = new LinkedHashMap<>();
    private JSONArray jsonArray;
    /**
     * Counter shared by all checkBox calls, so ids stay unique across categories; an option that
     * fails to parse still uses up an id.
     */
    private int checkboxId = 0;

    public FormCheckBox_v2(Activity act) {
        this.activity = act;
        allCb = new ArrayList<>();
        jsonArray = new JSONArray();
    }

    public void checkBox(int catId, String catName, JSONArray options, LinearLayout linearLayout) {

        //textView
        TextView tv = new TextView(activity);
        tv.setText(catName);
        tv.setTextAppearance(this.activity, android.R.style.TextAppearance_Medium); //a style
        tv.setPadding(20, 20, 20, 0);
        linearLayout.addView(tv);

        int optionId;
        String name;

        for (int j = 0; j < options.length(); j++) {
            try {
                checkboxId++;
                JSONObject jsonObject = options.getJSONObject(j);
                optionId = jsonObject.getInt("optionId");
                name = jsonObject.getString("name");

                // Kept as strings, so catId and optionId come out as JSON strings in the result.
                map.put(checkboxId, new String[]{String.valueOf(catId), String.valueOf(optionId)});

                //checkbox
                CheckBox cb = new CheckBox(activity);
                allCb.add(cb);
                cb.setText(name);
                cb.setId(checkboxId);
                linearLayout.addView(cb);

                //ONCLICK listener
                checkBoxListener(cb);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void checkBoxListener(CheckBox cb) {

        //CheckBox listener
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                JSONObject json = new JSONObject();

                try {
                    String catId = (map.get(buttonView.getId())[0]);
                    String optionId = (map.get(buttonView.getId())[1]);

                    json.put("catId", catId);
                    json.put("optionId", optionId);

                    // Putting and then removing when unchecked leaves only checked boxes;
                    // unchecking and rechecking moves a box to the end, e.g. checking ids 1 then
                    // 3, then unchecking and rechecking 1, gives order 3, 1.
                    mapSelected.put(buttonView.getId(), json);

                    //remove item from the mapSelected if it's not checked
                    if (!isChecked) {
                        mapSelected.remove(buttonView.getId());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    public JSONArray jsonArray() {
       // Follows mapSelected insertion order, which is the order boxes were last checked.
       for (Integer key : mapSelected.keySet()) {
            jsonArray.put(mapSelected.get(key));
        }
        return jsonArray;
    }
}

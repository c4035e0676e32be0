/*
 * Adds labelled date pickers to a layout and reports each picker's date as text. Every picker
 * starts on the current date, which is stored at once so an untouched picker still reports a
 * value; the change listener overwrites that entry, and stringBulder joins all entries.
 */
package com.britelio.cramat_lib.form;

import android.app.Activity;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;

public class FormDate {
    private Activity activity;

    private DatePicker datePicker;

    private HashMap<Integer, String> mapSelected = new HashMap<>();

    private StringBuilder data = new StringBuilder();

    public FormDate(Activity act) {
        this.activity = act;
    }

    /**
     * Reassigns the single datePicker field, which onClickDatePickerListener reads right after, so
     * each picker gets its own listener and initial entry.
     */
    public void datePicker(int id, String labelName, LinearLayout linearLayout) {
        datePicker = new DatePicker(this.activity);
        datePicker.setId(id);

        TextView tv = new TextView(activity);
        tv.setText(labelName);
        tv.setPadding(5, 5, 5, 5);
        linearLayout.addView(tv);
        linearLayout.addView(datePicker);

        onClickDatePickerListener();
    }

    private void onClickDatePickerListener() {

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        String date = getSelectedDate(year, month, day);

        int id = datePicker.getId();

        mapSelected.put(id, id + "|" + date);

        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {

            public void onDateChanged(DatePicker datePicker, int year, int month, int day) {

                String date = getSelectedDate(year, month, day);
                int id = datePicker.getId();
                mapSelected.put(id, id + "|" + date);
            }
        });
    }

    /**
     * Adds no zero padding, so month index 8 and day 3 give a date ending in "-9-3".
     */
    private String getSelectedDate(int year, int month, int day) {
        //the month count starts at 0, so we need to add 1 to get the relevant month.
        month = month + 1;
        String date = year + "-" + month + "-" + day;
        return date;
    }

    public StringBuilder stringBulder() {

        // Entries look like "id|year-month-day" and are separated by "||"; HashMap gives no fixed
        // order among pickers.
        for (Integer key : mapSelected.keySet()) {
            if (data.length() != 0) {
                data.append("||");
            }
            data.append(mapSelected.get(key));
        }
        return data;
    }
}

/*
 * Shows an employee's job entries as rows of job code, clock-in and clock-out text, copied
 * straight from each inner string array. getView builds a new row on every call, without
 * recycling, and the adapter has no click handling.
 */
package com.dalvaren.inmotion.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalvaren.inmotion.R;

public class EmpDetailsJobListAdapter extends ArrayAdapter<String[]> {

    /**
     * Column order per row array; each row needs all three entries or getView throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int ARRAY_VALUE_JOB_CODE = 0;
    public static final int ARRAY_VALUE_CLOCK_IN = 1;
    public static final int ARRAY_VALUE_CLOCK_OUT = 2;
    public static final int NUMBER_OF_VALUES = 3;

    private final Context context;
    private final String[][] values;

    public EmpDetailsJobListAdapter(Context context, String[][] values) {
        // getView inflates emp_details_job_row itself, so the rows shown do not use the layout
        // given here.
        super(context, R.layout.labor_controller_list_item, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is not reused, so each call inflates the row and looks up its views again,
        // one inflation for each shown row.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.emp_details_job_row, parent, false);

        TextView jobCodeText = (TextView) rowView.findViewById(R.id.emp_details_job_code_text);
        TextView clockInText = (TextView) rowView.findViewById(R.id.emp_details_clock_in_text);
        TextView clockOutText = (TextView) rowView.findViewById(R.id.emp_details_clock_out_text);

        // Values are shown exactly as given, with no formatting of the clock times.
        jobCodeText.setText(values[position][ARRAY_VALUE_JOB_CODE]);
        clockInText.setText(values[position][ARRAY_VALUE_CLOCK_IN]);
        clockOutText.setText(values[position][ARRAY_VALUE_CLOCK_OUT]);

        return rowView;
    }
}

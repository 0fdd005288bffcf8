/*
 * Shows a ranked list of employees with sales and tips, one row per string array, and opens an
 * employee fragment when a row is tapped. getView recycles rows through a ViewHolder saved in each
 * row's tag and hides the rank column when the adapter was built with showRank false. onItemClick
 * passes the tapped row's name, employee id and location id, the last two being columns that are
 * never displayed.
 */
package com.dalvaren.inmotion.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalvaren.inmotion.MainActivity;
import com.dalvaren.inmotion.R;

public class EPListAdapter extends ArrayAdapter<String[]> implements AdapterView.OnItemClickListener {

    /**
     * Six columns per row: four are shown in the row, and the employee and location ids are used
     * only on click.
     */
    public static final int ARRAY_VALUE_RANK = 0;
    public static final int ARRAY_VALUE_EMPLOYEE_NAME = 1;
    public static final int ARRAY_VALUE_SALES = 2;
    public static final int ARRAY_VALUE_TIPS = 3;
    public static final int ARRAY_VALUE_EMPLOYEE_ID = 4;
    public static final int ARRAY_VALUE_LOCATION_ID = 5;
    public static final int NUMBER_OF_VALUES = 6;

    private final Context context;
    private final String[][] values;
    private final MainActivity inMotionActivity;
    /**
     * Set once in the constructor, so every row of this adapter treats the rank column the same
     * way.
     */
    private final boolean showRank;

    public EPListAdapter(Context context, String[][] values, MainActivity inMotionActivity, boolean showRank) {
        super(context, R.layout.ep_controller_list_item, values);
        this.context = context;
        this.values = values;
        this.inMotionActivity = inMotionActivity;
        this.showRank = showRank;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;
        ViewHolder viewHolder;


        // A new row is inflated only when the list offers none to recycle; the ViewHolder
        // constructor tags it so later calls can reuse its lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.ep_controller_list_item, parent, false);
            viewHolder = new ViewHolder(rowView);
        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // If the employee's rank is not to be displayed, set its visibility to GONE
        if (!showRank) {
            viewHolder.mRankText.setVisibility(View.GONE);
        }
        // The rank text is set even when it is hidden, so the holder's fields are filled the same
        // way in either mode.
        viewHolder.mRankText.setText(values[position][ARRAY_VALUE_RANK]);
        viewHolder.mEmployeeNameText.setText(values[position][ARRAY_VALUE_EMPLOYEE_NAME]);
        viewHolder.mSalesText.setText(values[position][ARRAY_VALUE_SALES]);
        viewHolder.mTipsText.setText(values[position][ARRAY_VALUE_TIPS]);

        return rowView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Defines what will happen when an item in the ListView is clicked
        String employeeName = this.values[position][ARRAY_VALUE_EMPLOYEE_NAME];
        String employeeId = this.values[position][ARRAY_VALUE_EMPLOYEE_ID];
        // The location id comes from the row itself rather than from the adapter, so each row may
        // carry its own location.
        String locationId = this.values[position][ARRAY_VALUE_LOCATION_ID];
        String[] chosenArgs = {employeeName, employeeId, locationId};
        // The arguments go to code 301 in the order name, employee id, location id.
        inMotionActivity.startFragment(301, chosenArgs);
    }

    private class ViewHolder {
        final TextView mRankText;
        final TextView mEmployeeNameText;
        final TextView mSalesText;
        final TextView mTipsText;

        ViewHolder(View view) {
            // Each of the four views is looked up once per inflated row; the holder is then kept
            // in the row's tag.
            mRankText = (TextView) view.findViewById(R.id.rank_text);
            mEmployeeNameText = (TextView) view.findViewById(R.id.employee_name_text);
            mSalesText = (TextView) view.findViewById(R.id.sales_text);
            mTipsText = (TextView) view.findViewById(R.id.tips_text);
            view.setTag(this);
        }
    }
}

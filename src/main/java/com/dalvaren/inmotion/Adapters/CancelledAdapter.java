/*
 * Binds rows of string arrays into a list of cancelled entries, one row per outer array element,
 * reading the employee name, amount and count from fixed column indexes. getView recycles row
 * views through a ViewHolder stored in each row's tag, so the three text views are looked up only
 * once per inflated row, and every bind then just overwrites their text.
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

public class CancelledAdapter extends ArrayAdapter<String[]> implements AdapterView.OnItemClickListener {

    /**
     * Column indexes into each inner row array; every row needs at least three entries, or getView
     * throws ArrayIndexOutOfBoundsException when it reads the count.
     */
    public static final int ARRAY_VALUE_EMPLOYEE_NAME = 0;
    public static final int ARRAY_VALUE_AMOUNT = 1;
    public static final int ARRAY_VALUE_COUNT = 2;
    public static final int NUMBER_OF_VALUES = 3;

    private final Context context;
    /**
     * getView indexes this array directly by position, so it must be the same array given to the
     * superclass, which supplies the row count.
     */
    private final String[][] values;


    public CancelledAdapter(Context context, String[][] values, MainActivity inMotionActivity) {
        super(context, R.layout.cancelled_list_item, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;
        ViewHolder viewHolder;


        // A null convertView means there is no row to recycle, so a new one is inflated with
        // attachToRoot false because the list adds the row itself; the ViewHolder constructor tags
        // it.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.cancelled_list_item, parent, false);
            viewHolder = new ViewHolder(rowView);
        } else {
            rowView = convertView;
            // Recycled rows always carry a ViewHolder tag, because every row this adapter inflates
            // is tagged in the ViewHolder constructor.
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // All three texts are overwritten on every call, so no value from the row's previous
        // position remains visible.
        viewHolder.mEmployeeNameText.setText(values[position][ARRAY_VALUE_EMPLOYEE_NAME]);
        viewHolder.mAmountText.setText(values[position][ARRAY_VALUE_AMOUNT]);
        viewHolder.mCountText.setText(values[position][ARRAY_VALUE_COUNT]);

        return rowView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    private class ViewHolder {
        final TextView mEmployeeNameText;
        final TextView mAmountText;
        final TextView mCountText;

        ViewHolder(View view) {
            mEmployeeNameText = (TextView) view.findViewById(R.id.cancelled_list_item_employee);
            mAmountText = (TextView) view.findViewById(R.id.cancelled_list_item_amount);
            mCountText = (TextView) view.findViewById(R.id.cancelled_list_item_count);
            // Keeping the holder in the tag is what lets getView skip findViewById for recycled
            // rows.
            view.setTag(this);
        }
    }
}

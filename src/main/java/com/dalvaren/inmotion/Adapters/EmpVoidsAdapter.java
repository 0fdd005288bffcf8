/*
 * Lists an employee's voided checks, one row per string array with check number, amount and
 * percentage, sharing the returns_list_item layout with the returns adapter. getView reuses
 * recycled rows through a ViewHolder kept in the row tag, whose constructor also fixes the check
 * number and amount typefaces. Tapping a row hands the row's check id, which is never displayed,
 * and its check number to the main activity with code 601.
 */
package com.dalvaren.inmotion.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalvaren.inmotion.MainActivity;
import com.dalvaren.inmotion.R;

public class EmpVoidsAdapter extends ArrayAdapter<String[]> implements AdapterView.OnItemClickListener {

    /**
     * The check number, amount and percentage are displayed; the check id is read only when a row
     * is tapped, so every row needs four entries.
     */
    public static final int ARRAY_VALUE_CHECK_NUM = 0;
    public static final int ARRAY_VALUE_AMOUNT = 1;
    public static final int ARRAY_VALUE_PERCENTAGE = 2;
    public static final int ARRAY_VALUE_CHECK_ID = 3;
    public static final int NUMBER_OF_VALUES = 4;

    private final Context context;
    private final String[][] values;
    private final MainActivity inMotionActivity;

    public EmpVoidsAdapter(Context context, String[][] values, MainActivity inMotionActivity) {
        // The same layout as the returns adapter, so the view ids looked up in ViewHolder are the
        // returns ids.
        super(context, R.layout.returns_list_item, values);
        this.context = context;
        this.values = values;
        this.inMotionActivity = inMotionActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;
        ViewHolder viewHolder;


        // Inflate and tag a fresh row only when the list has none to recycle; otherwise the holder
        // stored in the tag is reused.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.returns_list_item, parent, false);
            viewHolder = new ViewHolder(rowView);
        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Each bind overwrites all three texts so a recycled row keeps nothing from its last
        // position.
        viewHolder.mCheckNumText.setText(values[position][ARRAY_VALUE_CHECK_NUM]);
        viewHolder.mAmountText.setText(values[position][ARRAY_VALUE_AMOUNT]);
        viewHolder.mPercentageText.setText(values[position][ARRAY_VALUE_PERCENTAGE]);

        return rowView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Defines what will happen when an item in the ListView is clicked
        String checkNum = this.values[position][ARRAY_VALUE_CHECK_NUM];
        String checkId = this.values[position][ARRAY_VALUE_CHECK_ID];
        // The id and number order matches the other adapters that send code 601, so one receiver
        // can handle all of them.
        String[] chosenArgs = {checkId, checkNum};
        inMotionActivity.startFragment(601, chosenArgs);
    }

    private class ViewHolder {
        final TextView mCheckNumText;
        final TextView mAmountText;
        final TextView mPercentageText;

        ViewHolder(View view) {
            mCheckNumText = (TextView) view.findViewById(R.id.returns_list_item_employee);
            mAmountText = (TextView) view.findViewById(R.id.returns_list_item_amount);
            mPercentageText = (TextView) view.findViewById(R.id.returns_list_item_percentage);
            // Give different styles to the check number (text) and the amount (number)
            mCheckNumText.setTypeface(null, Typeface.NORMAL);
            mAmountText.setTypeface(null, Typeface.BOLD);
            // Styling happens once per inflated row and is kept when the row is recycled, so
            // getView only has to change the text.
            view.setTag(this);
        }
    }
}

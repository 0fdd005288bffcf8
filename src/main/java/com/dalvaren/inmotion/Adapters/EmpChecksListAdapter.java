/*
 * Lists one employee's checks, showing check number, amount and tip in each row, and opens check
 * details when a row is tapped. Rows are recycled through a ViewHolder kept in the row tag.
 * onItemClick passes the row's check id, a column that is never displayed, together with its
 * displayed check number to the main activity.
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

public class EmpChecksListAdapter extends ArrayAdapter<String[]> implements AdapterView.OnItemClickListener {

    /**
     * Column indexes; the check id at index 3 is read only on click, so each row array needs four
     * entries.
     */
    public static final int ARRAY_VALUE_CHECK_NUM = 0;
    public static final int ARRAY_VALUE_AMOUNT = 1;
    public static final int ARRAY_VALUE_TIP = 2;
    public static final int ARRAY_VALUE_CHECK_ID = 3;
    public static final int NUMBER_OF_VALUES = 4;

    private final Context context;
    private final String[][] values;
    private final MainActivity inMotionActivity;

    public EmpChecksListAdapter(Context context, String[][] values, MainActivity inMotionActivity) {
        // The rows that getView returns come from the emp_checks_list_item inflate below, not from
        // the layout given here.
        super(context, R.layout.ep_controller_list_item, values);
        this.context = context;
        this.values = values;
        this.inMotionActivity = inMotionActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;
        ViewHolder viewHolder;


        // With no row to recycle, a new one is inflated and tagged by the ViewHolder constructor;
        // otherwise the tag set then is read back.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.emp_checks_list_item, parent, false);
            viewHolder = new ViewHolder(rowView);
        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Every text is overwritten on each call, so a recycled row shows only this position's
        // values.
        viewHolder.mCheckText.setText(values[position][ARRAY_VALUE_CHECK_NUM]);
        viewHolder.mAmountText.setText(values[position][ARRAY_VALUE_AMOUNT]);
        viewHolder.mTipsText.setText(values[position][ARRAY_VALUE_TIP]);

        return rowView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Defines what will happen when an item in the ListView is clicked
        String checkNum = this.values[position][ARRAY_VALUE_CHECK_NUM];
        String checkId = this.values[position][ARRAY_VALUE_CHECK_ID];
        // The id comes first and the number second for code 601; the returns and voids adapters
        // send the same pair in the same order.
        String[] chosenArgs = {checkId, checkNum};
        inMotionActivity.startFragment(601, chosenArgs);
    }

    private class ViewHolder {
        final TextView mCheckText;
        final TextView mAmountText;
        final TextView mTipsText;

        /**
         * The holder finds the three views once and stores itself in the row's tag.
         */
        ViewHolder(View view) {
            mCheckText = (TextView) view.findViewById(R.id.check_text);
            mAmountText = (TextView) view.findViewById(R.id.amount_text);
            mTipsText = (TextView) view.findViewById(R.id.tips_text);
            view.setTag(this);
        }
    }
}

/*
 * Shows per-employee rows with name, amount and percentage columns and, on a tap, sends the row's
 * location id, today flag and employee id to the MainActivity passed in. getView inflates
 * returns_list_item only when no recycled view is given and caches its three text views in a
 * ViewHolder set as the view's tag. Three of the six columns are shown and the other three are
 * only passed on by onItemClick, so every row must hold at least six strings.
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

public class VoidsAdapter extends ArrayAdapter<String[]> implements AdapterView.OnItemClickListener {
    public final static int NUMBER_OF_VALUES = 6;
    public final static int ARRAY_VALUE_EMPLOYEE_NAME = 0;
    public final static int ARRAY_VALUE_AMOUNT = 1;
    public final static int ARRAY_VALUE_PERCENTAGE = 2;
    public final static int ARRAY_VALUE_EMPLOYEE_ID = 3;
    public final static int ARRAY_VALUE_LOCATION_ID = 4;
    public final static int ARRAY_VALUE_IS_TODAY = 5;
    private final Context context;
    private final String[][] values;
    private final MainActivity inMotionActivity;

    private class ViewHolder{
        final TextView mEmployeeNameText;
        final TextView mAmountText;
        final TextView mPercentageText;

        ViewHolder(View view){
            mEmployeeNameText = (TextView)view.findViewById(R.id.returns_list_item_employee);
            mAmountText = (TextView)view.findViewById(R.id.returns_list_item_amount);
            mPercentageText = (TextView)view.findViewById(R.id.returns_list_item_percentage);

            view.setTag(this);
        }
    }

    public VoidsAdapter(Context context, String[][] values, MainActivity activity){
        super(context, R.layout.returns_list_item, values);
        this.context = context;
        this.values = values;
        this.inMotionActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder viewHolder;
        View rowView;
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.returns_list_item, parent, false);
            viewHolder = new ViewHolder(rowView);
        }
        else{
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Shown columns are 0, 1 and 2; no formatting is applied, so the strings appear exactly as
        // stored in the row.
        viewHolder.mEmployeeNameText.setText(values[position][ARRAY_VALUE_EMPLOYEE_NAME]);
        viewHolder.mAmountText.setText(values[position][ARRAY_VALUE_AMOUNT]);
        viewHolder.mPercentageText.setText(values[position][ARRAY_VALUE_PERCENTAGE]);

        return rowView;
    }

    @Override
    public void onItemClick(AdapterView<?> av, View view, int position, long id){
        // The values go in the order location id, today flag, employee id, which differs from
        // their column order (4, 5, 3); the receiving side gets them in this order.
        inMotionActivity.startFragment(801, new String[]{values[position][ARRAY_VALUE_LOCATION_ID],
                                                         values[position][ARRAY_VALUE_IS_TODAY],
                                                         values[position][ARRAY_VALUE_EMPLOYEE_ID]});
    }
}

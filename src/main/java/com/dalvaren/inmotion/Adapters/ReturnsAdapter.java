/*
 * Lists employees' returns with amount and percentage from a six-column String[][], and on tap
 * opens a returns detail screen for that employee. Rows are reused through a ViewHolder stored in
 * the row tag, so each inflated row is looked up only once.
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

public class ReturnsAdapter extends ArrayAdapter<String[]> implements AdapterView.OnItemClickListener
{
    private final Context context;
    private final String[][] values;
    private final MainActivity inMotionActivity;

    /**
     * Only columns 0 to 2 are displayed; columns 3 to 5 are read only on tap to build the detail
     * parameters.
     */
    public static final int NUMBER_OF_VALUES = 6;
    public static final int ARRAY_VALUE_EMPLOYEE_NAME = 0;
    public static final int ARRAY_VALUE_AMOUNT = 1;
    public static final int ARRAY_VALUE_PERCENTAGE = 2;
    public static final int ARRAY_VALUE_EMPLOYEE_ID = 3;
    public static final int ARRAY_VALUE_LOCATION_ID = 4;
    public static final int ARRAY_VALUE_IS_TODAY = 5;

    public ReturnsAdapter(Context context, String[][] values, MainActivity inMotionActivity )
    {
        super(context, R.layout.returns_list_item, values);
        this.context = context;
        this.values = values;
        this.inMotionActivity = inMotionActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        View rowView;

        if ( convertView == null )
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            rowView = inflater.inflate(R.layout.returns_list_item, parent, false);
            viewHolder = new ViewHolder( rowView );
        }
        else
        {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // The three cells are shown exactly as given, with no formatting, and all are set on every
        // bind so that a recycled row keeps no earlier values.
        viewHolder.mEmployeeNameText.setText(values[position][ARRAY_VALUE_EMPLOYEE_NAME]);
        viewHolder.mAmountText.setText(values[position][ARRAY_VALUE_AMOUNT]);
        viewHolder.mPercentageText.setText(values[position][ ARRAY_VALUE_PERCENTAGE]);

        return rowView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        String employeeId = values[position][ARRAY_VALUE_EMPLOYEE_ID];
        String locationId = values[position][ARRAY_VALUE_LOCATION_ID];
        String isToday = values[position][ARRAY_VALUE_IS_TODAY];
        String employeeName = values[position][ARRAY_VALUE_EMPLOYEE_NAME];

        // The parameter order differs from the column order: location id, is-today flag, employee
        // id, employee name. It is a fixed positional array, so any change here shifts every value
        // that code 701 receives.
        String[] returnsParams = new String[4];
        returnsParams[0] = locationId;
        returnsParams[1] = isToday;
        returnsParams[2] = employeeId;
        returnsParams[3] = employeeName;

        inMotionActivity.startFragment( 701, returnsParams );
    }

    /**
     * Caches the three text views and registers itself as the row tag.
     */
    private class ViewHolder
    {
        final TextView mEmployeeNameText;
        final TextView mAmountText;
        final TextView mPercentageText;

        ViewHolder( View row )
        {
            mEmployeeNameText = (TextView) row.findViewById( R.id.returns_list_item_employee );
            mAmountText = (TextView) row.findViewById( R.id.returns_list_item_amount );
            mPercentageText = (TextView) row.findViewById( R.id.returns_list_item_percentage );
            row.setTag( this );
        }
    }
}

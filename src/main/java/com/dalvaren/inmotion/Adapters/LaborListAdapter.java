/*
 * Shows one row per employee from a String[][] laid out by the ARRAY_VALUE_ constants, styles it
 * by overtime status and on-clock flag, and opens the employee detail screen on tap. The
 * constructor loads two clock drawables once, and getView picks one of them per row from the
 * status. Rows are reused through a ViewHolder kept in the row tag.
 */
package com.dalvaren.inmotion.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvaren.inmotion.MainActivity;
import com.dalvaren.inmotion.R;

public class LaborListAdapter extends ArrayAdapter<String[]> implements AdapterView.OnItemClickListener
{
    private final Context context;
    private final String[][] values;
    private final MainActivity inMotionActivity;
    /**
     * Loaded once in the constructor and shared by all rows; the white clock is used only for an
     * on-clock employee whose status is OVERTIME.
     */
    private final Drawable whiteClock;
    private final Drawable blackClock;

    /**
     * Matched exactly and case-sensitively against the overtime status column.
     */
    public final static String OVERTIME_STATUS_NORMAL = "NORMAL";
    public final static String OVERTIME_STATUS_NEARLY_OVERTIME = "NEARLY";
    public final static String OVERTIME_STATUS_OVERTIME = "OVERTIME";

    public final static int NUMBER_OF_VALUES = 7;
    public final static int ARRAY_VALUE_EMPLOYEE_NAME = 0;
    public final static int ARRAY_VALUE_HOURS_DAY = 1;
    public final static int ARRAY_VALUE_HOURS_WEEK = 2;
    public final static int ARRAY_VALUE_OVERTIME_STATUS = 3;
    public final static int ARRAY_VALUE_EMPLOYEE_ID = 4;
    public final static int ARRAY_VALUE_LOCATION_ID = 5;
    public final static int ARRAY_VALUE_ON_CLOCK = 6;

    public LaborListAdapter( Context context, String[][] values, MainActivity inMotionActivity )
    {
        super( context, R.layout.labor_controller_list_item, values );
        this.context = context;
        this.values = values;
        this.inMotionActivity = inMotionActivity;

        whiteClock = inMotionActivity.getResources().getDrawable(R.drawable.clock_white_big );
        blackClock = inMotionActivity.getResources().getDrawable(R.drawable.clock_darkgray_big );
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        ViewHolder viewHolder;
        View rowView;

        // The status column must not be null, since equals is called on it below.
        String overtimeStatus = values[position][ ARRAY_VALUE_OVERTIME_STATUS];

        if ( convertView == null )
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            rowView = inflater.inflate( R.layout.labor_controller_list_item, parent, false );
            viewHolder = new ViewHolder( rowView );
        }
        else
        {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // The on-clock column must be exactly "true"; any other value hides the clock. INVISIBLE
        // keeps the image's space, so the text columns do not move between rows.
        if ( values[position][ ARRAY_VALUE_ON_CLOCK].equals("true") )
        {
            if ( overtimeStatus.equals( OVERTIME_STATUS_OVERTIME ) )
            {
                viewHolder.clockImage.setImageDrawable( whiteClock );
            }
            else
            {
                viewHolder.clockImage.setImageDrawable( blackClock );
            }

            viewHolder.clockImage.setVisibility( View.VISIBLE );
        }
        else
        {
            // hide the image view
            viewHolder.clockImage.setVisibility( View.INVISIBLE );
        }

        int textColor;

        // Any status other than NORMAL or NEARLY, including an unknown value, gets the overtime
        // styling. Example: NEARLY gives the near-overtime background with normal text colour,
        // while OVERTIME gives the overtime background with the over text colour.
        if ( overtimeStatus.equals(OVERTIME_STATUS_NORMAL ) )
        {
            rowView.setBackgroundResource(R.drawable.bg_labor_cell_normal );
            textColor = context.getResources().getColor(R.color.labor_control_text_color_normal );

            // For a NORMAL on-clock row this sets the dark-gray clock again by resource id, after
            // blackClock was set above; both come from the same drawable resource.
            if ( values[position][ ARRAY_VALUE_ON_CLOCK].equals("true" ) )
            {
                viewHolder.clockImage.setImageResource(R.drawable.clock_darkgray_big );
                viewHolder.clockImage.setVisibility( View.VISIBLE );
            }
        }
        else if ( overtimeStatus.equals(OVERTIME_STATUS_NEARLY_OVERTIME ))
        {
            rowView.setBackgroundResource(R.drawable.bg_labor_cell_nearovertime );
            textColor = context.getResources().getColor(R.color.labor_control_text_color_normal );
        }
        else
        {
            rowView.setBackgroundResource(R.drawable.bg_labor_cell_overtime );
            textColor = context.getResources().getColor(R.color.labor_control_text_color_over );
        }

        viewHolder.mEmployeeNameText.setText(values[position][ ARRAY_VALUE_EMPLOYEE_NAME]);
        viewHolder.mHoursDayText.setText(values[position][ ARRAY_VALUE_HOURS_DAY]);
        viewHolder.mHoursWeekText.setText(values[position][ ARRAY_VALUE_HOURS_WEEK]);

        // All three texts are recoloured on every bind, so a recycled row drops the previous row's
        // status colour.
        viewHolder.mEmployeeNameText.setTextColor(textColor );
        viewHolder.mHoursDayText.setTextColor(textColor );
        viewHolder.mHoursWeekText.setTextColor(textColor );

        return rowView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The parameters are passed in the order name, employee id, location id, and every row
        // opens code 301.
        String employeeName = values[position][ ARRAY_VALUE_EMPLOYEE_NAME];
        String employeeId = values[position][ ARRAY_VALUE_EMPLOYEE_ID];
        String locationId = values[position][ ARRAY_VALUE_LOCATION_ID];
        String[] laborParams = { employeeName, employeeId, locationId };

        inMotionActivity.startFragment( 301, laborParams );
    }

    /**
     * Holds the row's four child views; the constructor registers the holder as the row tag so
     * that getView can reuse it.
     */
    private class ViewHolder
    {
        final TextView mEmployeeNameText;
        final TextView mHoursDayText;
        final TextView mHoursWeekText;
        final ImageView clockImage;

        ViewHolder( View row )
        {
            mEmployeeNameText = (TextView) row.findViewById( R.id.employee_name_text );
            mHoursDayText = (TextView) row.findViewById( R.id.hours_day_text );
            mHoursWeekText = (TextView) row.findViewById( R.id.hours_week_text );
            clockImage = (ImageView) row.findViewById( R.id.employee_list_item_clock_image );
            row.setTag( this );
        }
    }
}

/*
 * Lists reopened checks with their check number and time from a three-column String[][], and opens
 * a check's detail screen on tap. getView formats the time through formatDateTime and falls back
 * to an adjusted raw string when parsing fails. Rows are reused through a ViewHolder in the row
 * tag.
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
import com.dalvaren.inmotion.Utilities.Localization;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReopenedAdapter extends ArrayAdapter<String[]> implements AdapterView.OnItemClickListener
{
    private final Context context;
    private final String[][] values;
    private final MainActivity inMotionActivity;

    public static final int NUMBER_OF_VALUES = 3;
    public static final int ARRAY_VALUE_CHECK_ID = 0;
    public static final int ARRAY_VALUE_TIME = 1;
    public static final int ARRAY_VALUE_CHECK_NUMBER = 2;

    public ReopenedAdapter(Context context, String[][] values, MainActivity inMotionActivity)
    {
        super(context, R.layout.reopened_list_item, values);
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
            rowView = inflater.inflate(R.layout.reopened_list_item, parent, false);
            viewHolder = new ViewHolder(rowView);
        }
        else
        {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        viewHolder.mCheckText.setText(values[position][ARRAY_VALUE_CHECK_NUMBER]);

        try
        {
            // Example: a value in the yyyy-MM-dd'T'HH:mm:ss form is shown as weekday, month, day
            // and year, followed by the time pattern returned by
            // Localization.getTimeFormat(false).
            viewHolder.mTimeText.setText(formatDateTime(values[position][ARRAY_VALUE_TIME]));
        }
        catch ( ParseException e )
        {
            // On a parse failure the raw text is shown with every "T" replaced by a space, so the
            // date and time still read apart.
            viewHolder.mTimeText.setText(values[position][ARRAY_VALUE_TIME].replace("T", " "));
            e.printStackTrace();
        }

        return rowView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        String checkNumber = values[position][ARRAY_VALUE_CHECK_NUMBER];
        String checkId = values[position][ARRAY_VALUE_CHECK_ID];
        // Code 601 gets two values in order: the check id, then the check number.
        String[] checkParams = { checkId, checkNumber };
        inMotionActivity.startFragment( 601, checkParams );
    }

    /**
     * New formatters are made on each call, so none is shared between rows. Both use the default
     * locale, so day and month names follow the device language. parse reads from the start of the
     * string and ignores any text after the seconds, such as fractional seconds.
     */
    private String formatDateTime( String dateTimeIn ) throws ParseException
    {
        SimpleDateFormat fromString = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, MMM d yyyy " + Localization.getTimeFormat(false));

        Date tempDate = fromString.parse(dateTimeIn);

        String dateTime = formatter.format(tempDate);

        return dateTime;
    }

    /**
     * Caches the two text views and registers itself as the row tag.
     */
    private class ViewHolder
    {
        final TextView mCheckText;
        final TextView mTimeText;

        ViewHolder( View row )
        {
            mCheckText = (TextView) row.findViewById( R.id.reopened_list_item_check );
            mTimeText = (TextView) row.findViewById( R.id.reopened_list_item_time );
            row.setTag( this );
        }
    }
}

/*
 * Shows a read-only list of employee names, each with a count, from a two-column String[][];
 * tapping a row does nothing. getView reuses rows through a ViewHolder stored in the row tag.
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

public class NoSalesAdapter extends ArrayAdapter<String[]> implements AdapterView.OnItemClickListener
{
    private final Context context;
    private final String[][] values;

    /**
     * The count is at index 0 and the name at index 1; both are shown exactly as given, with no
     * formatting.
     */
    public final static int NUMBER_OF_VALUES = 2;
    public final static int ARRAY_VALUE_COUNT = 0;
    public final static int ARRAY_VALUE_EMPLOYEE_NAME = 1;

    public NoSalesAdapter(Context context, String[][] values, MainActivity inMotionActivity)
    {
        super(context, R.layout.no_sales_list_item, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        View rowView;

        if ( convertView == null )
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate( R.layout.no_sales_list_item, parent, false);
            viewHolder = new ViewHolder( rowView );
        }
        else
        {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Both text views are set on every bind, so a recycled row is fully overwritten. A null
        // cell is passed straight to setText.
        viewHolder.mEmployeeNameText.setText(values[position][ ARRAY_VALUE_EMPLOYEE_NAME]);
        viewHolder.mCountText.setText(values[position][ ARRAY_VALUE_COUNT]);

        return rowView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // no drill down action
    }

    /**
     * Finds the two child views once per inflated row and registers itself as the row tag for
     * later reuse.
     */
    private class ViewHolder
    {
        final TextView mCountText;
        final TextView mEmployeeNameText;

        ViewHolder( View row )
        {
            mCountText = (TextView) row.findViewById( R.id.no_sales_list_item_count );
            mEmployeeNameText = (TextView) row.findViewById( R.id.no_sales_list_item_employee );
            row.setTag( this );
        }
    }
}

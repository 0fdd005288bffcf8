/*
 * Shows order types with their amount and percentage from a four-column String[][], and opens a
 * per-type detail screen on tap. Rows are reused through a ViewHolder kept in the row tag, so each
 * inflated row is looked up only once.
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

public class OrderTypesListAdapter extends ArrayAdapter<String[]> implements AdapterView.OnItemClickListener
{
    private final Context context;
    private final String[][] values;
    private final MainActivity inMotionActivity;

    /**
     * The type id at index 3 is never displayed; it is read only on tap to identify the type.
     */
    public final static int NUMBER_OF_VALUES = 4;
    public final static int ARRAY_VALUE_TYPE = 0;
    public final static int ARRAY_VALUE_AMOUNT = 1;
    public final static int ARRAY_VALUE_PERCENTAGE = 2;
    public final static int ARRAY_VALUE_TYPE_ID = 3;

    public OrderTypesListAdapter(Context context, String[][] values, MainActivity inMotionActivity )
    {
        super(context, R.layout.order_type_list_item, values);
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
            rowView = inflater.inflate(R.layout.order_type_list_item, parent, false);
            viewHolder = new ViewHolder(rowView);
        }
        else
        {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // The three cells are shown exactly as given, with no formatting. All three are set on
        // every bind, so a recycled row keeps none of its earlier text.
        viewHolder.mTypeText.setText(values[position][ ARRAY_VALUE_TYPE]);
        viewHolder.mAmountText.setText(values[position][ ARRAY_VALUE_AMOUNT]);
        viewHolder.mPercentageText.setText(values[position][ ARRAY_VALUE_PERCENTAGE]);

        return rowView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Code 1501 gets two values in order: the display name, then the id.
        String typeName = values[position][ARRAY_VALUE_TYPE];
        String typeId = values[position][ARRAY_VALUE_TYPE_ID];
        String[] typeParams = {typeName, typeId};
        inMotionActivity.startFragment(1501, typeParams);
    }

    /**
     * Caches the three text views and registers itself as the row tag.
     */
    private class ViewHolder
    {
        final TextView mTypeText;
        final TextView mAmountText;
        final TextView mPercentageText;

        ViewHolder( View row )
        {
            mTypeText = (TextView) row.findViewById( R.id.order_type_list_item_type_text );
            mAmountText = (TextView) row.findViewById( R.id.order_type_list_item_amount_text );
            mPercentageText = (TextView) row.findViewById( R.id.order_type_list_item_percentage_text );
            row.setTag( this );
        }
    }
}

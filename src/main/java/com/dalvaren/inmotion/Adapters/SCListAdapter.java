/*
 * Binds an array of string rows to list items and turns a tap on an item into a request to the
 * MainActivity passed in. getView inflates sc_list_item once per new row and caches its two text
 * views in a ViewHolder kept as the view's tag, so recycled rows skip the lookups; the type and
 * amount columns fill the texts. onItemClick reads the same row's type and type-id columns by
 * position and hands them to startFragment. Each row must hold at least three entries, since index
 * 2 is read.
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

public class SCListAdapter extends ArrayAdapter<String[]> implements AdapterView.OnItemClickListener {

    public final static int NUMBER_OF_VALUES = 3;
    public final static int ARRAY_VALUE_TYPE = 0;
    public final static int ARRAY_VALUE_AMOUNT = 1;
    public final static int ARRAY_VALUE_TYPE_ID=2;
    private final Context context;
    /**
     * Indexed directly by list position in getView and onItemClick rather than through getItem;
     * each row is a String array indexed by the ARRAY_VALUE_ constants.
     */
    private final String[][] values;

    private final MainActivity inMotionActivity;

    private class ViewHolder{
        final TextView mTypeText;
        final TextView mAmountText;

        ViewHolder(View view){
            mTypeText = (TextView)view.findViewById(R.id.sc_list_item_type_text);
            mAmountText = (TextView)view.findViewById(R.id.sc_list_item_amount_text);

            // Storing the holder as the tag is what lets getView cast getTag back to a ViewHolder
            // when Android hands this row back as convertView.
            view.setTag(this);
        }

    }

    public SCListAdapter(Context context, String[][] values, MainActivity inMotionActivity){
        super(context, R.layout.sc_list_item, values);
        this.context = context;
        this.values = values;
        this.inMotionActivity = inMotionActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder viewHolder;
        View rowView;
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.sc_list_item, parent, false);
            viewHolder = new ViewHolder(rowView);
        }
        else{
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        viewHolder.mTypeText.setText(values[position][ARRAY_VALUE_TYPE]);
        viewHolder.mAmountText.setText(values[position][ARRAY_VALUE_AMOUNT]);

        return rowView;
    }

    @Override
    public void onItemClick(AdapterView<?> av, View view, int position, long id){
        String typeName = values[position][ARRAY_VALUE_TYPE];
        String typeId = values[position][ARRAY_VALUE_TYPE_ID];
        inMotionActivity.startFragment(501, new String[]{typeName, typeId});
    }

}

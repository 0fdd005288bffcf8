/*
 * Shows one row per check item, with count, name and amount columns taken from each inner string
 * array. Every call to getView inflates a fresh row and looks up its three text views, with no
 * view recycling. Count and amount go through setText, which blanks a value of exactly "0" so zero
 * columns show empty, while the name is always shown as given.
 */
package com.dalvaren.inmotion.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalvaren.inmotion.R;

public class CheckDetailsItemListAdapter extends ArrayAdapter<String[]> {

    /**
     * Column order in each row array is count, then name, then amount; each row needs all three
     * entries.
     */
    public static final int ARRAY_VALUE_COUNT = 0;
    public static final int ARRAY_VALUE_NAME = 1;
    public static final int ARRAY_VALUE_AMOUNT = 2;
    public static final int NUMBER_OF_VALUES = 3;

    private final Context context;
    private final String[][] values;

    public CheckDetailsItemListAdapter(Context context, String[][] values) {
        super(context, R.layout.check_details_list_item_row, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so a new row is inflated for every position that is shown.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.check_details_list_item_row, parent, false);

        TextView countText = (TextView) rowView.findViewById(R.id.check_item_list_row_count_text);
        TextView nameText = (TextView) rowView.findViewById(R.id.check_item_list_row_name_text);
        TextView amountText = (TextView) rowView.findViewById(R.id.check_item_list_row_amount_text);

        setText(countText, values[position][ARRAY_VALUE_COUNT]);
        nameText.setText(values[position][ARRAY_VALUE_NAME]);
        setText(amountText, values[position][ARRAY_VALUE_AMOUNT]);

        return rowView;
    }

    /**
     * Compares the exact string, so "0" becomes empty while "0.00" or " 0" is shown unchanged; a
     * null value fails equals and is passed to setText as it is.
     */
    private void setText(TextView textView, String value) {
        if (!"0".equals(value)) {
            textView.setText(value);
        } else {
            textView.setText("");
        }
    }
}

/*
 * Lists discounts, one row per string array, showing type, amount and percent, and turns a tap
 * into a fragment request on the main activity. The constructor captures isToday, locationId and
 * rcId once; onItemClick reads the tapped row's type name and type id and forwards them together
 * with those three captured values. getView recycles rows through a ViewHolder kept in each row's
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

public class DiscountAdapter extends ArrayAdapter<String[]> implements AdapterView.OnItemClickListener {

    /**
     * Column indexes into each row array; TYPE_ID is read only on click and is never displayed.
     */
    public static final int TYPE = 0;
    public static final int AMOUNT = 1;
    public static final int PERCENT = 2;
    public static final int TYPE_ID = 3;
    public static final int NUMBER_OF_VALUES = 6;

    private final Context context;
    private final String[][] values;
    private final MainActivity inMotionActivity;
    /**
     * Fixed for the adapter's lifetime and copied into every click's arguments, so new values need
     * a new adapter.
     */
    private final String isToday;
    private final String locationId;
    private final String rcId;

    public DiscountAdapter(Context context, String[][] values, String isToday, MainActivity inMotionActivity, String locationId, String rcId) {
        super(context, R.layout.discount_list_item, values);
        this.context = context;
        this.values = values;
        this.isToday = isToday;
        this.inMotionActivity = inMotionActivity;
        this.locationId = locationId;
        this.rcId = rcId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;
        ViewHolder viewHolder;

        // A new row is inflated and tagged only when there is nothing to recycle; otherwise the
        // holder set by the ViewHolder constructor is reused.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.discount_list_item, parent, false);
            viewHolder = new ViewHolder(rowView);
        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        viewHolder.mType.setText(values[position][TYPE]);
        viewHolder.mAmount.setText(values[position][AMOUNT]);
        viewHolder.mPercent.setText(values[position][PERCENT]);

        return rowView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes values directly, so it lines up with the shown rows only when the list
        // has no header views ahead of them.
        String typeId = this.values[position][TYPE_ID];
        String typeName = this.values[position][TYPE];
        // The argument order is type name, type id, isToday, locationId, rcId; changing it changes
        // what each slot carries for code 1201.
        String[] chosenArgs = {typeName, typeId, isToday, locationId, rcId};
        inMotionActivity.startFragment(1201, chosenArgs);
    }

    private class ViewHolder {
        final TextView mType;
        final TextView mAmount;
        final TextView mPercent;

        /**
         * Looks up the three text views once and stores the holder in the row's tag for later
         * reuse.
         */
        ViewHolder(View view) {
            mType = (TextView) view.findViewById(R.id.discount_list_item_type);
            mAmount = (TextView) view.findViewById(R.id.discount_list_item_amount);
            mPercent = (TextView) view.findViewById(R.id.discount_list_item_percent);
            view.setTag(this);
        }
    }
}

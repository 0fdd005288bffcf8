/*
 * Displays tender rows as list items, showing a card logo in place of the tender name when the
 * name mentions a known card brand, and forwards taps to the MainActivity passed in. getView
 * reuses or inflates tender_list_item with a ViewHolder cached as the view's tag, clears its
 * imageSet flag, lets setCardImage try to pick a logo, then toggles the text and image visibility
 * by that flag. onItemClick passes the tapped row's name and id columns to startFragment.
 */
package com.dalvaren.inmotion.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvaren.inmotion.MainActivity;
import com.dalvaren.inmotion.R;

public class TendersListAdapter extends ArrayAdapter<String[]> implements AdapterView.OnItemClickListener {

    public final static int NUMBER_OF_VALUES = 3;
    public final static int ARRAY_VALUE_TYPE = 0;
    public final static int ARRAY_VALUE_AMOUNT = 1;
    public final static int ARRAY_VALUE_TYPE_ID=2;
    private final Context context;
    private final String[][] values;

    private final MainActivity inMotionActivity;

    private class ViewHolder{
        final ImageView mCardImageView;
        final TextView mTypeText;
        final TextView mAmountText;
        /**
         * Set only by setCardImage; it decides whether getView shows the logo or the name text,
         * and it also stops setCardImage from changing an image already chosen, which is why
         * getView must reset it before each bind.
         */
        boolean imageSet = false;

        ViewHolder(View view){
            mCardImageView = view.findViewById(R.id.tender_list_item_card_image_view);
            mTypeText = view.findViewById(R.id.tender_list_item_type_text);
            mAmountText = view.findViewById(R.id.tender_list_item_amount_text);

            view.setTag(this);
        }

    }

    public TendersListAdapter(Context context, String[][] values, MainActivity activity){
        super(context, R.layout.tender_list_item, values);
        this.context = context;
        this.values = values;
        this.inMotionActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder viewHolder;
        View rowView;
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.tender_list_item, parent, false);
            viewHolder = new ViewHolder(rowView);
        }
        else{
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // a recycled row may still carry the previous tender's card image
        viewHolder.imageSet = false;
        setCardImage(values[position][ARRAY_VALUE_TYPE], viewHolder);
        viewHolder.mTypeText.setText(values[position][ARRAY_VALUE_TYPE]);
        // Only one of the two views is visible at a time; GONE rather than INVISIBLE also removes
        // the hidden view from the row's layout.
        if(viewHolder.imageSet){
            viewHolder.mTypeText.setVisibility(View.GONE);
            viewHolder.mCardImageView.setVisibility(View.VISIBLE);
        }
        else{
            viewHolder.mTypeText.setVisibility(View.VISIBLE);
            viewHolder.mCardImageView.setVisibility(View.GONE);
        }
        viewHolder.mAmountText.setText(values[position][ARRAY_VALUE_AMOUNT]);

        return rowView;
    }

    /**
     * Matches by case-sensitive substring in a fixed order, so the first brand found wins: "Visa
     * Debit" gets card_visa, while "VISA" or "Cash" match nothing, leave imageSet false and keep
     * the name text visible. When nothing matches, the previous drawable stays in the image view
     * but is hidden.
     */
    void setCardImage(String tenderName, ViewHolder viewHolder){
        if(!viewHolder.imageSet){
            if(tenderName.contains("Visa")){
                viewHolder.mCardImageView.setImageResource(R.drawable.card_visa);
                viewHolder.imageSet = true;
            }
            else if(tenderName.contains("Amex")){
                viewHolder.mCardImageView.setImageResource(R.drawable.card_amex);
                viewHolder.imageSet = true;
            }
            else if(tenderName.contains("Discover")){
                viewHolder.mCardImageView.setImageResource(R.drawable.card_disc);
                viewHolder.imageSet = true;
            }
            else if(tenderName.contains("Mastercard")){
                viewHolder.mCardImageView.setImageResource(R.drawable.card_mc);
                viewHolder.imageSet = true;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> av, View view, int position, long id){
        String tenderName = values[position][ARRAY_VALUE_TYPE];
        String tenderId = values[position][ARRAY_VALUE_TYPE_ID];
        inMotionActivity.startFragment(401, new String[]{tenderName, tenderId});
    }

}

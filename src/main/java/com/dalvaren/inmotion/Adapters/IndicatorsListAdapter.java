/*
 * Draws each indicator row from a String[][] whose columns are addressed by the ARRAY_VALUE_
 * constants, and sends taps to detail screens. getView reuses recycled rows through a ViewHolder
 * kept in the row tag. It picks text colour and background from the numeric alert type column, and
 * shows a date header only when the display-header column allows it. onItemClick and hasDrillDown
 * both switch on that same alert type, so the types that open a fragment and the types reported as
 * drillable must stay matched.
 */
package com.dalvaren.inmotion.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalvaren.inmotion.MainActivity;
import com.dalvaren.inmotion.R;

public class IndicatorsListAdapter extends ArrayAdapter<String[]> implements AdapterView.OnItemClickListener
{
    private final Context context;
    private final String[][] values;
    private final MainActivity inMotionActivity;

    /**
     * Column indexes into each inner row array; NUMBER_OF_VALUES is the width a caller must
     * allocate per row so every index below is in range.
     */
    public static final int ARRAY_VALUE_INDICATOR_TIME = 0;
    public static final int ARRAY_VALUE_INDICATOR_TEXT = 1;
    public static final int ARRAY_VALUE_INDICATOR_COMPANY = 2;
    public static final int ARRAY_VALUE_INDICATOR_HEADER = 3;
    public static final int ARRAY_VALUE_INDICATOR_ID = 4;
    public static final int ARRAY_VALUE_DISPLAY_HEADER = 5;
    public static final int ARRAY_VALUE_INDICATOR_ALERT_TYPE = 6;
    public static final int ARRAY_VALUE_INDICATOR_LOCATION_ID = 7;
    public static final int ARRAY_VALUE_INDICATOR_TIME_STAMP = 8;
    public static final int ARRAY_VALUE_INDICATOR_IS_TODAY = 9;
    public static final int ARRAY_VALUE_REVENUE_CENTER = 10;
    public static final int NUMBER_OF_VALUES = 11;

    public IndicatorsListAdapter(Context context, String[][] values, MainActivity inMotionActivity)
    {
        super(context, R.layout.indicators_list_row, values);
        this.context = context;
        this.values = values;
        this.inMotionActivity = inMotionActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        View rowView;

        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // ViewHolder attaches itself as the tag. Otherwise the tag from an earlier inflation is
        // read back, which works only because every row comes from this one layout.
        if ( convertView == null )
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            rowView = inflater.inflate(R.layout.indicators_list_row, parent, false);
            viewHolder = new ViewHolder(rowView);
        }
        else
        {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        boolean isAlert = false;
        boolean hasDisclosureArrow = true;
        // The alert type column must hold a decimal integer string; null or any other text makes
        // Integer.valueOf throw, and the row is not drawn.
        int alertTypeIndicator = Integer.valueOf(values[position][ARRAY_VALUE_INDICATOR_ALERT_TYPE]);

        // alert types 1 and 9 are drawn as highlighted alerts
        if ( alertTypeIndicator == 1 ||
                alertTypeIndicator == 9 )
        {
            isAlert = true;
        }

        // alert type 12 has no drill down, so no chevron is shown
        if ( alertTypeIndicator == 12 )
        {
            hasDisclosureArrow = false;
        }

        // Both branches set all three colours because a recycled row may still carry the other
        // state's colour. Example: type 9 gives white text on the overtime cell, and type 12 gives
        // black text on the no-chevron cell.
        if ( isAlert == true )
        {
            int color = Color.WHITE;
            viewHolder.indicatorText.setTextColor(color);
            viewHolder.timeText.setTextColor(color);
            viewHolder.companyText.setTextColor(color);
        }
        else
        {
            int color = Color.BLACK;
            viewHolder.indicatorText.setTextColor(color);
            viewHolder.timeText.setTextColor(color);
            viewHolder.companyText.setTextColor(color);
        }

        int backgroundResourceID;

        // The chevron test comes before the alert test, so a chevron-less type always gets the
        // plain no-chevron background; with the rules above, types 1, 9 and 12 never overlap.
        if ( hasDisclosureArrow == true )
        {
            if ( isAlert == true )
            {
                backgroundResourceID = R.drawable.indicator_cell_overtime;
            }
            else
            {
                backgroundResourceID = R.drawable.notes_cell;
            }
        }
        else
        {
            backgroundResourceID = R.drawable.bg_labour_cell_normal_no_chevron_adjusted_for_notifications;
        }

        viewHolder.backgroundImage.setBackgroundResource(backgroundResourceID);
        setText(viewHolder.timeText, values[position][ARRAY_VALUE_INDICATOR_TIME]);
        setText(viewHolder.indicatorText, values[position][ARRAY_VALUE_INDICATOR_TEXT]);
        setText(viewHolder.companyText, values[position][ARRAY_VALUE_INDICATOR_COMPANY]);

        // The display-header column must not be null, because equals is called on it; only an
        // exact, case-sensitive "True" counts.
        boolean displayHeader = values[position][ARRAY_VALUE_DISPLAY_HEADER].equals("True");

        // Every path that shows no text sets the header to GONE, so a recycled row never keeps an
        // earlier header and the row collapses instead of leaving a gap.
        if ( displayHeader == true )
        {
            if ( values[position][ARRAY_VALUE_INDICATOR_HEADER] != null )
            {
                if ( values[position][ARRAY_VALUE_INDICATOR_HEADER].length() > 0 )
                {
                    viewHolder.headerText.setText(values[position][ARRAY_VALUE_INDICATOR_HEADER]);
                    viewHolder.headerText.setVisibility(View.VISIBLE);
                }
                else
                {
                    viewHolder.headerText.setVisibility(View.GONE);
                }
            }
            else
            {
                viewHolder.headerText.setVisibility(View.GONE);
            }
        }
        else
        {
            viewHolder.headerText.setVisibility(View.GONE);
        }

        return rowView;
    }

    /**
     * Text is written only when it is non-null and non-empty; both other cases fall through to the
     * clearing line.
     */
    void setText(TextView textView, String text)
    {
        if ( text != null )
        {
            if ( text.length() > 0 )
            {
                textView.setText(text);
                return;
            }
        }
        // a recycled row must not keep the previous indicator's text
        textView.setText("");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The parameters are passed by position in the order location id, is-today flag, revenue
        // centre.
        int alertType = Integer.valueOf(values[position][ARRAY_VALUE_INDICATOR_ALERT_TYPE]);
        String locationId = values[position][ARRAY_VALUE_INDICATOR_LOCATION_ID];
        String isToday = values[position][ARRAY_VALUE_INDICATOR_IS_TODAY];
        String revenueCentre = values[position][ARRAY_VALUE_REVENUE_CENTER];
        String[] indicatorParams = { locationId, isToday, revenueCentre };

        // open the detail fragment that belongs to the alert type
        switch ( alertType )
        {
            case 1:
                inMotionActivity.startFragment(1200, indicatorParams);
                break;

            case 2:
            case 10:
            case 11:
                inMotionActivity.startFragment(200, indicatorParams);
                break;

            case 3:
                inMotionActivity.startFragment(800, indicatorParams);
                break;

            case 4:
                inMotionActivity.startFragment(1100, indicatorParams);
                break;

            case 5:
                inMotionActivity.startFragment(900, indicatorParams);
                break;

            case 6:
                inMotionActivity.startFragment(700, indicatorParams);
                break;

            case 8:
                inMotionActivity.startFragment(1300, indicatorParams);
                break;

            case 9:
                inMotionActivity.startFragment(1400, indicatorParams);
                break;

            // Type 7, type 12 and any unlisted value do nothing on tap; these are exactly the
            // types for which hasDrillDown returns false.
            default:
                break;
        }
    }

    /**
     * Returns true for exactly the alert types that onItemClick handles (1 to 6 and 8 to 11) and
     * false for the rest, so a case added to one switch must be added to the other.
     */
    public boolean hasDrillDown(int position)
    {
        boolean hasDrillDown = false;
        int alertType = Integer.valueOf(values[position][ARRAY_VALUE_INDICATOR_ALERT_TYPE]);

        switch ( alertType )
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
                hasDrillDown = true;
                break;

            default:
                break;
        }

        return hasDrillDown;
    }

    /**
     * Finds the five child views once per inflated row so that rebinding skips findViewById; the
     * constructor stores the holder as the row's tag, and getView reads it back on recycle.
     */
    private class ViewHolder
    {
        final ViewGroup backgroundImage;
        final TextView timeText;
        final TextView indicatorText;
        final TextView companyText;
        final TextView headerText;

        ViewHolder(View row)
        {
            backgroundImage = (ViewGroup) row.findViewById(R.id.indicators_list_row_background);
            timeText = (TextView) row.findViewById(R.id.indicators_list_row_time);
            indicatorText = (TextView) row.findViewById(R.id.indicators_list_row_indicator_text);
            companyText = (TextView) row.findViewById(R.id.indicators_list_row_company);
            headerText = (TextView) row.findViewById(R.id.indicators_list_row_date_text);
            row.setTag(this);
        }
    }
}

/*
 * Lists notes with time, text, company and an optional date header from a String[][] laid out by
 * the ARRAY_VALUE_ constants, and opens a note's detail screen on tap. getView reuses rows through
 * a ViewHolder in the row tag. It clears or hides every field it does not fill, so no data carries
 * over between recycled rows.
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

public class NotesListAdapter extends ArrayAdapter<String[]> implements AdapterView.OnItemClickListener
{
    private final Context context;
    private final String[][] values;
    private final MainActivity inMotionActivity;

    /**
     * Column indexes into each inner row array; NUMBER_OF_VALUES is the width each row must have
     * so every index is in range.
     */
    public static final int ARRAY_VALUE_NOTE_TIME = 0;
    public static final int ARRAY_VALUE_NOTE_TEXT = 1;
    public static final int ARRAY_VALUE_NOTE_COMPANY = 2;
    public static final int ARRAY_VALUE_NOTE_HEADER = 3;
    public static final int ARRAY_VALUE_NOTE_ID = 4;
    public static final int ARRAY_VALUE_DISPLAY_HEADER = 5;
    public static final int NUMBER_OF_VALUES = 6;

    public NotesListAdapter(Context context, String[][] values, MainActivity inMotionActivity )
    {
        super(context, R.layout.notes_list_row, values);
        this.context = context;
        this.values = values;
        this.inMotionActivity = inMotionActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        View rowView;

        // Recycling works only because every row is inflated from this one layout, whose tag is
        // always a ViewHolder.
        if ( convertView == null )
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            rowView = inflater.inflate(R.layout.notes_list_row, parent, false);
            viewHolder = new ViewHolder(rowView);
        }
        else
        {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // setText clears the view for null or empty values, so a recycled row keeps no earlier text.
        setText(viewHolder.timeText, values[position][ARRAY_VALUE_NOTE_TIME]);
        setText(viewHolder.noteText, values[position][ARRAY_VALUE_NOTE_TEXT]);
        setText(viewHolder.companyText, values[position][ARRAY_VALUE_NOTE_COMPANY]);

        // Only an exact, case-sensitive "True" shows the header; a note without a timestamp leaves
        // the column null.
        boolean displayHeader = "True".equals(values[position][ARRAY_VALUE_DISPLAY_HEADER]);

        // The header shows only when the flag is "True" and the header string is non-null and
        // non-empty. Every other path sets GONE, which also removes the header's space from the
        // row.
        if ( displayHeader == true )
        {
            if ( values[position][ARRAY_VALUE_NOTE_HEADER] != null )
            {
                if ( values[position][ARRAY_VALUE_NOTE_HEADER].length() > 0 )
                {
                    viewHolder.headerText.setText(values[position][ARRAY_VALUE_NOTE_HEADER]);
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
     * Text is written only when it is non-null and non-empty; otherwise it falls through to
     * clearing with an empty string.
     */
    void setText( TextView textView, String text )
    {
        if ( text != null )
        {
            if ( text.length() > 0 )
            {
                textView.setText(text);
                return;
            }
        }
        textView.setText("");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Code 105 gets two values in order: the note id, then the value in the company column.
        String noteId = values[position][ARRAY_VALUE_NOTE_ID];
        String locationId = values[position][ARRAY_VALUE_NOTE_COMPANY];
        String[] noteParams = { noteId, locationId };
        inMotionActivity.startFragment(105, noteParams);
    }

    /**
     * Finds the four child views once per inflated row and stores itself as the row tag for reuse.
     */
    private class ViewHolder
    {
        final TextView timeText;
        final TextView noteText;
        final TextView companyText;
        final TextView headerText;

        ViewHolder( View row )
        {
            timeText = (TextView) row.findViewById(R.id.notes_list_row_time);
            noteText = (TextView) row.findViewById(R.id.notes_list_row_note_text);
            companyText = (TextView) row.findViewById(R.id.notes_list_row_company);
            headerText = (TextView) row.findViewById(R.id.notes_list_row_date_text);
            row.setTag( this );
        }
    }
}

/*
 * Shows a date picker and a time picker preset from the caller's values. OK combines them into a
 * Calendar with seconds set to 0, writes the formatted result into the target EditText, dismisses
 * the dialog and then calls onOkPressed. Cancel only dismisses the dialog and calls
 * onCancelPressed.
 */
package com.dalvaren.inmotion.View;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.dalvaren.inmotion.R;
import com.dalvaren.inmotion.Utilities.Localization;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Dialog picking a date and a time of day. OK writes them into the target field in the format
 * that CheckLookupFragment parses back; Cancel leaves the field as it was.
 */
public class DateTimeDialog extends Dialog {

    /**
     * Both callbacks run after dismiss(). On OK they also run after the target field has been
     * updated.
     */
    public interface DateTimeDialogCallback {
        void onOkPressed();
        void onCancelPressed();
    }

    /**
     * @param month - 0-based, as Calendar.MONTH
     * @param hour - 0-23, as Calendar.HOUR_OF_DAY
     */
    public DateTimeDialog(Activity activity, final EditText target, int year, int month, int day, int hour, int minute, final DateTimeDialogCallback callback) {
        super(activity);
        // A window feature must be requested before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_date_time_picker);

        final DatePicker datePicker = (DatePicker) findViewById(R.id.date_picker);
        final TimePicker timePicker = (TimePicker) findViewById(R.id.time_picker);
        datePicker.updateDate(year, month, day);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from the current time, and set replaces every field except the
                // milliseconds.
                Calendar cal = Calendar.getInstance();
                cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                // The pattern of CheckLookupFragment's DATE_FORMAT.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy, " + Localization.getTimeFormat(false));
                target.setText(dateFormat.format(cal.getTime()));
                dismiss();
                callback.onOkPressed();
            }
        });
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onCancelPressed();
            }
        });
    }
}

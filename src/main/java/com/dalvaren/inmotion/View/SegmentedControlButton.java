/*
 * Reads three custom attributes at inflation. A localization key, when present, replaces the text
 * with its looked-up string. Two colours are combined into a ColorStateList, so the checked state
 * shows one colour and every other state shows the other.
 */
package com.dalvaren.inmotion.View;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.dalvaren.inmotion.R;
import com.dalvaren.inmotion.Utilities.Localization;

/**
 * One segment of a segmented control: a RadioButton whose text comes from a localization key and
 * whose text colour follows its checked state (selectedFontColor / unselectedFontColor).
 */
public class SegmentedControlButton extends RadioButton {

    public SegmentedControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The array is recycled in the finally block even if a lookup throws, because TypedArray
        // instances are pooled.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SegmentedControlButton, 0, 0);
        try {
            String localizationKey = a.getString(R.styleable.SegmentedControlButton_localizationKey);
            if (!TextUtils.isEmpty(localizationKey)) {
                setText(Localization.getLocalizedString(localizationKey));
            }
            // With neither colour set, the unselected colour is the current text colour and the
            // selected one equals it, so checking a segment changes nothing.
            int unselectedColor = a.getColor(R.styleable.SegmentedControlButton_unselectedFontColor, getCurrentTextColor());
            int selectedColor = a.getColor(R.styleable.SegmentedControlButton_selectedFontColor, unselectedColor);
            // A state list uses its first matching row, so the empty state set must come last as
            // the fallback.
            setTextColor(new ColorStateList(
                    new int[][] { { android.R.attr.state_checked }, {} },
                    new int[] { selectedColor, unselectedColor }));
        } finally {
            a.recycle();
        }
    }
}

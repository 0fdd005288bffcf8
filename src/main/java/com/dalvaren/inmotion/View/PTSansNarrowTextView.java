/*
 * Localized text view that loads a bundled font asset through Utils.getTypeface and applies it,
 * except in the editor preview.
 */
package com.dalvaren.inmotion.View;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.dalvaren.inmotion.Utilities.Utils;

public class PTSansNarrowTextView extends LocalizedTextView {
    public PTSansNarrowTextView(Context context, AttributeSet attr) {
        super(context, attr);
        // The only constructor takes an AttributeSet, matching layout inflation.
        if (!this.isInEditMode()) {
            final Typeface PTSansNarrow = Utils.getTypeface(context, "fonts/ptn57f.ttf");
            this.setTypeface(PTSansNarrow);
        }
    }
}

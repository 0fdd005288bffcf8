/*
 * Localized text view whose typeface, outside the layout editor, is loaded through
 * Utils.getTypeface from the asset path below.
 */
package com.dalvaren.inmotion.View;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.dalvaren.inmotion.Utilities.Utils;

public class PTSansBoldTextView extends LocalizedTextView {
    public PTSansBoldTextView(Context context, AttributeSet attr) {
        super(context, attr);
        // Edit mode skips asset loading and keeps the default typeface.
        if (!this.isInEditMode()) {
            final Typeface PTSansBold = Utils.getTypeface(context, "fonts/pts75f.ttf");
            this.setTypeface(PTSansBold);
        }
    }
}

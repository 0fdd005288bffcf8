/*
 * Localized text view that applies a typeface from a bundled font asset once the parent
 * constructor has set the localized text.
 */
package com.dalvaren.inmotion.View;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.dalvaren.inmotion.Utilities.Utils;

public class PTSansCaptionTextView extends LocalizedTextView {
    public PTSansCaptionTextView(Context context, AttributeSet attr) {
        super(context, attr);
        // Skipped in the layout editor, which keeps the default typeface.
        if (!this.isInEditMode()) {
            final Typeface PTSansCaption = Utils.getTypeface(context, "fonts/ptc55f.ttf");
            this.setTypeface(PTSansCaption);
        }
    }
}

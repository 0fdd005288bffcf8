/*
 * Localized text view that swaps in a typeface loaded from a bundled font asset whenever it is not
 * shown in the layout editor.
 */
package com.dalvaren.inmotion.View;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.dalvaren.inmotion.Utilities.Utils;

public class PTSansRegularTextView extends LocalizedTextView {
    public PTSansRegularTextView(Context context, AttributeSet attr) {
        super(context, attr);
        // The editor preview keeps the default typeface instead.
        if (!this.isInEditMode()) {
            final Typeface PTSansRegular = Utils.getTypeface(context, "fonts/pts55f.ttf");
            this.setTypeface(PTSansRegular);
        }
    }
}

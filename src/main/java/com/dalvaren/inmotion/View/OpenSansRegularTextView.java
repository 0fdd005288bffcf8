/*
 * Localized text view that replaces its typeface with one loaded from a bundled font asset, except
 * in the layout editor.
 */
package com.dalvaren.inmotion.View;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.dalvaren.inmotion.Utilities.Utils;

public class OpenSansRegularTextView extends LocalizedTextView {
    public OpenSansRegularTextView(Context context, AttributeSet attr) {
        super(context, attr);
        // The only constructor takes attributes, so instances come from layout inflation.
        if (!this.isInEditMode()) {
            final Typeface openSans = Utils.getTypeface(context, "fonts/opensans-regular.ttf");
            this.setTypeface(openSans);
        }
    }
}

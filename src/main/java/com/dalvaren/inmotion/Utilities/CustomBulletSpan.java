package com.dalvaren.inmotion.Utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import com.dalvaren.inmotion.R;

/**
 * Indents a list item by R.dimen.eula_bullet_tab and draws its mark, a bullet or a dash, in that
 * margin on the item's first line.
 */
public class CustomBulletSpan implements LeadingMarginSpan {

    public enum Type { BULLET, DASH }

    private final int tab;
    private final String mark;

    public CustomBulletSpan(Context context) {
        this(context, Type.BULLET);
    }

    public CustomBulletSpan(Context context, Type type) {
        tab = context.getResources().getDimensionPixelSize(R.dimen.eula_bullet_tab);
        mark = type == Type.DASH ? "\u2013" : "\u2022";
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // Every line of the item is indented, so wrapped lines align with the first one.
        return tab;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        if (first && ((Spanned) text).getSpanStart(this) == start) {
            // The mark is centred in the margin; x is the margin's outer edge (its right on
            // right-to-left text, dir -1).
            float width = p.measureText(mark);
            float left = dir > 0 ? x + (tab - width) / 2 : x - (tab + width) / 2;
            c.drawText(mark, left, baseline, p);
        }
    }
}

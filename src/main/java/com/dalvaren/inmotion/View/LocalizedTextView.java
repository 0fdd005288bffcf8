/*
 * Text view that reads a localization key from layout attributes at construction and, when the key
 * is non-empty, shows the looked-up string. Each setText overload tries its key first and falls
 * back to the supplied resource id or text only when the lookup is empty. Replacement strings go
 * through Utils.replaceLocalizedString. The typed subclasses in this package set a typeface after
 * this constructor has run.
 */
package com.dalvaren.inmotion.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalvaren.inmotion.R;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;

/**
 * TextView that shows the localized string for the localization key given in its layout attributes.
 */
public class LocalizedTextView extends TextView {

    /**
     * Set once from the layout and reused by reinitializeLocalization; keys passed to setText are
     * not saved here.
     */
    private String localizationKey = null;

    public LocalizedTextView(Context context) {
        // All constructors funnel into the three-argument one with defStyle 0, so attribute
        // parsing happens in one place; with null attrs no key is read.
        this(context, null, 0);
    }

    public LocalizedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalizedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LocalizedTextView, 0, 0);
            try {
                localizationKey = a.getString(R.styleable.LocalizedTextView_localizationKey);
            } finally
            {
                // Recycled in finally so the TypedArray is released even if reading the attribute
                // throws.
                a.recycle();
            }
            if (!TextUtils.isEmpty(localizationKey)) {
                setLocalizedText(localizationKey, null);
            }
        }
    }

    public void setText(String localizationKey, int resid) {
        setText(localizationKey, null, resid);
    }

    /**
     * Visible within the package so callers there can supply a replacement string; the public
     * overload passes null.
     */
    void setText(String localizationKey, String replacementString, int resid) {
        if (!setLocalizedText(localizationKey, replacementString)) {
            super.setText(resid);
        }
    }

    public void setText(String localizationKey, int resid, BufferType type) {
        setText(localizationKey, null, resid, type);
    }

    void setText(String localizationKey, String replacementString, int resid, BufferType type) {
        if (!setLocalizedText(localizationKey, replacementString, type)) {
            super.setText(resid, type);
        }
    }

    public void setText(String localizationKey, CharSequence text) {
        setText(localizationKey, null, text);
    }

    void setText(String localizationKey, String replacementString, CharSequence text) {
        if (!setLocalizedText(localizationKey, replacementString)) {
            super.setText(text);
        }
    }

    public void setText(String localizationKey, CharSequence text, BufferType type) {
        setText(localizationKey, null, text, type);
    }

    void setText(String localizationKey, String replacementString, CharSequence text, BufferType type) {
        if (!setLocalizedText(localizationKey, replacementString, type)) {
            super.setText(text, type);
        }
    }

    private boolean setLocalizedText(String localizationKey, String replacementString) {
        return setLocalizedText(localizationKey, replacementString, null);
    }

    /**
     * The result is true only when a non-empty string was set; on false nothing changes here and
     * the caller's fallback text is applied.
     */
    private boolean setLocalizedText(String localizationKey, String replacementString, BufferType type) {
        boolean result = false;
        String localizedText;

        // localization is not available in Designer so just show the key
        if (isInEditMode()) {
            localizedText = localizationKey;
        } else {
            localizedText = Localization.getLocalizedString(localizationKey);
        }
        if (!TextUtils.isEmpty(localizedText)) {
            result = true;
            localizedText = Utils.replaceLocalizedString(localizedText, replacementString);
            if (type != null) {
                // These go to the inherited TextView setters, since none of the key-taking
                // overloads accept these argument types.
                setText(localizedText, type);
            } else {
                setText(localizedText);
            }
        }
        return result;
    }

    /**
     * Reads the string for the layout key again, so text set later through setText is overwritten
     * when the lookup is non-empty.
     */
    public void reinitializeLocalization() {
        setLocalizedText(localizationKey, null);
    }
}

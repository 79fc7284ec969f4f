/*
 * A TextView, built from XML, that uses the app's shared font in the bold style.
 */
package com.pellavik.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView_Bold extends TextView {

    public FontTextView_Bold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Global.getFont(context), Typeface.BOLD);
    }
}

/*
 * A TextView, built from XML, that uses the app's shared font loaded once by Global.getFont.
 */
package com.pellavik.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Global.getFont(context));
    }
}

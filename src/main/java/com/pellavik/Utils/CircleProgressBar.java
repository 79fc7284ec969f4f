/*
 * An always-indeterminate progress spinner whose colour can be set from a colour resource.
 */
package com.pellavik.Utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircleProgressBar extends ProgressBar {

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    // Tints the spinner with the first colour given.
    public void setColorSchemeResources(int... colorResIds) {
        // Only index 0 is read, so any further colours are ignored and a call with no arguments
        // throws ArrayIndexOutOfBoundsException.
        getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), colorResIds[0]), PorterDuff.Mode.SRC_IN);
    }
}

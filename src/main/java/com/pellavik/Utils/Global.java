package com.pellavik.Utils;

import android.content.Context;
import android.graphics.Typeface;

public class Global {

    private static Typeface font;

    // The app's font, loaded from assets on first use.
    public static Typeface getFont(Context context) {
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
        }
        return font;
    }
}

/*
 * Builds one side-menu row in code: a horizontal, vertically centred layout with an icon and a
 * white 16sp title.
 */
package com.pellavik.reside_menue;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One row of the side menu: icon and white title. */
public class ResideMenuItem extends LinearLayout {

    public ResideMenuItem(Context context, int icon, String title) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Eight density-independent pixels: the icon is four of these square (32dp) and the title
        // is indented by two (16dp). At density 2.0, pad is 16px and the icon is 64px.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);

        ImageView iconView = new ImageView(context);
        iconView.setImageResource(icon);
        addView(iconView, new LayoutParams(pad * 4, pad * 4));

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(16);
        titleView.setPadding(pad * 2, 0, 0, 0);
        addView(titleView);
    }
}

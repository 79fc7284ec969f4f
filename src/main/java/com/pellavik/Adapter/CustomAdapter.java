package com.pellavik.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellavik.R;

import java.util.ArrayList;

/**
 * Rows of events: the notice row plus the event's image path and link in the row's hidden
 * category_image and link views, where the click handler reads them.
 */
public class CustomAdapter extends AvisosAdapter {

    ArrayList<String> image;
    ArrayList<String> link;

    public CustomAdapter(Context context, ArrayList<String> title, ArrayList<String> category, ArrayList<String> detail,
                         ArrayList<String> date, ArrayList<String> Ldate, ArrayList<String> image, ArrayList<String> link) {
        super(context, title, detail, date, Ldate);
        this.image = image;
        this.link = link;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        ((TextView) view.findViewById(R.id.category_image)).setText(image.get(position));
        ((TextView) view.findViewById(R.id.link)).setText(link.get(position));

        return view;
    }
}

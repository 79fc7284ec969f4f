/*
 * Grid adapter that pairs each image URL with a title in grid_item rows. Picasso loads each image
 * and shows the nophoto_college placeholder until the download arrives.
 */
package com.pellavik.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellavik.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {

    Context context;
    ArrayList<String> titles;
    ArrayList<String> images;

    public ImageAdapter(Context context, ArrayList<String> titles, ArrayList<String> images) {
        this.context = context;
        this.titles = titles;
        this.images = images;
    }

    @Override
    public int getCount() {
        // The image list sets the count, so titles must hold at least as many entries.
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused rows are bound afresh: the title is set again, and Picasso replaces any earlier
        // load still going into the same ImageView.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.grid_item_image);
        ((TextView) convertView.findViewById(R.id.grid_item_title)).setText(titles.get(position));
        // The URL at this position is loaded straight into the row's image, with no resizing.
        Picasso.with(context).load(images.get(position)).placeholder(R.drawable.nophoto_college).into(imageView);

        return convertView;
    }
}

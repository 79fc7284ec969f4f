/*
 * Binds five parallel string lists to rows of avisos_details_activity. The title list sets the row
 * count and the item, detail is shown as HTML, and each "d/m" date is split into a day number and
 * a three-letter month label. The full date plus the year is kept in the hidden invisible_text
 * view. CustomAdapter builds on getView by filling two more hidden views in the same row.
 */
package com.pellavik.Adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellavik.R;

import java.util.ArrayList;

/**
 * Rows of notices on avisos_details_activity: title, text, day, month label and the whole
 * date in invisible_text. date is "d/m", Ldate the year.
 */
public class AvisosAdapter extends BaseAdapter {

    /**
     * Indexed by month number minus one, so a month part of "3" shows "MAR".
     */
    static final String[] MONTHS = {"ENE", "FEB", "MAR", "ABR", "MAY", "JUN",
            "JUL", "AGO", "SEP", "OCT", "NOV", "DIC"};

    Context context;
    ArrayList<String> title;
    ArrayList<String> detail;
    ArrayList<String> date;
    ArrayList<String> Ldate;

    public AvisosAdapter(Context context, ArrayList<String> title, ArrayList<String> detail, ArrayList<String> date, ArrayList<String> Ldate) {
        this.context = context;
        this.title = title;
        this.detail = detail;
        this.date = date;
        this.Ldate = Ldate;
    }

    @Override
    public int getCount() {
        // Only title sets the count, so the detail, date and Ldate lists must be at least as long
        // or getView goes out of bounds.
        return title.size();
    }

    @Override
    public Object getItem(int position) {
        return title.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and every view below is set again each time, so no value from
        // an earlier row is left behind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.avisos_details_activity, parent, false);
        }

        // For "7/3", p is {"7", "3"}, so the day shows "7", the month shows MONTHS[2] ("MAR"), and
        // the hidden view gets "7/3/" followed by that row's Ldate.
        String[] p = date.get(position).split("/");

        ((TextView) convertView.findViewById(R.id.tv_Calendernewzheading)).setText(title.get(position));
        ((TextView) convertView.findViewById(R.id.tv_CalendernewzDetail)).setText(Html.fromHtml(detail.get(position)));
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(p[0]);
        ((TextView) convertView.findViewById(R.id.tv_CalenderdateMonth)).setText(MONTHS[Integer.parseInt(p[1]) - 1]);
        ((TextView) convertView.findViewById(R.id.invisible_text)).setText(date.get(position) + "/" + Ldate.get(position));

        return convertView;
    }
}

/*
 * Shows notices in up to three sections, headed "Avisos", "Avisos de Grupo" and "Mis Avisos", each
 * under a header row. On creation it joins the user and group ids stored in the "login1"
 * preferences into comma lists and builds the notices URL from them. It runs getURLData with that
 * URL, passing in a task whose doInBackground parses a JSON document into the fragment's parallel
 * row lists and whose onPostExecute hides the progress bar, attaches the adapter and wires item
 * clicks. A click opens CheeseDetailActivity with text read back from the tapped row's views. It
 * also clears the "Avisos" preferences, which getView uses to tint one matching notice.
 */
package com.pellavik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellavik.Activity.CheeseDetailActivity;
import com.pellavik.Utils.FontTextView;
import com.pellavik.Utils.FontTextView_Bold;
import com.pellavik.Utils.Global;
import com.pellavik.Utils.getURLData;

import java.util.ArrayList;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row data lives in the fragment's own fields rather than in the adapter, so the parsing task and
 * the adapter read and write the same lists.
 */
public class Avisos_category extends Fragment {

    /**
     * Kept in a field so the task callbacks, which run after onCreateView has returned, can still
     * reach the progress bar.
     */
    View rootView = null;

    ArrayList<String> category_c;

    ArrayList<Bitmap> category_img;

    /**
     * Together with category_detail and Array_date, this receives the title, text and date of
     * group and parent notices only; general notices go only to the adapter lists.
     */
    ArrayList<String> category_Title;

    ArrayList<String> category_date;

    ArrayList<String> Array_date, category_detail, category_Ldate;

    private ListView _listView;

    private TextView _textView_notbar;

    /**
     * Scratch values, overwritten for each JSON entry while parsing and then passed straight to
     * addItem.
     */
    String title, date, news_text, notice_link;

    String directory_CategoryLink;

    /**
     * Set by the adapter's constructor, so it is only valid once the adapter has been created.
     */
    private LayoutInflater mInflater;

    private DirectoryCustomAdapter mAdapter;

    /**
     * Parallel row lists: index i of mTitle, mDate, arraydetail and link together describe row i,
     * header or notice, so every add must append to all four.
     */
    private ArrayList<String> mTitle;
    private ArrayList<String> mDate;
    private ArrayList<String> arraydetail;
    ArrayList<String> link;

    /**
     * Header text of the section being parsed, reassigned just before each addSeparatorItem call.
     */
    String directory_category;

    /**
     * Row indexes of header rows; addSeparatorItem puts the same index into all four sets, and
     * getItemViewType reads only mSeparatorsSet.
     */
    private TreeSet<Integer> mSeparatorsSet,mSeparatorsSet1,mSeparatorsSet3,mSeparatorsSet4;

    /**
     * Shared across getView calls and reassigned at the start of each one, so it only refers to
     * the row currently being bound.
     */
    ViewHolder holder;

    /**
     * Caches the views of one inflated row and is stored as the row's tag, so a recycled row is
     * bound without new lookups; a header row leaves raw_detail unset.
     */
    public static class ViewHolder {
        public TextView name,link;
        public TextView detail;
        public TextView raw_detail;
        FontTextView month;
        FontTextView_Bold TV_DATE;
        public TextView date_text;
        LinearLayout lin;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_acitivitias_, container, false);

        mAdapter = new DirectoryCustomAdapter();

        category_Title = new ArrayList<>();

        link = new ArrayList<>();

        category_detail = new ArrayList<>();

        Array_date = new ArrayList<>();

        mTitle = new ArrayList<>();

        mDate = new ArrayList<>();

        arraydetail = new ArrayList<>();

        mSeparatorsSet = new TreeSet<>();

        mSeparatorsSet1 = new TreeSet<>();

        mSeparatorsSet3 = new TreeSet<>();

        mSeparatorsSet4 = new TreeSet<>();

        FontTextView_Bold _textFont=(FontTextView_Bold)rootView.findViewById(R.id.textView3);
        _textFont.setText("Avisos");

        ImageView _imageView=(ImageView)rootView.findViewById(R.id.imageView2);
        _imageView.setImageResource(R.drawable.avisos_menue);


        _listView = (ListView) rootView.findViewById(R.id.actividies_list);
        // Ids are read from the keys "id0", "id1" and so on, with their counts under "id_size" and
        // "groupid_size"; a missing count reads as zero.
        SharedPreferences sessions_user_id= getActivity().getSharedPreferences("login1", Context.MODE_PRIVATE);
        int id_size=sessions_user_id.getInt("id_size", 0);
        int Groupid_size=sessions_user_id.getInt("groupid_size", 0);
        // "0" marks that nothing has been appended yet, and with no stored ids it is also the
        // value sent in the URL.
        String id="0";
        String group_id="0";
        // Join the stored ids into a comma-separated list
        for (int i=0;i<id_size;i++) {
            String val =sessions_user_id.getString("id"+i, "");
            System.out.println(i);
            System.out.println(id_size);
            // The last id gets no trailing comma; for example, stored ids 4 and 9 give "4," after
            // the first pass and "4,9" after the second.
            if(i==id_size-1){
                if(id.equals("0")){
                    id=val;

                }else{
                    id=id+val;
                }


            }
            else {
                if(id.equals("0")){
                    id=val+",";

                }else{
                    id=id+val+",";
                }
            }
        }
        System.out.println(id);
        // The same joining is done for group ids under "groupid0", "groupid1" and so on; a single
        // stored group 12 yields "12".
        for (int i=0;i<Groupid_size;i++) {
            String val =sessions_user_id.getString("groupid"+i, "");
            System.out.println(i);
            System.out.println(id_size);
            if(i==Groupid_size-1){
                if(group_id.equals("0")){
                    group_id=val;

                }else{
                    group_id=group_id+val;
                }


            }
            else {
                if(group_id.equals("0")){
                    group_id=val+",";

                }else{
                    group_id=group_id+val+",";
                }
            }
        }
        System.out.println(group_id);
            System.out.println("http://notices.example/adminpannel/getallnotices.php?id=" +id+"&group="+ group_id);
            // getURLData is executed with the notices URL, and the task passed to its constructor
            // holds the clearing, parsing and display steps.
            new getURLData(new AsyncTask<String, Integer, String>() {

                protected void onPostExecute(String results) {
                    super.onPostExecute(results);
                    try
                    {

                        // This runs after doInBackground has filled the row lists, so attaching
                        // the adapter here shows every parsed row at once; any exception in this
                        // block is swallowed.
                        rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                        _listView.setAdapter(mAdapter);

                        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                // Opening a notice drops the stored highlight: clearing the
                                // "Avisos" preferences and refreshing makes getView paint every
                                // row white.
                                SharedPreferences sessions_user_id= getActivity().getSharedPreferences("Avisos", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor=sessions_user_id.edit();
                                if (sessions_user_id.contains("key_name"))
                                {
                                    editor.clear();
                                    editor.commit();
                                }
                                mAdapter.notifyDataSetChanged();
                                Intent i = new Intent(getActivity(), CheeseDetailActivity.class);
                                i.putExtra("position",position);
                                // Values are read back from the tapped row's views rather than the
                                // lists; tv_CalendernewzDetail1 holds the unrendered detail text,
                                // still containing its <br /> tags.
                                TextView title=(TextView)view.findViewById(R.id.tv_Calendernewzheading);
                                TextView category_text=(TextView)view.findViewById(R.id.tv_CalendernewzDetail1);
                                TextView Date_text=(TextView)view.findViewById(R.id.date_text);

                                TextView link=(TextView)view.findViewById(R.id.link);


                                String news_title=title.getText().toString();
                                String date_data=Date_text.getText().toString();
                                String text_news=category_text.getText().toString();
                                String Links=link.getText().toString();

                                i.putExtra("title",news_title);
                                i.putExtra("date",date_data);
                                i.putExtra("text_news",text_news);

                                i.putExtra("link",Links);
                                // Every notice opens with the same fixed image URL.
                                i.putExtra("Image","http://notices.example/adminpannel/images/nophoto.jpg");
                                startActivity(i);
                                System.out.println(position);

                            }
                        });


                    }
                    catch(Exception e)
                    {

                    }
                }

                protected void onPreExecute() {

                    super.onPreExecute();
                    // The row lists are emptied before parsing so that a rerun does not append a
                    // second copy of every row.
                    category_Title.clear();

                    category_detail.clear();

                    Array_date.clear();

                    mTitle.clear();
                    mDate.clear();
                    arraydetail.clear();

                }

                protected String doInBackground(String... args) {


                    // args[0] is parsed as the JSON document; the method returns null in every
                    // case, and the parsed rows reach the UI only through the shared lists.
                    System.out.println("Responce "+args[0]);
                    try {
                        JSONObject JObject=new JSONObject(args[0]);

                        // All three arrays are fetched before any row is added, so if any key is
                        // missing getJSONArray throws, the outer catch swallows it and no section
                        // is shown.
                        JSONArray JAGroupView  = JObject.getJSONArray("avisos");
                        JSONArray JAGroup2  = JObject.getJSONArray("group_avisos");
                        JSONArray JAGroup3  = JObject.getJSONArray("parent_avisos");
                        // A section gets its header only when it has entries; the header row uses
                        // date "null" and empty detail and link.
                        if(JAGroupView.length()>0) {
                            directory_category="Avisos";
                            mAdapter.addSeparatorItem(directory_category, "null", "", "");
                            for (int j = 0; j < JAGroupView.length(); j++) {
                                try {
                                    JSONObject jsonObject = JAGroupView.getJSONObject(j);
                                    title = jsonObject.getString("title");
                                    date = jsonObject.getString("date");
                                    news_text = jsonObject.getString("news_text");
                                    // Newlines become <br /> because getView renders the detail
                                    // with Html.fromHtml, which would collapse plain line breaks.
                                    news_text = news_text.replace("\n", "<br />");
                                    notice_link = jsonObject.getString("notice_link");
                                    Log.e("PERSON NAME==>>", title);
                                    Log.e("PERSON PHONE NUMBER==>>", date);
                                    Log.e("PERSON DETAIL==>>", news_text);
                                    // A missing field throws JSONException for this entry only, so
                                    // the entry is skipped and the loop goes on.
                                    mAdapter.addItem(title, date, news_text, notice_link);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if(JAGroup2.length()>0) {
                            directory_category="Avisos de Grupo";
                            mAdapter.addSeparatorItem(directory_category, "null", "", "");
                            for (int j = 0; j < JAGroup2.length(); j++) {
                                try {
                                    JSONObject jsonObject = JAGroup2.getJSONObject(j);
                                    title = jsonObject.getString("title");
                                    date = jsonObject.getString("date");
                                    news_text = jsonObject.getString("news_text");
                                    news_text = news_text.replace("\n", "<br />");
                                    notice_link = jsonObject.getString("notice_link");
                                    Log.e("PERSON NAME==>>", title);
                                    Log.e("PERSON PHONE NUMBER==>>", date);
                                    Log.e("PERSON DETAIL==>>", news_text);
                                    // Group notices are also recorded in category_Title,
                                    // category_detail and Array_date.
                                    category_Title.add(title);
                                    category_detail.add(news_text);
                                    Array_date.add(date);
                                    mAdapter.addItem(title, date, news_text, notice_link);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if(JAGroup3.length()>0) {
                            // The third section is built the same way as the group section.
                            directory_category="Mis Avisos";
                            mAdapter.addSeparatorItem(directory_category, "null", "", "");
                            for (int j = 0; j < JAGroup3.length(); j++) {
                                try {
                                    JSONObject jsonObject = JAGroup3.getJSONObject(j);
                                    title = jsonObject.getString("title");
                                    date = jsonObject.getString("date");
                                    news_text = jsonObject.getString("news_text");
                                    news_text = news_text.replace("\n", "<br />");
                                    notice_link = jsonObject.getString("notice_link");
                                    Log.e("PERSON NAME==>>", title);
                                    Log.e("PERSON PHONE NUMBER==>>", date);
                                    Log.e("PERSON DETAIL==>>", news_text);
                                    category_Title.add(title);
                                    category_detail.add(news_text);
                                    Array_date.add(date);
                                    mAdapter.addItem(title, date, news_text, notice_link);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

            }) {
                @Override
                protected void onPostExecute(String results) {
                    super.onPostExecute(results);
                    // A failed download ends the wait with a message.
                    if (results == null && getActivity() != null) {
                        rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "No se pudo cargar. Inténtelo de nuevo.", Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute("http://notices.example/adminpannel/getallnotices.php?id=" +id+"&group="+ group_id);

        return rootView;
    }

    /**
     * Adapter over the fragment's parallel lists, showing header rows and notice rows with two
     * different layouts.
     */
    private class DirectoryCustomAdapter extends BaseAdapter {
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_SEPARATOR = 1;
        /**
         * Type values must run from 0 to getViewTypeCount() - 1; this lets the ListView keep
         * separate recycle pools, so a header layout is never handed back for a notice row.
         */
        private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;



        public DirectoryCustomAdapter() {
            // This needs getActivity() to be non-null, so the adapter can only be built while the
            // fragment is attached.
            mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Appends one notice with parameters in the order title, date, detail, link; the lists are
         * filled in a different order, but all four grow by one, so indexes stay aligned.
         */
        public void addItem(final String item, final String item1, final  String item3, final String item4) {

            mTitle.add(item);
            mDate.add(item1);
            link.add(item4);
            arraydetail.add(item3);
        }

        // Header rows are tracked by position in the separator sets
        public void addSeparatorItem(final String item, final String item1, final String item2, final String item4) {
            mTitle.add(item);
            mDate.add(item1);
            arraydetail.add(item2);
            link.add(item4);
            // The four list sizes are equal here, so all sets get the same index; for example, the
            // first header on empty lists is row 0, and a second header after three notices is row
            // 4.
            mSeparatorsSet.add(mTitle.size() - 1);
            mSeparatorsSet1.add(mDate.size() - 1);
            mSeparatorsSet3.add(arraydetail.size() - 1);
            mSeparatorsSet4.add(link.size() - 1);
        }

        @Override
        public int getItemViewType(int position) {
            // A row is a header exactly when its index was recorded by addSeparatorItem.
            return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }

        @Override
        public int getCount() {
            // mTitle's size stands for all four lists because every add grows them together.
            return mTitle.size();
        }

        @Override
        public String getItem(int position) {
            return mTitle.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // Reset so that either a fresh holder is made or the recycled row's tag is used.
            holder = null;
            int type = getItemViewType(position);

            System.out.println("getView " + position + " " + convertView + " type = " + type);

            // Any convertView passed in matches this row's type, because getItemViewType splits
            // the recycle pools.
            if (convertView == null) {
                holder = new ViewHolder();
                switch (type) {
                    case TYPE_ITEM:
                        convertView = mInflater.inflate(R.layout.avisos_details_activity, null);
                        holder.name = (TextView) convertView.findViewById(R.id.tv_Calendernewzheading);
                        holder.link = (TextView) convertView.findViewById(R.id.link);
                        holder.month = (FontTextView) convertView.findViewById(R.id.tv_CalenderdateMonth);
                        holder.detail = (TextView) convertView.findViewById(R.id.tv_CalendernewzDetail);
                        holder.raw_detail = (TextView) convertView.findViewById(R.id.tv_CalendernewzDetail1);
                        holder.TV_DATE = (FontTextView_Bold) convertView.findViewById(R.id.tv_date);
                        holder.date_text = (TextView) convertView.findViewById(R.id.date_text);
                        holder.lin = (LinearLayout) convertView.findViewById(R.id.ll_main);

                        break;
                    case TYPE_SEPARATOR:
                        convertView = mInflater.inflate(R.layout.directory_header_list, null);
                        holder.name = (TextView) convertView.findViewById(R.id.Directory_header);
                        holder.link = (TextView) convertView.findViewById(R.id.link);
                        holder.month = (FontTextView) convertView.findViewById(R.id.directory_name);
                        holder.detail = (TextView) convertView.findViewById(R.id.tv_Dial);
                        holder.TV_DATE = (FontTextView_Bold) convertView.findViewById(R.id.tv_date);
                        holder.date_text = (TextView) convertView.findViewById(R.id.date_text);
                        holder.lin = (LinearLayout) convertView.findViewById(R.id.ll_main);

                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try{

                // Header rows reach this block too; their holder has no raw_detail and their date
                // is "null", so the block stops partway for them and the exception is swallowed.
                holder.name.setText(mTitle.get(position));
                holder.link.setText(link.get(position));
                holder.name.setTypeface(Global.getFont(getActivity()));
                // detail shows the text rendered as HTML, and raw_detail shows the same string
                // unrendered, which the click handler reads back.
                holder.detail.setText(Html.fromHtml(arraydetail.get(position)));
                holder.raw_detail.setText(arraydetail.get(position));
                holder.date_text.setText(mDate.get(position));
                String str="";

                // Date is expected as day/month/year
                String p[]=mDate.get(position).split("/");

                // For "07/03/2021", p is ["07","03","2021"], month is 3 and the day box shows
                // "07"; a date with fewer than three parts throws, leaving the month name and
                // background unset.
                int month=Integer.parseInt(p[1]);
                holder.TV_DATE.setText(p[0]);

                // This is the key for the highlight check: title plus full date, such as
                // "Aviso(07/03/2021)", compared with the string stored under key_name in the
                // "Avisos" preferences.
                str=mTitle.get(position)+"("+p[0]+"/"+p[1]+"/"+p[2]+")";

                SharedPreferences.Editor editor_notis=parent.getContext().getSharedPreferences("Avisos", Context.MODE_PRIVATE).edit();
                SharedPreferences sessions_user_id= parent.getContext().getSharedPreferences("Avisos", Context.MODE_PRIVATE);
                if(sessions_user_id.contains("key_name"))
                {
                    // contains was checked first, so m is non-null here.
                    String m=sessions_user_id.getString("key_name", null);
                    if(m.equals(str))
                    {
                        // Only the row matching the stored key is tinted; every other branch sets
                        // white explicitly because a recycled row may still carry the tint.
                        holder.lin.setBackgroundColor(Color.parseColor("#FF737F"));
                    }
                    else
                    {
                        holder.lin.setBackgroundColor(Color.WHITE);
                    }
                }
                else
                {
                    holder.lin.setBackgroundColor(Color.WHITE);
                }
                System.out.println("Week "+month);
                // Months 1 to 12 map to Spanish three-letter names; any other number leaves the
                // month text unchanged.
                switch(month)
                {
                    case 1:
                        holder.month.setText("ENE");
                        break;
                    case 2:
                        holder.month.setText("FEB");
                        break;
                    case 3:
                        holder.month.setText("MAR");
                        break;
                    case 4:
                        holder.month.setText("ABR");
                        break;
                    case 5:
                        holder.month.setText("MAY");
                        break;
                    case 6:
                        holder.month.setText("JUN");
                        break;
                    case 7:
                        holder.month.setText("JUL");
                        break;
                    case 8:
                        holder.month.setText("AGO");
                        break;
                    case 9:
                        holder.month.setText("SEP");
                        break;
                    case 10:
                        holder.month.setText("OCT");
                        break;
                    case 11:
                        holder.month.setText("NOV");
                        break;
                    case 12:
                        holder.month.setText("DIC");
                        break;
                    default:
                        break;
                }
            }
            catch (Exception e)
            {

            }
            // This sits outside the try so the font is applied even when binding stopped early;
            // both layouts assign month.
            holder.month.setTypeface(Global.getFont(getActivity()));
            return convertView;
        }
    }


    /**
     * Returns false for every event, which to a touch dispatcher means the event is not consumed.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}

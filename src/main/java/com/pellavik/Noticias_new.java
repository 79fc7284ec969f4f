/*
 * Loads a list of news posts and shows them as a parallax list whose header is the first post.
 * GETJSON waits one second, then hands an AsyncTask to getURLData. Its doInBackground parses the
 * JSON body into data objects in arrayList1. Each post gets a reformatted date, the first image
 * found in its HTML, and the HTML with its images removed. onPostExecute copies every post but the
 * first into arrayList and calls onclick. onclick builds the list inside mContainer: Myadapter
 * draws rows from arrayList, and the header and row taps read arrayList1 to open
 * CheeseDetailActivity with the post's fields as extras.
 */
package com.pellavik;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellavik.Activity.CheeseDetailActivity;
import com.pellavik.Activity.Login_activity;
import com.pellavik.Utils.FontTextView;
import com.pellavik.Utils.FontTextView_Bold;
import com.pellavik.Utils.Global_Class;
import com.pellavik.Utils.getURLData;
import com.poliveira.apps.parallaxlistview.ParallaxListView;
import com.poliveira.apps.parallaxlistview.ParallaxScrollEvent;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class Noticias_new extends Fragment {
    Login_activity parentActivity;
    View rootView;
    ArrayAdapter<String> mAdapter;
    RelativeLayout mContainer;
    ImageView mImageView;
    private View parentView;
    /**
     * Rows drawn by Myadapter: arrayList1 without its first post, rebuilt in onPostExecute.
     */
    ArrayList<data> arrayList = new ArrayList<>();
    /**
     * Every parsed post in feed order, filled by doInBackground; index 0 feeds the header.
     */
    ArrayList<data> arrayList1 = new ArrayList<>();
    private TextView _textView_notbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // GETJSON only schedules the fetch, so this view is returned with its progress bar before
        // any post has arrived.
        rootView = inflater.inflate(R.layout.fragment_main_activity, container, false);
        mContainer = (RelativeLayout) rootView.findViewById(R.id.container);
        GETJSON();
        return rootView;
    }

    /**
     * Builds the list and header from arrayList1 and arrayList; it expects both to be filled,
     * which onPostExecute does just before calling it.
     */
    public void onclick() {

        // Clearing first means a second call replaces the list instead of adding another one
        // beside it.
        mContainer.removeAllViews();
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With attachToRoot true, inflate returns mContainer itself, so findViewById searches
            // the container that now holds the new list.
            ParallaxListView mParallaxListView = (ParallaxListView) inflater.from(rootView.getContext()).inflate(R.layout.include_listview, mContainer, true).findViewById(R.id.parallaxListview);
            mParallaxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent in = new Intent(getActivity(), CheeseDetailActivity.class);
                    System.out.println(position);
                    // The tapped position is used directly as an index into arrayList1, the full
                    // list that still includes the header post.
                    in.putExtra("Image", arrayList1.get(position).news_image);
                    in.putExtra("title", arrayList1.get(position).title);
                    in.putExtra("date", arrayList1.get(position).date);
                    in.putExtra("text_news", arrayList1.get(position).text_news);
                    in.putExtra("link", arrayList1.get(position).news_link);
                    startActivity(in);

                }
            });
            LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with the list as parent only for layout parameters (attachToRoot false);
            // setParallaxView takes the view from here.
            View view = inflater1.from(rootView.getContext()).inflate(R.layout.view_header, mParallaxListView, false);

            // Set it as ParallaxView
            mParallaxListView.setParallaxView(view);
            mParallaxListView.setAdapter(new Myadapter());

            ImageView images = (ImageView) rootView.findViewById(R.id.paralex_imag);
            // When no post was parsed, arrayList1.get(0) throws. The catch below swallows it, so
            // the list keeps its empty adapter and the header texts and tap listener are never
            // set.
            Picasso.with(rootView.getContext()).load(arrayList1.get(0).news_image).placeholder(R.drawable.nophoto_college).into(images);

            ((TextView) rootView.findViewById(R.id.paralex_title)).setText(arrayList1.get(0).title);
            ((TextView) rootView.findViewById(R.id.paralex_desc)).setText(arrayList1.get(0).text_news);
            ((RelativeLayout) rootView.findViewById(R.id.paralex_relative)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(getActivity(), CheeseDetailActivity.class);
                    in.putExtra("Image", arrayList1.get(0).news_image);
                    in.putExtra("title", arrayList1.get(0).title);
                    in.putExtra("date", arrayList1.get(0).date);
                    in.putExtra("text_news", arrayList1.get(0).text_news);
                    in.putExtra("link", arrayList1.get(0).news_link);
                    startActivity(in);

                }
            });

            // The scroll callback does nothing; the library moves the header.
            mParallaxListView.setScrollEvent(new ParallaxScrollEvent() {
                @Override
                public void onScroll(double v, double v1, View view) {

                }
            });

        } catch (Exception e) {

        }
    }


    /**
     * Starts a fetch one second after the call, fills arrayList1 and arrayList, then calls onclick
     * to draw them.
     */
    public void GETJSON() {

        // The Handler posts to the thread that called GETJSON, which is the main thread when the
        // call comes from onCreateView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                    // getURLData fetches in the background. A failed fetch parses nothing, and the
                    // progress bar stays visible.
                    new getURLData(new AsyncTask<String, Integer, String>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // Both lists are emptied before each fetch, so a repeated fetch
                            // replaces the posts instead of appending to them.
                            arrayList1.clear();
                            arrayList.clear();
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            // The string s is not read; the posts arrive through arrayList1, which
                            // doInBackground fills.
                            super.onPostExecute(s);

                            rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                            // the first item is shown in the header, the rest in the list
                            for (int i = 1; i < arrayList1.size(); i++) {
                                // Each post from index 1 on is copied into a new data object; for
                                // example, 10 parsed posts give a header plus 9 rows.
                                arrayList.add(new data(arrayList1.get(i).id, arrayList1.get(i).title, arrayList1.get(i).date, arrayList1.get(i).text_news, arrayList1.get(i).news_image, arrayList1.get(i).news_link, arrayList1.get(i).category, arrayList1.get(i).slug));
                            }
                            onclick();
                        }

                        @Override
                        protected String doInBackground(String... params) {
                            System.out.println("Responce " + params[0]);
                            try {

                                // params[0] is parsed as the response body. A body that is not a
                                // JSON array throws to the outer catch, and no post is added.
                                JSONArray jsonarray = new JSONArray(params[0]);
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    try {
                                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                                        String id = jsonobject.getString("id");
                                        // title and content are objects; only their "rendered"
                                        // strings are kept.
                                        String title = jsonobject.getJSONObject("title").getString("rendered");
                                        String text_news = jsonobject.getJSONObject("content").getString("rendered");
                                        jsonobject.getString("link");
                                        String date = jsonobject.getString("date");
                                        String news_link = jsonobject.getString("link");


                                        // For example, "2017-03-05T14:20:00" is parsed and
                                        // reformatted as "05/03/2017". Any time zone suffix after
                                        // the seconds is ignored.
                                        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                        SimpleDateFormat sdfOutput = new SimpleDateFormat("dd/MM/yyyy");
                                        // An unparseable date throws ParseException, which the
                                        // inner catch does not handle. The outer catch then ends
                                        // the loop, so that post and every later one are dropped.
                                        Date NewDate = sdfInput.parse(date);
                                        date = sdfOutput.format(NewDate);

                                        Document document = Jsoup.parse(text_news);
                                        Element media = document.select("img").first();
                                        // Takes the src of the first img element in the post's
                                        // HTML, or "" when the post has none.
                                        String news_image = media != null ? media.attr("src") : "";
                                        // Spaces are escaped for the URL, so "a b.jpg?w=300"
                                        // becomes "a%20b.jpg?w=300".
                                        news_image = news_image.replace(" ", "%20");
                                        if (news_image.equals("")) {
                                            // A post without an image falls back to a default
                                            // picture under Global_Class.APP_URL.
                                            news_image = Global_Class.APP_URL + "images/nophoto.jpg";
                                        }
                                        String ImageUrl = news_image;
                                        // strip the query string from the image url
                                        String[] ImageUrl_Str = news_image.split("[?]");
                                        if (ImageUrl_Str.length > 0) {
                                            ImageUrl = ImageUrl_Str[0];
                                        }
                                        Document document1 = Jsoup.parse(text_news);
                                        document1.select("img").remove();
                                        // The content is parsed a second time with every img
                                        // element removed. toString returns the whole
                                        // html/head/body document, not just the fragment.
                                        text_news = document1.toString();


                                        // The id, title, date, text and link come from the post;
                                        // category and slug are stored as empty strings.
                                        arrayList1.add(new data(id, title, date, text_news, ImageUrl, news_link, "", ""));


                                    } catch (JSONException e) {
                                        // A post with a missing or mistyped key is skipped, and
                                        // the loop goes on with the next one.
                                        e.printStackTrace();
                                    }

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // The result is passed through arrayList1, not through the return
                            // value.
                            return null;
                        }
                    }).execute("https://news-site.example//wp-json/wp/v2/posts");
            }
        }, 1000);

    }

    /**
     * Rows backed by arrayList, so the header post is not repeated in the list.
     */
    class Myadapter extends BaseAdapter {
        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; taps are resolved by position alone.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused and refilled; only a new one is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.newz_list, null);
            }


            FontTextView_Bold heading = (FontTextView_Bold) convertView.findViewById(R.id.tv_newzheading);
            FontTextView detail = (FontTextView) convertView.findViewById(R.id.tv_newzDetail);

            ImageView imageview_heading = (ImageView) convertView.findViewById(R.id.imageview_newz);
            // Html.fromHtml turns the HTML in title and content into styled text for display.
            heading.setText(Html.fromHtml(arrayList.get(position).title));
            ((FontTextView) convertView.findViewById(R.id.tv_newzDate)).setText(arrayList.get(position).date);
            detail.setText(Html.fromHtml(arrayList.get(position).text_news));
            // Picasso scales the image to fit the view and shows the placeholder while it loads.
            Picasso.with(parent.getContext()).load(arrayList.get(position).news_image).fit().centerInside().placeholder(R.drawable.nophoto_college).into(imageview_heading);


            return convertView;
        }
    }

    /**
     * Holds one post; category and slug are carried but only the first six fields are read on this
     * screen.
     */
    class data {
        String id, title, date, text_news, news_image, news_link, category, slug;

        data(String id, String title, String date, String text_news, String news_image, String news_link, String category, String slug) {
            this.id = id;
            this.title = title;
            this.date = date;
            this.text_news = text_news;
            this.news_image = news_image;
            this.news_link = news_link;
            this.category = category;
            this.slug = slug;
        }

        public String getSlug() {
            return slug;
        }

        public void setSlug(String slug) {
            this.slug = slug;
        }
    }
}

/*
 * Loads a list of entries from the backend and shows each as a row with a heading, text and image;
 * tapping a row opens CheeseDetailActivity with that row's data. onCreateView calls GETDATA, which
 * starts a background task that only issues the request; the response handler then passes either
 * the body or the "300" marker to updateUI. updateUI parses a JSON array into three parallel
 * lists, image, title and title_news, which Myadapter and the click handler read by the same
 * index, so the three must stay equal in length and order.
 */
package com.pellavik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.pellavik.Activity.CheeseDetailActivity;
import com.pellavik.Async_Manager.AsyncManager;
import com.pellavik.Async_Manager.BackgroundTask;
import com.pellavik.Async_Manager.TaskRunnable;
import com.pellavik.Utils.FontTextView;
import com.pellavik.Utils.FontTextView_Bold;
import com.github.kittinunf.fuel.Fuel;
import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Handler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Equipo_fragment extends Fragment {
    ListView _lisListView;
    /**
     * image, title and title_news are parallel: index i of each describes the same row.
     */
    ArrayList<String> image = new ArrayList<String>();
    ArrayList<String> title = new ArrayList<String>();
    ArrayList<String> title_news = new ArrayList<String>();
    ArrayList<String> id = new ArrayList<String>();
    FontTextView_Bold title_text;
    BackgroundTask mTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.noticias_fragment, container, false);
        _lisListView = (ListView) rootView.findViewById(R.id.list);
        ((FontTextView_Bold)rootView.findViewById(R.id.textView3)).setText("Equipo");

        ((ImageView)rootView.findViewById(R.id.imageView2)).setImageResource(R.drawable.eqipo);

        GETDATA();
        return rootView;
    }

    /**
     * Clears the row lists first so that a repeat call does not append a second copy of every
     * entry.
     */
    public void GETDATA(){
        title.clear();
        title_news.clear();
        image.clear();
        mTask = AsyncManager.runBackgroundTask(new TaskRunnable<Void, String, Void>() {
            @Override
            public String doLongOperation(Void input) throws InterruptedException {
                // The request runs asynchronously through the Handler, so doLongOperation returns
                // "" at once and the real result reaches updateUI from success or failure, not
                // through callback.
                Fuel.INSTANCE.get("http://backend.example/adminpannel/getEquipo.php", null)
                        .responseString(new Handler<String>() {

                            @Override
                            public void failure(FuelError error) {
                                // On failure the body is replaced with the "300" marker, which
                                // updateUI treats as no data.
                                updateUI(error, "300");

                            }

                            @Override
                            public void success(String s) {

                                updateUI(null, s);
                            }
                        });

                return "";
            }

            @Override
            public void callback(String result) {

            }
        });
    }


    public void updateUI(FuelError error,String responce){

        // Left before the answer came (view gone to the back stack, or detached): nothing to show
        if (getView() == null) return;
        // The progress bar lives in the host activity's layout, and it is hidden before the marker
        // check so it also goes away after a failure.
        getActivity().findViewById(R.id.progressBar).setVisibility(View.GONE);
        // "300" marks a failed request
        if(!responce.equals("300")) {
            try {

                JSONArray jsonArray = new JSONArray(responce);
                for (int i = 0; i < jsonArray.length(); i++) {

                    try {
                        JSONObject json_note = jsonArray.getJSONObject(i);
                        // The id is read only to require it: getString throws for a missing key,
                        // so an object lacking id, title, text_news or news_image is skipped
                        // before anything is added, which keeps the three lists aligned.
                        json_note.getString("id");
                        String title_s = json_note.getString("title");
                        String text_news = json_note.getString("text_news");
                        String news_image = json_note.getString("news_image");
                        title.add(title_s);
                        title_news.add(text_news);
                        image.add(news_image);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                _lisListView.setAdapter(new Myadapter());
                _lisListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // i is the tapped row's position, the same index used to fill the lists,
                        // so all three extras come from one entry.
                        Intent intent = new Intent(getActivity(), CheeseDetailActivity.class);
                        intent.putExtra("Image", image.get(i));
                        intent.putExtra("title", title.get(i));
                        intent.putExtra("text_news", title_news.get(i));
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    class Myadapter extends BaseAdapter {

        @Override
        public int getCount() {
            return image.size();
        }

        @Override
        public Object getItem(int position) {
            return image.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler relies on the position, not on this id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses a recycled row when one is given and inflates newz_list only otherwise; the
            // views are refilled on every call, so a reused row never keeps old text.
            if (v == null) {
                LayoutInflater li = LayoutInflater.from(parent.getContext());
                v = li.inflate(R.layout.newz_list, null);

            }
            FontTextView_Bold tv_newzheading = (FontTextView_Bold) v.findViewById(R.id.tv_newzheading);
            FontTextView tv_newzDetail = (FontTextView) v.findViewById(R.id.tv_newzDetail);
            tv_newzheading.setText(title.get(position));
            tv_newzDetail.setText(title_news.get(position));
            FontTextView  tv_newzDate = (FontTextView)v.findViewById(R.id.tv_newzDate);
            tv_newzDate.setVisibility(View.GONE);
            ImageView imageView_newz = (ImageView) v.findViewById(R.id.imageview_newz);
            // Picasso shows the placeholder until the image at this position loads, fitted inside
            // the view.
            Picasso.with(parent.getContext()).load(image.get(position)).fit().centerInside().placeholder(R.drawable.nophoto_college).into(imageView_newz);
            return v;


        }
    }
}

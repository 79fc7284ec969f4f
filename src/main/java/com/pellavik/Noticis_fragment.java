/*
 * Fetches the news posts with Fuel and shows them in a plain ListView. GETDATA starts the request
 * from an AsyncManager background task, and Fuel's handler passes the body, or "300" on failure,
 * to updateUI. updateUI hides the progress bar, parses each post into the parallel lists title,
 * title_news, image, Array_date and link, and sets a new adapter. A tap sends the entries at that
 * position to CheeseDetailActivity.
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
import com.github.kittinunf.fuel.Fuel;
import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Handler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Noticis_fragment extends Fragment {
    ListView _lisListView;
    ArrayList<String> image = new ArrayList<>();
    ArrayList<String> title = new ArrayList<>();
    ArrayList<String> title_news = new ArrayList<>();
    /**
     * Holds each post's date, which the detail screen receives as "date".
     */
    ArrayList<String> Array_date = new ArrayList<>();
    ArrayList<String> link = new ArrayList<>();
    ArrayList<String> id = new ArrayList<>();
    /**
     * Handle of the running fetch, as returned by AsyncManager.
     */
    BackgroundTask mTask = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.noticias_fragment, container, false);
        _lisListView = (ListView) rootView.findViewById(R.id.list);

        GETDATA();
        return rootView;
    }

    public void GETDATA() {
        // doLongOperation only starts the Fuel request and returns "" at once. callback ignores
        // that value, and the real result comes through Fuel's Handler.
        mTask = AsyncManager.runBackgroundTask(new TaskRunnable<Void, String, Void>() {
            @Override
            public String doLongOperation(Void aVoid) throws InterruptedException {

                Fuel.INSTANCE.get("https://news-site.example//wp-json/wp/v2/posts", null).responseString(new Handler<String>() {
                    @Override
                    public void success(String s) {
                        updateUI(null, s);
                    }

                    @Override
                    public void failure(FuelError error) {
                        // "300" marks a failed request
                        updateUI(error, "300");
                    }
                });


                return "";
            }

            @Override
            public void callback(String s) {
            }
        });

    }

    /**
     * Hides the progress bar, then, unless the response is "300", replaces the rows with the posts
     * parsed from it and sets the adapter and tap listener.
     */
    public void updateUI(FuelError error, String Service_response) {
        // Nothing to show once the user has left this screen (its view gone to the back stack, or
        // the fragment detached).
        if (getView() == null) {
            return;
        }
        // The progress bar is looked up in the activity's layout, not in the fragment's view. It
        // is hidden on success and on failure alike.
        View v = getActivity().findViewById(R.id.progressBar);
        v.setVisibility(View.GONE);
        if (!Service_response.equals("300")) {
            try {

                // Parsing comes before the clears. A body that is not a JSON array throws to the
                // outer catch and leaves the previous rows and adapter as they were.
                JSONArray jsonarray = new JSONArray(Service_response);
                // A view made again fetches again: its answer replaces the rows, not adds to them.
                title.clear();
                title_news.clear();
                image.clear();
                Array_date.clear();
                link.clear();
                for (int i = 0; i < jsonarray.length(); i++) {
                    try {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        String id = jsonobject.getString("id");
                        String title1 = jsonobject.getJSONObject("title").getString("rendered");
                        String description = jsonobject.getJSONObject("content").getString("rendered");
                        // The locals image, Array_date and link shadow the fields of the same
                        // names, which is why the adds below use this.
                        String image = jsonobject.getString("news_image");
                        String Array_date = jsonobject.getString("date");
                        String link = jsonobject.getString("link");
                        // All values are read before any add, so a post missing a key adds to none
                        // of the lists. This keeps all five lists the same length and in step by
                        // index.
                        title.add(title1);
                        title_news.add(description);
                        this.image.add(image);
                        this.Array_date.add(Array_date);
                        this.link.add(link);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // A fresh adapter is set on each response; it reads the shared lists directly.
                _lisListView.setAdapter(new Myadapter());
                _lisListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent in = new Intent(getActivity(), CheeseDetailActivity.class);
                        // One position indexes every parallel list, which is why they must stay
                        // aligned.
                        in.putExtra("Image", image.get(position));
                        in.putExtra("title", title.get(position));
                        in.putExtra("date", Array_date.get(position));
                        in.putExtra("text_news", title_news.get(position));
                        in.putExtra("link", link.get(position));
                        startActivity(in);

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
            // Row count follows the image list, which is the same length as the others.
            return image.size();
        }

        @Override
        public Object getItem(int position) {
            return image.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null)
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, null);
            FontTextView head = (FontTextView) convertView.findViewById(R.id.desc);
            // The content string is set as given, without Html.fromHtml.
            head.setText(title_news.get(position));
            ImageView hostImage = (ImageView) convertView.findViewById(R.id.avatar);
            Picasso.with(parent.getContext()).load(image.get(position)).fit().centerInside().placeholder(R.drawable.nophoto_college).into(hostImage);

            return convertView;
        }

    }
}

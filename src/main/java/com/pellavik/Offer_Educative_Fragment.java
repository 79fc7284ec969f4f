/*
 * Shows the educational offer in the news layout, with the heading text and icon replaced. GETDATA
 * clears the lists and makes a GET request through JSONParser on an AsyncManager background task.
 * Its callback sorts the body into "200" or "300", and updateUI parses each flat object into the
 * parallel lists title, title_news and image, then sets the adapter. A tap opens
 * CheeseDetailActivity with that item's image, title and text.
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
import com.pellavik.Utils.JSONParser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Offer_Educative_Fragment extends Fragment {
    ListView _lisListView;
    ArrayList<String> image = new ArrayList<>();
    ArrayList<String> title = new ArrayList<>();
    ArrayList<String> title_news = new ArrayList<>();
    ArrayList<String> id = new ArrayList<>();
    BackgroundTask mTask = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.noticias_fragment, container, false);
        _lisListView = (ListView) rootView.findViewById(R.id.list);

        // Reuses the news list layout, so this screen's title and picture are set in code.
        FontTextView_Bold fontTextView_bold = (FontTextView_Bold) rootView.findViewById(R.id.textView3);
        fontTextView_bold.setText("Oferta Educativa");
        ImageView _image = (ImageView) rootView.findViewById(R.id.imageView2);
        _image.setImageResource(R.drawable.educativa);

        GETDATA();
        return rootView;
    }

    public void GETDATA() {
        // Clearing before each request means a re-created view replaces the items instead of
        // adding to them.
        title.clear();
        title_news.clear();
        image.clear();
        mTask = AsyncManager.runBackgroundTask(new TaskRunnable<Void, String, Void>() {
            @Override
            public String doLongOperation(Void aVoid) throws InterruptedException {
                JSONParser jsonParser = new JSONParser();
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("", ""));
                String url = "http://backend.example/adminpannel/getOferta.php";
                // The response string returned here is the s passed to callback.
                String response = jsonParser.makeHttpRequest(url, "GET", params);
                return response;
            }

            @Override
            public void callback(String s) {
                // The body is parsed here only to pick a status: a non-empty array gives "200", an
                // empty one "300". A body that is not a JSON array (a failed request gives "")
                // throws and is taken as "300" too, so the progress bar is hidden.
                try {
                    JSONArray jArray = new JSONArray(s);
                    if (jArray.length() > 0) {
                        updateUI("200", s);
                    } else {
                        updateUI("300", s);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    updateUI("300", s);
                }
            }
        });
    }


    /**
     * Hides the progress bar, then parses the body a second time unless status is "300"; does
     * nothing once the fragment has no view.
     */
    public void updateUI(String status, String Service_response) {

        // Left before the answer came (view gone to the back stack, or detached): nothing to show
        if (getView() == null) return;
        View v = getActivity().findViewById(R.id.progressBar);
        v.setVisibility(View.GONE);
        if (!status.equals("300")) {
            try {


                // The body is parsed again here; callback's parse only chose the status.
                JSONArray jsonarray = new JSONArray(Service_response);
                for (int i = 0; i < jsonarray.length(); i++) {
                    try {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        // Items use flat string keys. The id is read but not stored, yet an item
                        // without it still throws and is skipped.
                        String id = jsonobject.getString("id");
                        String title1 = jsonobject.getString("title");
                        String description = jsonobject.getString("text_news");
                        String image = jsonobject.getString("news_image");
                        // The adds come after every read, so a bad item adds nothing and the three
                        // lists stay equal in length and aligned by index.
                        title.add(title1);
                        title_news.add(description);
                        this.image.add(image);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                _lisListView.setAdapter(new Myadapter());
                _lisListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only Image, title and text_news are sent; these items carry no date or
                        // link.
                        Intent in = new Intent(getActivity(), CheeseDetailActivity.class);
                        in.putExtra("Image", image.get(position));
                        in.putExtra("title", title.get(position));
                        in.putExtra("text_news", title_news.get(position));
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
            // Row count follows the image list, which is the same length as title and title_news.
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

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.newz_list, null);
            }
            FontTextView_Bold heading = (FontTextView_Bold) convertView.findViewById(R.id.tv_newzheading);
            FontTextView detail = (FontTextView) convertView.findViewById(R.id.tv_newzDetail);
            heading.setText(title.get(position));
            detail.setText(title_news.get(position));
            ((FontTextView) convertView.findViewById(R.id.tv_newzDate)).setVisibility(View.GONE);
            ImageView imageview_newz = (ImageView) convertView.findViewById(R.id.imageview_newz);
            // Picasso scales the image to fit the view and shows the placeholder while it loads.
            Picasso.with(parent.getContext()).load(image.get(position)).fit().centerInside().placeholder(R.drawable.nophoto_college).into(imageview_newz);
            return convertView;
        }


    }
}

/*
 * Shows a list of events that a backend returns as a JSON array. onCreateView inflates the layout
 * and builds the lists once, and keeps them for as long as the fragment instance lives.
 * onDestroyView detaches that same view so it can be handed out again. Each onStart waits one
 * second and runs a request through AsyncManager. A non-null response then goes to an AsyncTask
 * that empties the lists on the UI thread, fills them in the background, and binds a CustomAdapter
 * and a click handler that opens CheeseDetailActivity.
 */
package com.pellavik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pellavik.Activity.CheeseDetailActivity;
import com.pellavik.Adapter.AvisosAdapter;
import com.pellavik.Adapter.CustomAdapter;
import com.pellavik.Async_Manager.AsyncManager;
import com.pellavik.Async_Manager.BackgroundTask;
import com.pellavik.Async_Manager.TaskRunnable;
import com.pellavik.Utils.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Agenda_fragment extends Fragment {

    String data = null;
    String responce = null;

    View rootView = null;
    private ListView _listView;
    private TextView _textView_notbar;

    AvisosAdapter avisosAdapter;

    /**
     * Lists filled in parallel: each accepted event appends one entry to link, category_Title,
     * category_date, category_Ldate, category_c, Array_date, category_detail and category_img in
     * the same order, so one index picks the same event in each of them.
     */
    ArrayList<String> category_Title;
    ArrayList<String> category_c;
    ArrayList<String> link;
    ArrayList<String> category_detail;
    ArrayList<String> category_date;
    ArrayList<String> category_Ldate;
    ArrayList<String> category_img;
    ArrayList<String> spanish_Title;
    /**
     * Keeps each event's date unsplit, next to the two halves stored in category_date and
     * category_Ldate.
     */
    ArrayList<String> Array_date;

    public Agenda_fragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and lists are built only on the first call. Later calls after onDestroyView
        // return the same view, so the list widget and parsed data carry over.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_acitivitias_, container, false);

            category_Title = new ArrayList<String>();
            category_c = new ArrayList<String>();
            link = new ArrayList<String>();
            category_detail =  new ArrayList<String>();
            category_date = new ArrayList<String>();
            category_Ldate = new ArrayList<String>();
            category_img = new ArrayList<String>();
            spanish_Title = new ArrayList<String>();
            Array_date = new ArrayList<String>();

            _listView = (ListView) rootView.findViewById(R.id.actividies_list);
        } else {

            // The cached view is reused as is; nothing is inflated or rebuilt, and only a garbage
            // collection is requested.
            System.gc();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // A view that still has a parent cannot be added to another container, so the cached
        // rootView is taken out of its old parent before onCreateView returns it again.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        super.onDestroyView();
    }


    @Override
    public void onStart() {

        super.onStart();
        // The Handler is tied to the thread calling onStart, the main thread for a fragment, so
        // the Runnable runs there after 1000 ms. Every onStart schedules a fresh fetch.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {

                        // The request is given to AsyncManager in doLongOperation and the response
                        // handling in callback. The handle it returns is kept in mTask.
                        mTask = AsyncManager.runBackgroundTask(new TaskRunnable<Void, String, Void>() {
                            @Override
                            public String doLongOperation(Void input) throws InterruptedException {

                                JSONParser jParser = new JSONParser();
                                List<NameValuePair> params = new ArrayList<NameValuePair>();
                                params.add(new BasicNameValuePair("", ""));
                                // Sends a GET request through JSONParser and returns the raw
                                // response text unparsed. callback checks it for null before any
                                // parsing.
                                String json = jParser.makeHttpRequest("http://backend.example/apps/school/adminpannel/getallevents.php", "GET", params);

                                return json;

                            }

                            @Override
                            public void callback(String result) {

                                // Stored in the field so the AsyncTask below can be started with
                                // it as its single argument.
                                responce = result;


                                // A null response starts no parsing, so the progress bar stays
                                // visible and the list keeps whatever adapter it had.
                                if (responce != null) {

                                    // The AsyncTask runs onPreExecute on the UI thread, then
                                    // doInBackground on a worker thread with responce as sUrl[0],
                                    // then onPostExecute back on the UI thread. The lists change
                                    // only inside the first two steps.
                                    new AsyncTask<String, Integer, String>() {

                                        @Override
                                        protected void onPostExecute(String result) {
                                            super.onPostExecute(result);

                                            // Any exception here is swallowed. If one occurs
                                            // before the progress bar is hidden, the bar stays
                                            // shown and no adapter is set.
                                            try {

                                                // Built over the same lists that doInBackground has
                                                // just filled, so row positions line up with list
                                                // indices.
                                                CustomAdapter customAdapter = new CustomAdapter(
                                                        getActivity(), category_Title, category_c, category_detail, category_date, category_Ldate, category_img, link);

                                                rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                                                _listView.setAdapter(customAdapter);

                                                _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                                                        SharedPreferences pref = getActivity().getSharedPreferences("Calender", Context.MODE_PRIVATE);
                                                        SharedPreferences.Editor editor = pref.edit();

                                                        // clear() removes every key in the Calender
                                                        // preferences, not only key_name. commit() writes
                                                        // that change synchronously, before the detail
                                                        // screen is started.
                                                        if (pref.contains("key_name")) {
                                                            editor.clear();
                                                            editor.commit();
                                                        }

                                                        LinearLayout ll;
                                                        ll = (LinearLayout) view.findViewById(R.id.ll_main);
                                                        // Paints the tapped row's main layout white.
                                                        ll.setBackgroundColor(Color.WHITE);

                                                        // The extras are read from the tapped row's views
                                                        // rather than from the lists, so they carry whatever
                                                        // CustomAdapter bound into that row, including the
                                                        // hidden date and link text.
                                                        Intent intent = new Intent(getActivity(), CheeseDetailActivity.class);
                                                        intent.putExtra("position", position);

                                                        TextView item_link = (TextView) view.findViewById(R.id.link);
                                                        TextView item_title = (TextView) view.findViewById(R.id.tv_Calendernewzheading);
                                                        TextView item_detail = (TextView) view.findViewById(R.id.tv_CalendernewzDetail);

                                                        String title = item_title.getText().toString();
                                                        TextView date = (TextView) view.findViewById(R.id.invisible_text);


                                                        TextView i = (TextView) view.findViewById(R.id.category_image);
                                                        String d = item_detail.getText().toString();
                                                        String im = i.getText().toString();

                                                        intent.putExtra("title", title);
                                                        intent.putExtra("date", date.getText().toString());
                                                        intent.putExtra("text_news", d);

                                                        // The Image extra is added only when the row's image
                                                        // text is non-empty, so the detail screen receives
                                                        // no Image key for such rows.
                                                        if (!im.equals("")) {
                                                            intent.putExtra("Image", im);
                                                        }

                                                        intent.putExtra("link", item_link.getText().toString());
                                                        startActivity(intent);
                                                    }
                                                });
                                            } catch (Exception ex) {
                                            }
                                        }

                                        @Override
                                        protected String doInBackground(String... sUrl) {

                                            // sUrl[0] is the response text passed to execute, not
                                            // an address. It is printed before parsing.
                                            System.out.println("Responce " + sUrl[0]);

                                            try {


                                                // If the text is not a JSON array, the exception
                                                // goes to the outer catch and every list stays
                                                // empty, so onPostExecute binds an empty adapter.
                                                JSONArray response_array = new JSONArray(sUrl[0]);

                                                for (int i = 0; i < response_array.length(); i++) {

                                                    // A JSONException skips just this item, before any
                                                    // of its fields is added. Other exceptions leave the
                                                    // loop through the outer catch, keeping the items
                                                    // already added.
                                                    try {

                                                        JSONObject object = response_array.getJSONObject(i);
                                                        String title = object.getString("title");
                                                        String date = object.getString("date");
                                                        // The date is split at its last '/'. For example,
                                                        // "aa/bb/cccc" gives expiredDate "aa/bb" and Ldate
                                                        // "cccc". A date without '/' makes lastIndexOf
                                                        // return -1, and substring(0, -1) throws
                                                        // StringIndexOutOfBoundsException, which skips
                                                        // just this item too.
                                                        String expiredDate = date.substring(0, date.lastIndexOf("/"));
                                                        String Ldate = date.substring(date.lastIndexOf("/") + 1, date.length());
                                                        String category = object.getString("category");

                                                        String detail = object.getString("text_news");
                                                        String image = object.getString("image");

                                                        // The adds come only after every field has been read
                                                        // and the date split, so an item that fails adds
                                                        // nothing and the lists stay the same length.
                                                        link.add(object.getString("event_link"));
                                                        category_Title.add(title);
                                                        category_date.add(expiredDate);
                                                        category_Ldate.add(Ldate);
                                                        category_c.add(category);
                                                        Array_date.add(date);
                                                        category_detail.add(detail);
                                                        category_img.add(image);


                                                    } catch (JSONException | StringIndexOutOfBoundsException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                            } catch (Exception ex) {

                                                ex.printStackTrace();

                                            }

                                            // Always null. onPostExecute ignores its argument and
                                            // reads the shared lists instead.
                                            return null;
                                        }

                                        @Override
                                        protected void onPreExecute() {
                                            super.onPreExecute();

                                            // Clearing first keeps a repeat onStart from appending
                                            // a second copy of every event. The list lets go of the
                                            // adapter on these lists until they are filled again.
                                            _listView.setAdapter(null);
                                            category_Title.clear();
                                            link.clear();
                                            category_date.clear();
                                            category_Ldate.clear();
                                            category_c.clear();
                                            category_detail.clear();
                                            category_img.clear();
                                            Array_date.clear();
                                            spanish_Title.clear();
                                        }
                                    }.execute(responce);
                                }
                            }
                        });


                    }

                }, 1000);
    }

    /**
     * Holds the handle from the latest runBackgroundTask call; each scheduled run replaces it.
     */
    BackgroundTask mTask;
}

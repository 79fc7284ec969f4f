/*
 * Shows a list of notices that arrive as a JSON array. The inflated view and the lists are created
 * once in onCreateView and reused while the fragment instance lives. onDestroyView detaches the
 * view so it can be returned again. Each onStart waits one second and then runs an AsyncTask
 * through getURLData: onPreExecute empties the lists, doInBackground parses the notices into them,
 * and onPostExecute binds an AvisosAdapter. A tap opens CheeseDetailActivity with extras taken
 * from the lists at the tapped position.
 */
package com.pellavik;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellavik.Activity.CheeseDetailActivity;
import com.pellavik.Adapter.AvisosAdapter;
import com.pellavik.Utils.getURLData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Avisos_Fragment extends Fragment {

    View rootView = null;
    private ListView _listView;
    private TextView _textView_notbar;
    private ImageView _titleImage;
    int image;
    ProgressDialog pd;

    AvisosAdapter avisosAdapter;
    /**
     * Index i in category_Title, category_detail, category_date, category_Ldate and Array_date
     * describes the same notice, because doInBackground appends to all five together.
     */
    ArrayList<String> category_Title;
    ArrayList<String> category_c;
    ArrayList<String> category_detail;
    ArrayList<String> category_date;
    ArrayList<String> category_Ldate;
    ArrayList<Bitmap> category_img;
    ArrayList<String> Array_date;

    @Override

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Only the first call inflates and builds the lists. Later calls return the cached view
        // with its data.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_acitivitias_, container, false);

            category_Title = new ArrayList<String>();
            category_c = new ArrayList<String>();
            category_detail = new ArrayList<String>();
            category_date = new ArrayList<String>();
            category_Ldate = new ArrayList<String>();
            category_img = new ArrayList<Bitmap>();
            Array_date = new ArrayList<String>();
            _listView = (ListView) rootView.findViewById(R.id.actividies_list);
        } else {

            System.gc();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The cached view must leave its old parent, or adding it to a new container in the next
        // onCreateView would fail.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {

        super.onStart();

        // Runs the Runnable on the thread that called onStart after 1000 ms. Every onStart
        // schedules a new fetch.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {

                        // getURLData fetches in the background. A null response skips parsing,
                        // and the progress bar stays shown.

                            new getURLData(new AsyncTask<String, Integer, String>() {

                                @Override
                                protected void onPostExecute(String result) {
                                    super.onPostExecute(result);

                                    try {

                                        // The adapter reads the same lists the click handler
                                        // indexes, so a row position is a valid index into each of
                                        // them.
                                        avisosAdapter = new AvisosAdapter(getActivity(), category_Title, category_detail, category_date, category_Ldate);


                                        rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                                        _listView.setAdapter(avisosAdapter);


                                        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                                                // When key_name is present, every key in the Avisos
                                                // preferences is removed. The removal is committed
                                                // before the detail screen starts.
                                                SharedPreferences pref = getActivity().getSharedPreferences("Avisos", Context.MODE_PRIVATE);

                                                SharedPreferences.Editor editor = pref.edit();

                                                if (pref.contains("key_name")) {
                                                    editor.clear();
                                                    editor.commit();

                                                }


                                                Intent intent = new Intent(getActivity(), CheeseDetailActivity.class);

                                                // sending data to new activity
                                                intent.putExtra("title", category_Title.get(position));
                                                // Rebuilds the full date from its halves. For
                                                // example, "aa/bb" and "cccc" give "aa/bb/cccc", the
                                                // same text sent as date below.
                                                intent.putExtra("date1", category_date.get(position) + "/" + category_Ldate.get(position));
                                                intent.putExtra("text_news", category_detail.get(position));
                                                // Notices have no image field, so the same fixed
                                                // image address is sent for every notice.
                                                intent.putExtra("Image", "http://backend.example/apps/school/adminpannel/images/nophoto.jpg");
                                                intent.putExtra("date", Array_date.get(position));
                                                startActivity(intent);

                                            }
                                        });
                                    } catch (Exception ex) {
                                    }
                                }

                                @Override
                                protected String doInBackground(String... sUrl) {

                                    // sUrl[0] is parsed as JSON text below, so the value handed to
                                    // doInBackground must be the response body.
                                    System.out.println("Responce " + sUrl[0]);

                                    try {

                                        // Text that is not a JSON array falls to the outer catch,
                                        // leaving every list empty, and onPostExecute then binds
                                        // an empty adapter.
                                        JSONArray response_array = new JSONArray(sUrl[0]);


                                        for (int i = 0; i < response_array.length(); i++) {

                                            try {

                                                JSONObject object = response_array.getJSONObject(i);

                                                String title = object.getString("title");
                                                String date1 = object.getString("date");
                                                // Splits at the last '/'. A date with no '/' throws
                                                // StringIndexOutOfBoundsException, which the inner
                                                // catch does not take. The outer catch then ends the
                                                // loop, so earlier notices stay and later ones are
                                                // dropped.
                                                String expiredDate = date1.substring(0, date1.lastIndexOf("/"));
                                                String Ldate = date1.substring(date1.lastIndexOf("/") + 1, date1.length());

                                                String detail = object.getString("news_text");


                                                // Appended only after all fields are read and the
                                                // date is split, so a failed notice adds nothing and
                                                // the lists stay aligned.
                                                category_Title.add(title);
                                                category_date.add(expiredDate);
                                                category_Ldate.add(Ldate);
                                                category_detail.add(detail);
                                                Array_date.add(date1);


                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    } catch (Exception ex) {

                                        ex.printStackTrace();

                                    }

                                    // Always null. onPostExecute works from the filled lists, not
                                    // from this result.
                                    return null;
                                }

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();

                                    // Emptied on the UI thread before doInBackground appends, so a
                                    // repeated onStart does not duplicate notices. The list lets go
                                    // of the adapter on these lists until they are filled again.
                                    _listView.setAdapter(null);
                                    category_Title.clear();
                                    category_date.clear();
                                    category_Ldate.clear();
                                    category_detail.clear();
                                    Array_date.clear();

                                }
                            }).execute("http://backend.example/apps/school/adminpannel/getallnotices.php");
                    }
                }, 1000);

    }

}

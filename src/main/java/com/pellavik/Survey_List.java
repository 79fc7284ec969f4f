/*
 * Lists survey questions fetched from a server, marks those already answered on this device, and
 * opens Survey_Screen for an unanswered one. Each onResume calls GetData, which waits one second
 * and then runs a task in three steps. onPreExecute reloads the answered ids into the static offer
 * list from the "preferencename" preferences. doInBackground parses the questions into survey_ques
 * objects flagged against offer, and onPostExecute publishes them to the static arrayList and
 * shows MyAdapter. Tapping an image stores the row in the static iposition. Survey_Screen reads
 * arrayList and iposition and adds to offer after a vote, so these statics are state shared by
 * both fragments.
 */
package com.pellavik;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellavik.Utils.CircleProgressBar;
import com.pellavik.Utils.getURLData;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Survey_List extends Fragment {
    private int backgroundColor;
    public ListView listView;
    Handler handler;
    /**
     * Static and replaced whole on each load; Survey_Screen indexes it with iposition, so it must
     * not shrink while that screen is open.
     */
    public static ArrayList<survey_ques> arrayList = new ArrayList<>();
    int maxX, maxY;
    public static Point get_point;
    Target target;

    CircleProgressBar _progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.survey_list, container, false);


        listView = (ListView) view.findViewById(R.id.survey_list);


        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point mDisplaySize = new Point();

        display.getSize(mDisplaySize);
        // Screen size in pixels, taken from the default display each time the view is created.
        maxX = mDisplaySize.x;
        maxY = mDisplaySize.y;


        _progressBar = (CircleProgressBar) view.findViewById(R.id.progressBar);
        // The spinner stays until onPostExecute hides it and shows the list instead.
        _progressBar.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Posts the load to a Handler created on the calling main thread, so the task itself is
     * started on the main thread after 1000 ms.
     */
    public void GetData(){
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {


                    new getURLData(new AsyncTask<String, Integer, String>() {
                        // Filled in the background and swapped in on the main thread, so that the list of
                        // a shown adapter never changes under it
                        ArrayList<survey_ques> list = new ArrayList<>();

                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            // Runs on the main thread, so the adapter set next sees the complete
                            // new list in one step.
                            arrayList = list;
                            _progressBar.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            // A new adapter is set on every load; it reads the static arrayList
                            // just assigned.
                            listView.setAdapter(new MyAdapter());






                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                }
                            });


                        }

                        @Override
                        protected void onPreExecute() {
                            // Runs on the main thread before doInBackground, so offer is already
                            // loaded when the background loop compares ids against it.
                            super.onPreExecute();
                            try{
                                offer.clear();
                                offer = loadArray(getActivity());
                            }catch (Exception e){

                            }
                        }

                        @Override
                        protected String doInBackground(String... params) {
                            System.out.println("Responce " + params[0]);
                            try {
                                // Expects an array of questions, each with an int "id",
                                // "question", "image" and an "answers" array of {"id", "answer"}
                                // objects.
                                JSONArray jsonArray = new JSONArray(params[0]);

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // A JSONException inside one question skips only that
                                    // question; the others are still added.
                                    try {
                                        ArrayList<String> ID = new ArrayList<>();
                                        ArrayList<String> ANS = new ArrayList<>();
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        int id = jsonObject.getInt("id");
                                        String question = jsonObject.getString("question");
                                        String image = jsonObject.getString("image");
                                        JSONArray jsonarray = jsonObject.getJSONArray("answers");

                                        // ID and ANS are parallel: index s pairs an answer text
                                        // with the id that Survey_Screen sends when that answer is
                                        // picked.
                                        for (int s = 0; s < jsonarray.length(); s++) {
                                            ID.add(jsonarray.getJSONObject(s).getString("id"));
                                            ANS.add(jsonarray.getJSONObject(s).getString("answer"));
                                        }

                                            // Stays "false" unless this question's id appears in
                                            // offer; with offer ["3", "7"] and id 7, it becomes
                                            // "yes".
                                            String offer_id = "false";
                                            for (int k = 0; k < offer.size(); k++) {
                                                System.out.println("Offer" + offer.get(k));
                                                if (Integer.parseInt(offer.get(k)) == id) {
                                                    offer_id = "yes";
                                                    System.out.println("Offer" + offer_id);
                                                }
                                            }
                                            // The constructor takes the answers before their ids.
                                            list.add(new survey_ques(id,question, image, ANS, ID, offer_id));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The result is ignored; onPostExecute reads only the list field.
                            return null;
                        }
                    }).execute("http://school-portal.example/apps/portal/school/adminpannel/getConsultas.php");


            }
        }, 1000);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the checkmarks after returning from a vote in
        // Survey_Screen.
        GetData();
        System.out.println("From the Resume");
    }

    @Override
    public void onStop() {
        super.onStop();
        System.out.println("From the Stop");
    }

    /**
     * Sets the priority of whichever thread calls it.
     */
    private static void setThreadPrio(int prio) {
        android.os.Process.setThreadPriority(prio);
    }

    /**
     * Returns the centre of target relative to the top-left of src, both measured on screen; with
     * src at (100,200) and a 40×20 target at (150,260), the result is (150-100+20, 260-200+10) =
     * (70,70).
     */
    private Point getLocationInView(View src, View target) {    //src = Image View
        final int[] l0 = new int[2];
        src.getLocationOnScreen(l0);

        final int[] l1 = new int[2];
        target.getLocationOnScreen(l1);
        l1[0] = l1[0] - l0[0] + target.getWidth() / 2;
        l1[1] = l1[1] - l0[1] + target.getHeight() / 2;
        return new Point(l1[0], l1[1]);
    }

    /**
     * Index in arrayList of the question being opened; set before Survey_Screen is created,
     * because that screen reads it in onCreateView.
     */
    public static int iposition = 0;
    public static String title = "";
    public static int image = 0;

    /**
     * One survey question; answer and id_arrayList are parallel lists, and offer_id is "yes" when
     * this device has already voted on it and "false" otherwise.
     */
    public static class survey_ques{
        public int ques_id;
        public String question , image , offer_id;
        public ArrayList<String> id_arrayList = new ArrayList<>();
        public ArrayList<String> answer = new ArrayList<>();

        /**
         * Keeps the passed lists by reference rather than copying them.
         */
        survey_ques(int ques_id, String question , String image , ArrayList<String> answer, ArrayList<String> id_arrayList, String offer_id){
            this.ques_id = ques_id;
            this.question = question;
            this.image = image;
            this.id_arrayList = id_arrayList;
            this.answer = answer;
            this.offer_id = offer_id;
        }
    }


    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Reads the static list at call time, so it reflects whatever GetData last assigned.
            return arrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return arrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int index, View view, final ViewGroup viewGroup) {

            if (view == null) {
                LayoutInflater vi = LayoutInflater.from(viewGroup.getContext());
                view = vi.inflate(R.layout.video_view, null);
            }



            // The third image in the shared row layout is hidden in every row.
            view.findViewById(R.id.imageView3).setVisibility(View.GONE);

            TextView textView = (TextView) view.findViewById(R.id.title);

            textView.setText(arrayList.get(index).question);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);




            // Scales the question image to fit inside the view and shows the placeholder while it
            // loads.
            Picasso.with(getActivity())
                    .load(arrayList.get(index).image)
                    .fit().centerInside()
                    .placeholder(R.drawable.nophoto_college)
                    .into(imageView);

            // INVISIBLE rather than GONE keeps every row's layout the same width whether or not
            // the checkmark is shown.
            if(arrayList.get(index).offer_id.equals("yes")){
                view.findViewById(R.id.checkmark).setVisibility(View.VISIBLE);

            }else{
                view.findViewById(R.id.checkmark).setVisibility(View.INVISIBLE);
            }


            // The listener is set again on every bind, so a recycled row always captures its
            // current index.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    System.out.println(arrayList.get(index).offer_id.equals("yes"));
                    // Checked at click time, so an answered question only shows a toast refusing a
                    // second vote.
                    if(arrayList.get(index).offer_id.equals("yes")) {
                        Toast.makeText(getActivity() , "Sólo se puede votar una vez por tema" , Toast.LENGTH_SHORT).show();
                    }else {
                         // Set before the transaction, so the new screen finds the right question
                         // when it builds its view.
                         iposition = index;
                         Survey_Screen fragment2 = new Survey_Screen();

                        FragmentManager fragmentManager1 = getActivity().getSupportFragmentManager();
                        fragmentManager1.beginTransaction()
                                .replace(R.id.main_fragment, fragment2)
                                .addToBackStack(null).commit();
                    }

                }
            });


            return view;
        }
    }

    /**
     * Ids of answered questions as strings; GetData reloads it from preferences and Survey_Screen
     * adds to it after a vote.
     */
    public static ArrayList<String>offer = new ArrayList<>();

    /**
     * Reads the count under "offer" and then the entries offer_ar0 … offer_ar(n-1); a missing
     * entry becomes null, and a missing count returns an empty list.
     */
    public ArrayList<String> loadArray(Context context) {
        ArrayList<String> array = new ArrayList<>();

        SharedPreferences prefs = context.getSharedPreferences("preferencename", Context.MODE_PRIVATE);
        int size = prefs.getInt("offer", 0);

        for (int i = 0; i < size; i++) {
            array.add(prefs.getString("offer_ar" + i, null));
        }

        return array;
    }

    /**
     * Writes the count and then each entry, and returns commit's success flag; arrayName is not
     * used. Keys above the new count left over from a longer save stay behind, but loadArray stops
     * at the count and never reads them.
     */
    public boolean saveArray(List<String> array, String arrayName, Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("preferencename", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("offer", array.size());
        for (int i = 0; i < array.size(); i++)
            editor.putString("offer_ar" + i, array.get(i));
        return editor.commit();
    }

}

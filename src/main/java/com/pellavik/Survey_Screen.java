/*
 * Shows the question that Survey_List selected (arrayList at iposition) with up to four answers,
 * and records a vote when a checkbox is ticked. onCreateView fills the question, the answers and
 * the image, hides unused answer slots, and wires each checkbox to click with its answer index.
 * click builds the vote JSON into the json field and runs getURLData1, which posts it. On a
 * non-empty reply, getURLData1 adds the question id to Survey_List.offer, saves it and pops back
 * to the list. json must be set before getURLData1 runs, because doInBackground reads it.
 */
package com.pellavik;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellavik.Utils.Global_Class;
import com.pellavik.Utils.JSONParser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Survey_Screen extends Fragment {
    private int backgroundColor;

    CheckBox checkBox;
    Dialog dialog;
    Handler handler;
    ImageView imageView;

    /**
     * Built here and shown by each checkbox before click; its context is also used for the toasts
     * and preferences once the reply arrives.
     */
    ProgressDialog pd;
    TextView tv_A, tv_B , tv_C , tv_D , ans1, ans2, ans3, ans4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.survey_screen, container, false);

        tv_A = (TextView) view.findViewById(R.id.a);
        tv_B = (TextView) view.findViewById(R.id.b);
        tv_C = (TextView) view.findViewById(R.id.c);
        tv_D = (TextView) view.findViewById(R.id.d);

        TextView ques = (TextView) view.findViewById(R.id.ques);
        // Depends on Survey_List having set iposition to a valid index into its static list.
        ques.setText(Survey_List.arrayList.get(Survey_List.iposition).question);

        ans1 = (TextView) view.findViewById(R.id.ans1);
        ans2 = (TextView) view.findViewById(R.id.ans2);
        ans3 = (TextView) view.findViewById(R.id.ans3);
        ans4 = (TextView) view.findViewById(R.id.ans4);

        pd =new ProgressDialog(getActivity());
        pd.setMessage("Please Wait...");
        try{
            // get(2) or get(3) throws when there are fewer than four answers, and control moves to
            // the catch; slots already filled keep their text.
            ans1.setText(Survey_List.arrayList.get(Survey_List.iposition).answer.get(0));
            ans2.setText(Survey_List.arrayList.get(Survey_List.iposition).answer.get(1));
            ans3.setText(Survey_List.arrayList.get(Survey_List.iposition).answer.get(2));
            ans4.setText(Survey_List.arrayList.get(Survey_List.iposition).answer.get(3));
            // An empty third answer hides slots three and four; an empty fourth answer hides only
            // slot four.
            if(Survey_List.arrayList.get(Survey_List.iposition).answer.get(2).equals("")){
                ans3.setVisibility(View.GONE);
                ans4.setVisibility(View.GONE);
                view.findViewById(R.id.chk3).setVisibility(View.GONE);
                view.findViewById(R.id.chk4).setVisibility(View.GONE);
                tv_C.setVisibility(View.GONE);
                tv_D.setVisibility(View.GONE);

            }else if(Survey_List.arrayList.get(Survey_List.iposition).answer.get(3).equals("")){
                ans4.setVisibility(View.GONE);
                view.findViewById(R.id.chk4).setVisibility(View.GONE);
                tv_D.setVisibility(View.GONE);

            }


        }catch (Exception e){

            // The fallback decides by count: answers [Yes, No] throw at get(2), size 2 is under 3,
            // so only two checkboxes remain; exactly three answers hides slot four.
            if(Survey_List.arrayList.get(Survey_List.iposition).answer.size() < 3){
                ans3.setVisibility(View.GONE);
                ans4.setVisibility(View.GONE);
                view.findViewById(R.id.chk3).setVisibility(View.GONE);
                view.findViewById(R.id.chk4).setVisibility(View.GONE);
                tv_C.setVisibility(View.GONE);
                tv_D.setVisibility(View.GONE);

            }else{
                ans4.setVisibility(View.GONE);
                view.findViewById(R.id.chk4).setVisibility(View.GONE);
                tv_D.setVisibility(View.GONE);
            }

        }

        imageView = (ImageView) view.findViewById(R.id.fragment_imageView);
        // Loaded with the same fitting and placeholder as the list row.
        Picasso.with(getActivity())
                .load(Survey_List.arrayList.get(Survey_List.iposition).image)
                  .fit().centerInside()
                .placeholder(R.drawable.nophoto_college)
                .into(imageView);


        ((CheckBox)view.findViewById(R.id.chk1)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only a change to checked sends a vote; unticking does nothing. Each box passes
                // its own answer index, 0 to 3.
                if(b){
                    pd.show();
                    click(0 , "");
                }
            }
        });

        ((CheckBox)view.findViewById(R.id.chk2)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    pd.show();
                    click(1 , "");
                }

            }
        });

        ((CheckBox)view.findViewById(R.id.chk3)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    pd.show();
                    click(2 , "");
                }
            }
        });

        ((CheckBox)view.findViewById(R.id.chk4)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if(b){
                    pd.show();
                    click(3 , "");
                }

            }
        });

        return view;
    }


    JSONObject json;
    /**
     * Looks up the answer id at position, so position 1 with id_arrayList ["11", "12"] sends
     * answerId "12"; dni is always "0".
     */
    void click(final int position , String in) {
        json = new JSONObject();
        try{
            json.put("questionId", Survey_List.arrayList.get(Survey_List.iposition).ques_id);
            json.put("answerId", Survey_List.arrayList.get(Survey_List.iposition).id_arrayList.get(position));
            json.put("dni", "0");
            // The request goes to Global_Class.APP_URL with the script name appended.
            new getURLData1().execute(Global_Class.APP_URL + "sendConsultas.php" );
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Uses the same preference file and keys as Survey_List.loadArray, so both fragments read one
     * stored list.
     */
    public ArrayList<String> loadArray(Context context){
        ArrayList<String> array = new ArrayList<>();

        SharedPreferences prefs = context.getSharedPreferences("preferencename", Context.MODE_PRIVATE);
        int size = prefs.getInt("offer", 0);

        for (int i = 0; i < size; i++) {
            array.add(prefs.getString("offer_ar" + i, null));
        }

        return array;
    }

    /**
     * Writes the layout that Survey_List.loadArray reads back on the next resume; arrayName is not
     * used.
     */
    public boolean saveArray(List<String> array, String arrayName, Context mContext){
        SharedPreferences prefs = mContext.getSharedPreferences("preferencename", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("offer", array.size());
        for (int i = 0; i < array.size(); i++)
            editor.putString("offer_ar" + i, array.get(i));
        return editor.commit();
    }



    /**
     * Posts the vote built by click and records the question as answered when the reply is
     * non-empty.
     */
    public class getURLData1 extends AsyncTask<String, Integer, String> {


        @Override
        protected String doInBackground(String... params) {

            JSONParser jsonParser = new JSONParser();
            /**
             * Building Parameters
             * */
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            // The whole vote object is sent as the single form field "userinfo".
            param.add(new BasicNameValuePair("userinfo", json.toString()));
            // getting JSON string from URL
            String json_string = jsonParser.makeHttpRequest(params[0], "POST", param);
            return json_string;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                System.out.println(result);
                // Dismissed first, so the dialog closes on success, on failure and on an exception
                // below.
                pd.dismiss();
                // A null or empty reply counts as failure: a toast is shown and nothing is
                // recorded, so the question stays open for another try.
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(pd.getContext(), "No se pudo enviar. Inténtelo de nuevo.", Toast.LENGTH_SHORT).show();
                    return;
                }

                Toast.makeText(pd.getContext(), "Submited Successfully", Toast.LENGTH_SHORT).show();
                // When a list was saved before, it is rebuilt from storage with the new id first;
                // stored ["3"] plus a vote on question 7 becomes ["7", "3"].
                if (pd.getContext().getSharedPreferences("preferencename", Context.MODE_PRIVATE).contains("offer")) {
                    Survey_List.offer = loadArray(pd.getContext());
                    ArrayList<String>offer = new ArrayList<>();
                    offer.add(String.valueOf(Survey_List.arrayList.get(Survey_List.iposition).ques_id));
                    for (int i = 0; i < Survey_List.offer.size(); i++) {
                        System.out.println(Survey_List.offer.get(i));
                        offer.add(Survey_List.offer.get(i));
                    }
                    // Clears the old list object only after its items were copied, then swaps in
                    // the new one.
                    Survey_List.offer.clear();
                    Survey_List.offer = offer;
                    saveArray(Survey_List.offer, "", pd.getContext());
                } else {
                    try {
                        // First vote on this device: appends to the in-memory list that
                        // Survey_List loaded, then saves it.
                        Survey_List.offer.add(String.valueOf(Survey_List.arrayList.get(Survey_List.iposition).ques_id));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    saveArray(Survey_List.offer, "", pd.getContext());
                }
                // Back to the list only from this screen: the user may have left it meanwhile
                if (getView() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}

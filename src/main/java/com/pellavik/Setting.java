/*
 * Shows the parents' names and phones stored in the "login1" preferences, lists their children
 * fetched from a server, and offers change-password and logout actions. onCreateView reads the
 * preferences, wires both buttons and starts getChild. getChild's onPostExecute fills the parallel
 * fields list and group_list and then attaches Adapter to render them. The two lists must stay the
 * same length, because Adapter indexes group_list with positions counted from list. Logout starts
 * two sending_data tasks, wipes "login1" and restarts the app at Navigation.
 */
package com.pellavik;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pellavik.Activity.Change_password;
import com.pellavik.Activity.Navigation;
import com.pellavik.Activity.sending_data;
import com.pellavik.Utils.FontTextView;
import com.pellavik.Utils.FontTextView_Bold;
import com.pellavik.Utils.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Setting extends Fragment {

    /**
     * Created in getChild.onPreExecute and dismissed in its onPostExecute, so each fetch gets a
     * fresh dialog.
     */
    ProgressDialog pd;
    /**
     * Assigned in onCreateView before getChild is started, because doInBackground reads
     * parent_phone from it.
     */
    SharedPreferences pref;
    FontTextView_Bold name , mobile;
    ListView listView;
    /**
     * Child names; entry i here and entry i of group_list describe the same child.
     */
    ArrayList<String> list = new ArrayList<>();
    ArrayList<String> group_list = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting, container, false);
        // The fragment object and these fields outlive its view, for example when it comes back
        // from the back stack, so without clearing, a second fetch would append every child again.
        list.clear();
        group_list.clear();

        pref = getActivity().getSharedPreferences("login1", Context.MODE_PRIVATE);
        name = (FontTextView_Bold) view.findViewById(R.id.name);
        mobile = (FontTextView_Bold) view.findViewById(R.id.mobile);

        // Missing keys fall back to empty strings, so a stored father name with no mother name
        // leaves the header ending in a bare slash.
        name.setText("SR/SRA: " + pref.getString("parent_name", "")+ "/" + pref.getString("mother_name", ""));
        mobile.setText("Mobile: " + pref.getString("parent_phone", "") + "/" + pref.getString("mother_phone", ""));

        listView = (ListView) view.findViewById(R.id.listView);


        view.findViewById(R.id.password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = getActivity().getSharedPreferences("login1", Context.MODE_PRIVATE);
                // Device ids are stored as id0 … id(n-1) with their count under id_size; a missing
                // count gives 0 and sends an empty list.
                int size = pref.getInt("id_size", 0);
                ArrayList<String> list = new ArrayList<String>();
                for (int i = 0; i < size; i++) {
                    String id_st = pref.getString("id" + i, "");
                    list.add(id_st);
                }
               // Change_password receives the collected ids under the argument key "id".
               Change_password fragment = new Change_password();

                Bundle bundle = new Bundle();
                bundle.putStringArrayList("id", list);

                fragment.setArguments(bundle);

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // The replacement is added to the back stack so Back returns to this screen.
                fragmentManager.beginTransaction()
                        .replace(R.id.main_fragment, fragment)
                        .addToBackStack(null).commit();
            }
        });


        // Taken from the container and made final so the logout listener below can use it.
        final Context context = container.getContext();
        view.findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both tasks are started before the preferences are cleared further down.
                new sending_data(context).execute("", "user", null);
                new sending_data(context).execute("", "group", null);

                SharedPreferences pref = getActivity().getSharedPreferences("login1", Context.MODE_PRIVATE);

                if(pref.contains("groupid_size")){
                    int no_of_child = pref.getInt("groupid_size" , 0);
                    int no_of_devices = pref.getInt("id_size" , 0);
                    for(int i =0 ; i <no_of_child; i++){
                        for(int j = 0 ; j <no_of_devices ; j++) {
                        }
                    }
                }
                // Removes every key in "login1", phones and ids included; commit writes
                // synchronously before the activity switch.
                getActivity().getSharedPreferences("login1", Context.MODE_PRIVATE).edit().clear().commit();



                Intent n = new Intent(getActivity() , Navigation.class);
                getActivity().startActivity(n);
                // Finishing this activity after starting Navigation keeps Back from returning to
                // the logged-out screen.
                getActivity().finish();



            }
        });




        // Runs asynchronously, so the list is filled only after this view has been returned and
        // shown.
        new getChild().execute("");

        return view;
    }

    /**
     * Fetches the children for the stored parent phone; the network call runs in doInBackground,
     * and the parsing and list updates run on the main thread in onPostExecute.
     */
    class getChild extends AsyncTask<String,String,String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("please Wait...");
            pd.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            JSONParser jsonParser = new JSONParser();
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // A single pair with an empty name and value; the real query travels in the URL below.
            params.add(new BasicNameValuePair("", ""));

            // getting JSON string from URL
            String json = jsonParser.makeHttpRequest("http://school-portal.example/apps/portal/school/adminpannel/getchildren.php?mobile=" +pref.getString("parent_phone", ""), "GET", params);

            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismissed before the null check so the dialog closes whatever the outcome.
            pd.dismiss();

            // A null reply leaves both lists empty and sets no adapter.
            if (result != null) {

                JSONArray jsonArray;
                try {
                    // Expects a top-level array of objects with a required "name" and an optional
                    // "group_name"; for example [{"name":"A","group_name":"3B"},{"name":"B"}]
                    // gives list [A, B] and group_list ["3B", ""].
                    jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonobject = jsonArray.getJSONObject(i);
                        String name = jsonobject.getString("name");
                        // Defaults to empty so that group_list grows with list even when the key
                        // is absent.
                        String group  ="";

                        if(jsonobject.has("group_name"))
                        {
                           group = jsonobject.getString("group_name");
                        }


                        list.add(name);
                        group_list.add(group);



                    }
                    // Attached only after the loop finishes; if any entry throws, control jumps to
                    // the catch and this line is skipped.
                    listView.setAdapter(new Adapter());
                } catch (Exception e) {
                }
            }
        }
    }



    /**
     * Reads the fragment's list and group_list directly at bind time rather than holding copies.
     */
    class Adapter extends BaseAdapter {





        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // A recycled row is reused and only a missing one is inflated; both text views are
            // reset below, so no stale text remains.
            if (v == null) {
                LayoutInflater vi;
                vi = LayoutInflater.from(parent.getContext());
                v = vi.inflate(R.layout.settinglist_design, null);
            }

            FontTextView_Bold title = (FontTextView_Bold) v.findViewById(R.id.name);
             FontTextView txt = (FontTextView) v.findViewById(R.id.group_name);


            title.setText(list.get(position));
            // Relies on group_list being at least as long as list.
            txt.setText(group_list.get(position));
              return v;
        }
    }
}

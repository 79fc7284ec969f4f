/*
 * Logs a user in with a mobile number and passcode; both must be non-empty before Network posts
 * them, under the shared progress dialog. A reply whose status is not "0" carries a "data" array.
 * Each entry adds its id, name and group_id to lists, while the parent and mother fields keep the
 * last entry's values. All of this is stored in the "login1" prefs under indexed keys with their
 * counts. A passcode longer than four characters also starts two sending_data tasks and opens
 * Navigation; a shorter one swaps in Change_password, which later reads the same prefs and
 * arguments.
 */
package com.pellavik.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pellavik.Interfaces.History_Listner;
import com.pellavik.R;
import com.pellavik.Utils.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login_activity extends Fragment {
    EditText mobile, passcode;
    ProgressDialog pd;
    String mobile_text, passcode_text;
    History_Listner listner ;




    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_activity, container, false);
        mobile = (EditText) view.findViewById(R.id.number);
        passcode = (EditText) view.findViewById(R.id.pass_code);
        pd = new ProgressDialog(getActivity());
        Button btn = (Button) view.findViewById(R.id.send);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pd.setMessage("Please Wait...");

                // The container's context is handed to Network, which passes it on to each
                // sending_data task.
                postRequest(container.getContext());

            }
        });
        return view;
    }

    public void postRequest(Context context) {
        mobile_text = mobile.getText().toString();
        passcode_text = passcode.getText().toString();
        // The only check here is that both fields are non-empty; the server decides whether the
        // credentials are valid.
        if(!mobile_text.equals("")&& !passcode_text.equals("")){
            // The params order is url, mobile, password, and doInBackground reads them by index.
            new Network(context).execute("https://backend.example/apps/colepad/pellavik/adminpannel/login.php", mobile_text, passcode_text);
        }
        else {
            Toast.makeText(getActivity(), "Please Enter the valid Credentials", Toast.LENGTH_LONG).show();
        }
    }

    class Network extends AsyncTask<String, String, String> {
        private Context context;

        public Network(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONParser parser = new JSONParser();
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("mobile", params[1]));
            nameValuePairs.add(new BasicNameValuePair("password", params[2]));
            String text = parser.makeHttpRequest(params[0], "POST", nameValuePairs);
            return text;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            System.out.println(s);

            try {
                JSONObject jsonObject = new JSONObject(s);
                String status = jsonObject.getString("status");
                if (status.equals("0")) {
                    Toast.makeText(getActivity(), "Invalid Login!", Toast.LENGTH_SHORT).show();
                } else {
                    // A missing "data" array throws JSONException, which the catch below handles,
                    // so nothing is stored.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    SharedPreferences login = getActivity().getSharedPreferences("login1", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = login.edit();
                    ArrayList<String> array_id = new ArrayList<>();
                    ArrayList<String> array_name = new ArrayList<>();
                    ArrayList<String> array_groupname = new ArrayList<>();
                    ArrayList<String> array_groupid = new ArrayList<>();
                    // These values are overwritten on each pass of the loop, so after it they hold
                    // the last entry's values.
                    String mother_name = null, mother_phone = null, parent_name = null, parent_phone = null, group_id = null;

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject child = jsonArray.getJSONObject(i);
                        String id = child.getString("id");
                        String name = child.getString("name");
                        mother_name = child.getString("mother_name");
                        mother_phone = child.getString("mother_phone");
                        parent_name = child.getString("parent_name");
                        parent_phone = child.getString("parent_phone");
                        group_id = child.getString("group_id");


                        array_id.add(id);
                        array_name.add(name);
                        array_groupid.add(group_id);


                    }
                    // Change_password compares this number with the stored parent_phone to choose
                    // which password type to update.
                    edit.putString("phone", mobile_text);
                    // A short passcode is a first-time code: the user must set a new password
                    if (passcode_text.length() > 4) {
                        edit.putString("status", "true");
                        // The counts bound every later read of the indexed keys, so keys left at
                        // higher indexes from an earlier, larger login are never read.
                        edit.putInt("id_size", array_id.size());
                        edit.putInt("name_size", array_name.size());
                        edit.putInt("groupid_size", array_groupid.size());



                        String multiple_id = "";
                        for (int i = 0; i < array_id.size(); i++) {
                            edit.remove("id" + i);
                            edit.putString("id" + i, array_id.get(i));
                            multiple_id += array_id.get(i) + ",";
                        }
                        // Drops the trailing comma, so ids "12" and "15" give "12,15".
                        String request = multiple_id.substring(0, multiple_id.length() - 1);
                        // User ids and group ids go out as two separate tasks, marked "user" and
                        // "group".
                        new sending_data(context).execute(request, "user", null);


                        for (int i = 0; i < array_name.size(); i++) {
                            edit.remove("name" + i);
                            edit.putString("name" + i, array_name.get(i));
                        }

                        String multiple_groupid = "";
                        for (int i = 0; i < array_groupid.size(); i++) {
                            edit.remove("groupid" + i);
                            edit.putString("groupid" + i, array_groupid.get(i));
                            multiple_groupid += array_groupid.get(i) + ",";
                        }
                        String request1 = multiple_groupid.substring(0, multiple_groupid.length() -1);
                        new sending_data(context).execute(request1, "group", null);


                        edit.putString("mother_name", mother_name);
                        edit.putString("mother_phone", mother_phone);
                        edit.putString("parent_name", parent_name);
                        edit.putString("parent_phone", parent_phone);
                        // commit writes synchronously, so the data is in prefs before Navigation
                        // starts.
                        edit.commit();
                        getActivity().startActivity(new Intent(getActivity(), Navigation.class));
                        getActivity().finish();
                    } else {


                        // Stores the same data as the other branch but starts no sending_data
                        // tasks; once the new password is accepted, Change_password sends the ids
                        // from these same keys.
                        edit.putString("status", "true");
                        edit.putInt("id_size", array_id.size());
                        edit.putInt("name_size", array_name.size());
                        edit.putInt("groupid_size", array_groupid.size());

                        for (int i = 0; i < array_id.size(); i++) {
                            edit.remove("id" + i);
                            edit.putString("id" + i, array_id.get(i));
                        }
                        for (int i = 0; i < array_name.size(); i++) {
                            edit.remove("name" + i);
                            edit.putString("name" + i, array_name.get(i));
                        }
                        for (int i = 0; i < array_groupid.size(); i++) {
                            edit.remove("groupid" + i);
                            edit.putString("groupid" + i, array_groupid.get(i));
                        }
                        edit.putString("mother_name", mother_name);
                        edit.putString("mother_phone", mother_phone);
                        edit.putString("parent_name", parent_name);
                        edit.putString("parent_phone", parent_phone);
                        edit.commit();

                        Fragment fragment = new Change_password();
                        Bundle args = new Bundle();
                        // Change_password posts only the first id from this list with the new
                        // password.
                        args.putStringArrayList("id", array_id);
                        args.putString("group_id", group_id);
                        args.putStringArrayList("name", array_name);
                        args.putStringArrayList("group_name", array_groupname);
                        args.putString("mother_name", mother_name);
                        args.putString("mother_phone", mother_phone);
                        args.putString("parent_name", parent_name);
                        args.putString("parent_phone", parent_phone);
                        fragment.setArguments(args);
                        // Adding to the back stack lets the back button return to the login form
                        // from the password screen.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, fragment).addToBackStack(null).commit();

                    }
                }
            } catch (JSONException e) {
                // A malformed reply only prints the stack trace; the dialog has already been
                // dismissed and no toast is shown.
                e.printStackTrace();
            }
        }
    }
}

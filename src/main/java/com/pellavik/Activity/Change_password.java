/*
 * Lets a user set a new password after login; the two entry fields must hold the same text of at
 * least six characters before anything is sent. postRequest picks the password type from stored
 * prefs and starts Network, which shows the shared progress dialog, posts the first id from the
 * arguments with the new password and type, and dismisses the dialog when the reply arrives. On
 * any status other than "0" it rebuilds comma-joined group ids and user ids from the "login1"
 * prefs, hands each list to its own sending_data1 task, then opens Navigation and finishes the
 * host activity. The arguments bundle must hold an "id" list with at least one entry.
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

import com.pellavik.R;
import com.pellavik.Utils.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Change_password extends Fragment {
    EditText mobile, passcode;
    String mobile_text, passcode_text;
    ProgressDialog pd;
    String id;
    /**
     * Filled from the arguments bundle in onCreateView; the request posts only the first element
     * of array_id.
     */
    ArrayList<String> array_id, array_name, array_groupname;
    String group_name;
    SharedPreferences pref;
    SharedPreferences.Editor edit;
    String type = "";
    /**
     * Copied from the arguments bundle in onCreateView, with null for any key the bundle lacks.
     */
    String mother_name = null, mother_phone = null, parent_name = null, parent_phone = null, group_id = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_password, container, false);
        mobile = (EditText) view.findViewById(R.id.nombre);
        passcode = (EditText) view.findViewById(R.id.number);
        pref = getActivity().getSharedPreferences("login1", Context.MODE_PRIVATE);
        edit = pref.edit();
        pd = new ProgressDialog(getActivity());
        Bundle bundle = this.getArguments();
        array_id = bundle.getStringArrayList("id");
        array_name = bundle.getStringArrayList("name");
        array_groupname = bundle.getStringArrayList("group_name");

        mother_name = bundle.getString("mother_name");
        mother_phone = bundle.getString("mother_phone");
        parent_name = bundle.getString("parent_name");
        parent_phone = bundle.getString("parent_phone");
        group_id = bundle.getString("group_id");
        Button btn = (Button) view.findViewById(R.id.send);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pd.setMessage("Please Wait...");

                // The container's context is kept by Network and later passed to each
                // sending_data1 task.
                postRequest(container.getContext());

            }
        });
        return view;
    }

    public void postRequest(Context context) {
        mobile_text = mobile.getText().toString();
        passcode_text = passcode.getText().toString();
        // Both fields must match exactly: "abc123" and "abc123" go on to the length check, while
        // "abc123" and "abc124" only show a toast.
        if (mobile_text.equals(passcode_text)) {
            // Six characters is the minimum: "abc123" passes, while "abc12" shows the length toast
            // and sends nothing.
            if (passcode_text.length() >= 6) {
                // The parent's own number updates "password", any other number "mother_password"
                String local_phone = pref.getString("phone", "");
                // Read from prefs, not from the same-named field filled from the arguments;
                // Login_activity writes both the "phone" and "parent_phone" keys.
                String parent_phone = pref.getString("parent_phone", "");
                if (local_phone.equals(parent_phone)) {
                    type = "password";
                } else {
                    type = "mother_password";
                }
                // The params order is url, id, password, type, and doInBackground reads them by
                // index 0 to 3, so the two must stay in step.
                new Network(context).execute("https://backend.example/apps/colepad/pellavik/adminpannel/updatepassword.php", array_id.get(0), passcode_text, type);
            } else {
                Toast.makeText(getActivity(), "Password length should be greater then six in count   ", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "Password should match with confirm password", Toast.LENGTH_LONG).show();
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
            // This is the fragment's shared dialog; onPostExecute dismisses it before parsing, so
            // it closes even when parsing fails.
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONParser parser = new JSONParser();
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("id", params[1]));
            nameValuePairs.add(new BasicNameValuePair("password", params[2]));
            nameValuePairs.add(new BasicNameValuePair("type", params[3]));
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
                // Status "0" keeps the user on this screen with a toast; any other value counts as
                // success.
                if (status.equals("0")) {
                    Toast.makeText(getActivity(), "Invalid Login!", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    SharedPreferences login_status = getActivity().getSharedPreferences("login1", Context.MODE_PRIVATE);
                    // Without "groupid_size" no ids are sent, but the code after this block still
                    // opens Navigation.
                    if (login_status.contains("groupid_size")) {
                        int size = login_status.getInt("groupid_size", 0);
                        int id_size = login_status.getInt("id_size", 0);
                        String multiply_id = "";
                        // For example, groupid_size 2 with groupid0 "3" and groupid1 "7" builds
                        // "3,7,", and the substring then drops the trailing comma to give "3,7".
                        for (int i = 0; i < size; i++) {
                            String id = login_status.getString("groupid" + i, "");
                            multiply_id += id + ",";
                        }
                        String request = multiply_id.substring(0, multiply_id.length() - 1);
                        new sending_data1(context).execute(request, "group", null);

                        String multiply_id1 = "";
                        // User ids are joined the same way, bounded by id_size, so keys left from
                        // an earlier login at higher indexes are not read.
                        for (int i = 0; i < id_size; i++) {
                            String id = login_status.getString("id" + i, "");
                            multiply_id1 += id + ",";
                        }
                        String request1 = multiply_id1.substring(0, multiply_id1.length() - 1);
                        new sending_data1(context).execute(request1, "user", null);

                    }
                }
                getActivity().startActivity(new Intent(getActivity(), Navigation.class));
                getActivity().finish();


            } catch (JSONException e) {
                // A reply that is not valid JSON or lacks "status" ends here, with no toast and no
                // navigation.
                e.printStackTrace();
            }


        }
    }

}

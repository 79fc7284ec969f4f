/*
 * Shows a form for sending a report in the category given by the "category" argument and posts it
 * to the backend. onCreateView reads stored details from the "login1" preferences and fills the
 * greeting. The send button calls sendEmail, which packs the form fields and those details into
 * jsonObject, shows a progress dialog and posts the JSON as the "userinfo" form field on a
 * background task. The callback closes the dialog and reports success for any non-empty reply.
 */
package com.pellavik;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pellavik.Async_Manager.AsyncManager;
import com.pellavik.Async_Manager.BackgroundTask;
import com.pellavik.Async_Manager.TaskRunnable;
import com.pellavik.Utils.FontTextView;
import com.pellavik.Utils.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Incidence_form_fragment extends Fragment {

    EditText tutilo, descripcion,email_edit_text;
    String Responce;
    FontTextView title_name,category;
    JSONObject jsonObject;
    ProgressDialog pd;
    String name,parent_name,parent_phone,profeser,motivo;
    BackgroundTask mTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ajustes, container, false);

        tutilo = (EditText) rootView.findViewById(R.id.tutolio);
        descripcion = (EditText) rootView.findViewById(R.id.descripcion);
        email_edit_text = (EditText)rootView.findViewById(R.id.email_edit_text);
        title_name = (FontTextView)rootView.findViewById(R.id.title_name);
        category = (FontTextView)rootView.findViewById(R.id.category);

        SharedPreferences preferences = getActivity().getSharedPreferences("login1", Context.MODE_PRIVATE);
        // Missing keys read as empty strings, so these fields are never null.
        name = preferences.getString("name0", "");
        parent_name = preferences.getString("parent_name", "");
        parent_phone = preferences.getString("parent_phone","");
        String parent = preferences.getString("phone","");

        // When the stored "phone" matches parent_phone, including when both are empty, the
        // greeting uses parent_name; otherwise it uses mother_name.
        if(parent.equals(preferences.getString("parent_phone",""))){
            title_name.setText("SR/SRA: "+preferences.getString("parent_name",""));
        }else {
            title_name.setText("SR/SRA: "+preferences.getString("mother_name",""));
        }
        // getArguments() must be set and hold a "category" string; a fragment created without
        // arguments fails here.
        category.setText("Categoría: "+getArguments().getString("category"));

        ((Button) rootView.findViewById(R.id.send)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });

        return rootView;
    }


    protected void sendEmail() {

        Log.i("Send email", "");

         // Built on the main thread before the task starts; the background step only reads it
         // through the field.
         jsonObject = new JSONObject();
        try {
            jsonObject.put("name", tutilo.getText().toString());
            jsonObject.put("email",email_edit_text.getText().toString());
            jsonObject.put("comment",descripcion.getText().toString());
            jsonObject.put("category", getArguments().getString("category"));
            jsonObject.put("phone", parent_phone);
            jsonObject.put("child", name);
            jsonObject.put("parent", parent_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(jsonObject.toString());
         pd = new ProgressDialog(getActivity());
        pd.setMessage("Please Wait...");
        pd.show();
        // mTask keeps the handle of the running task; each tap starts a new task and replaces the
        // handle.
        mTask = AsyncManager.runBackgroundTask(new TaskRunnable<Void, String, Void>() {
            @Override
            public String doLongOperation(Void input) throws InterruptedException {
                JSONParser jsonParser = new JSONParser();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The whole JSON travels as one form field, not as separate parameters.
                params.add(new BasicNameValuePair("userinfo", jsonObject.toString()));

                Responce = jsonParser.makeHttpRequest("https://backend.example/adminpannel/sendEmailIncidents.php", "POST", params);
                return Responce;
            }

            @Override
            public void callback(String result) {
                System.out.println(result);
                pd.dismiss();
                // TextUtils.isEmpty covers both null and "", so either shows the retry message;
                // any other reply text counts as sent.
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(pd.getContext(),"No se pudo enviar. Inténtelo de nuevo.",Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(pd.getContext(),"Mensaje Enviado Exitosamente",Toast.LENGTH_SHORT).show();
            }
        });


    }

}

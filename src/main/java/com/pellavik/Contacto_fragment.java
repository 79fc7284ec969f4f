/*
 * Sends the contact form's name, e-mail, phone and description to the server. The send button
 * calls sendEmail, which HTML-escapes each field into one message, wraps it in a JSON object kept
 * in a field, shows a progress dialog and starts BackgroundTask. The task posts that JSON, stores
 * the reply in Responce, and its onPostExecute reads the reply on the main thread to report
 * failure or to clear the form.
 */
package com.pellavik;

import android.app.ProgressDialog;
import android.os.AsyncTask;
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

import com.pellavik.Utils.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Contacto_fragment extends Fragment {

    /**
     * to is bound to the phone field and is reported in the message as Telefono.
     */
    EditText name,email,to,textcomment,text_desc;
    Button enviar;
    ProgressDialog pd;
    /**
     * Server reply, written by doInBackground and read in onPostExecute, because the task itself
     * returns null.
     */
    String Responce;
    /**
     * Built by sendEmail before the task starts and read by the task on its background thread.
     */
    JSONObject jsonObject;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.contacto_fragment, container, false);

        name=(EditText)rootview.findViewById(R.id.nombre_edittext);
        email=(EditText)rootview.findViewById(R.id.email_edit_text);
        to=(EditText)rootview.findViewById(R.id.telephono_edit);
        text_desc=(EditText)rootview.findViewById(R.id.desc_edit_text);
        enviar=(Button)rootview.findViewById(R.id.send);
        enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });

        return rootview;
    }



    protected void sendEmail() {
        Log.i("Send email", "");

        String s=name.getText().toString();


        String emailid = email.getText().toString();
        String text1 = to.getText().toString();
        String comment = text_desc.getText().toString();
        // Each value goes through htmlEncode, so characters such as < or & in the user's text
        // arrive as text inside the HTML message rather than as markup.
        String message="<b>Nombre:</b> "+ TextUtils.htmlEncode(s) +"<br><br> <b>E-Mail:</b> "+ TextUtils.htmlEncode(emailid)+"<br><br><b> Telefono: </b>"+TextUtils.htmlEncode(text1)+"<br><br><b> Descripcion: </b>"+TextUtils.htmlEncode(comment);
        jsonObject=new JSONObject();
        try {
            jsonObject.put("message",message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(jsonObject.toString());
        // The dialog stays up until onPostExecute dismisses it, and its context is reused there
        // for the toasts.
        pd=new ProgressDialog(getActivity());
        pd.setMessage("Please Wait...");
        pd.show();
        BackgroundTask bt=new BackgroundTask();
        bt.execute("");


    }
    class BackgroundTask extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... params) {
            JSONParser js=new JSONParser();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("userinfo", jsonObject.toString()));
            // The JSON string is posted as the form field userinfo, and the reply is kept in a
            // field rather than returned.
            Responce=js.makeHttpRequest("https://notices.example/adminpannel/sendContacto.php", "POST", nameValuePairs);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println(Responce);
            pd.dismiss();
            // An empty or null reply counts as failure: the dialog closes but the fields are kept
            // so the user can try again.
            if (TextUtils.isEmpty(Responce)) {
                Toast.makeText(pd.getContext(),"No se pudo enviar. Inténtelo de nuevo.",Toast.LENGTH_SHORT).show();
                return;
            }
            // Fields are cleared only after a non-empty reply.
            name.setText("");
            email.setText("");
            to.setText("");
            text_desc.setText("");
            Toast.makeText(pd.getContext(),"Mensaje Enviado Exitosamente",Toast.LENGTH_SHORT ).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


}

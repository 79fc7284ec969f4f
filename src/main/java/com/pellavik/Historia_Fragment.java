package com.pellavik;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pellavik.Utils.FontTextView;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class Historia_Fragment extends Fragment {

    ImageView headerImage;
    FontTextView historyText;
    JSONArray rersponce_static = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.historia, container, false);

         headerImage = (ImageView)rootView.findViewById(R.id.header_image);
         historyText = (FontTextView) rootView.findViewById(R.id.history_text);

        if(rersponce_static!=null){
            rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);

        for (int i = 0; i < rersponce_static.length(); i++) {
            try {
                JSONObject jsonObject = rersponce_static.getJSONObject(i);
                historyText.setText(jsonObject.getString("text"));
                Picasso.with(getActivity()).load(jsonObject.getString("image")).fit().centerInside().placeholder(R.drawable.nophoto_college).into(headerImage);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }}

        return rootView;
    }

    public void showHistory(boolean responce, JSONArray jsonObject){

        rersponce_static = jsonObject;
        getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
        if(responce) {
            for (int i = 0; i < jsonObject.length(); i++) {
                try {
                    JSONObject  jsonObject1 = jsonObject.getJSONObject(i);
                    historyText.setText(jsonObject1.getString("text"));
                    Picasso.with(getActivity()).load(jsonObject1.getString("image")).fit().centerInside().placeholder(R.drawable.nophoto_college).into(headerImage);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        else {
            historyText.setText("Unable to Recive Responce");
        }
    }
}
